/*
 * Builds Importer instances for a view panel from a serialized class-and-settings specification,
 * keeping classes marked Internal or Deprecated off the selectable list.
 */
package xcnf.core.configurable;

import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.panel.ViewPanel;

@SuppressWarnings("serial")
public final class ConfigTypeImporter
    extends AbstractConfigType<ViewPanel, ConfigurableFactory, Importer> {

  public ConfigTypeImporter() {
    super(Importer.class);
  }

  @Override
  public List<Class<? extends Annotation>> getDenyList() {
    return Arrays.asList(Internal.class, Deprecated.class);
  }

  /**
   * Reuses the caller's factory. configure stores the panel and a ConfigurableFactory derived from
   * its view context, setConfig loads the parsed JSON, and getValue builds the importer. The inner
   * editor is built once, on first use, so these contexts only reach it if this is the factory's
   * first editor-backed call. An empty specification gives an empty Optional, and configuration
   * failures surface as ConfigTypeException.
   */
  public static Optional<Importer> newImporterInstanceFrom(ConfigTypeImporter importerFactory,
                                                           ViewPanel viewPanel,
                                                           String importerConfiguration)
      throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(importerConfiguration);
    if (parsed.isEmpty()) {
      return Optional.empty();
    }
    try {
      var configurableFactory = ViewContexts.newConfigurableFactoryFrom(viewPanel.getViewContext());
      importerFactory.configure(JsonNull.INSTANCE, viewPanel, configurableFactory, null);
      importerFactory.setConfig(parsed.get());
      return Optional.of(importerFactory.getValue());
    } catch (ConfigurationException exc) {
      throw new ConfigTypeException("can't instantiate importer from configuration: " + parsed, exc);
    }
  }

}
