package xcnf.core.configurable;

import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.util.Optional;

import xcnf.core.context.ViewContexts;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.FilterPanel;

/**
 * Filter panels are built with their owning ViewPanel as runtime context.
 */
public final class ConfigTypeFilterPanel
    extends AbstractConfigType<ViewPanel, ConfigurableFactory, FilterPanel> {

  public ConfigTypeFilterPanel() {
    super(FilterPanel.class);
  }

  /**
   * Returns a new instance of {@link FilterPanel} corresponding to given configuration.
   *
   * @param viewPanel  the current view panel
   * @param params     the serialized <fully-qualified-classname, configuration> pair
   * @return an optional filter panel
   * @throws ConfigTypeException if the parameters couldn't be used to initialize a new filter panel
   */
  public static Optional<FilterPanel> initFrom(ViewPanel viewPanel, String params) throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(params);
    if (parsed.isEmpty()) {
      return Optional.empty();
    }
    try {
      // The view panel's view context feeds the configurable factory; a null viewPanel fails here
      // with a NullPointerException, not a ConfigTypeException.
      var configurableFactory = ViewContexts.newConfigurableFactoryFrom(viewPanel.getViewContext());
      // A fresh instance per call, so its memoized editor is built with this call's contexts.
      var configTypeFilterPanel = new ConfigTypeFilterPanel();
      configTypeFilterPanel.configure(JsonNull.INSTANCE, viewPanel, configurableFactory, null);
      configTypeFilterPanel.setConfig(parsed.get());
      return Optional.of(configTypeFilterPanel.getValue());
    } catch (ConfigurationException exc) {
      throw new ConfigTypeException("can't instantiate filter panel from configuration: " + params, exc);
    }
  }

}
