/*
 * Builds ValueGenerator instances for a column from a serialized class-and-settings specification.
 * The column description itself is the runtime context, and classes marked Internal or Deprecated
 * are denied.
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
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.value.generator.ValueGenerator;

public final class ConfigTypeValueGenerator
    extends AbstractConfigType<AbstractColumnDesc, ConfigurableFactory, ValueGenerator> {

  public ConfigTypeValueGenerator() {
    super(ValueGenerator.class);
  }

  @Override
  public List<Class<? extends Annotation>> getDenyList() {
    return Arrays.asList(Internal.class, Deprecated.class);
  }

  /**
   * The column description is the runtime context, and the ConfigurableFactory comes from the
   * column's view context. configure must precede setConfig because the factory's inner editor
   * captures the contexts only when first built; a factory already used keeps its earlier
   * contexts. A blank specification yields an empty Optional, and a ConfigurationException becomes
   * the unchecked ConfigTypeException.
   */
  public static Optional<ValueGenerator> newValueGeneratorInstanceFrom(ConfigTypeValueGenerator valueGeneratorFactory,
                                                                       AbstractColumnDesc columnDesc,
                                                                       String valueGeneratorConfiguration)
      throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(valueGeneratorConfiguration);
    if (parsed.isEmpty()) {
      return Optional.empty();
    }
    try {
      var configurableFactory = ViewContexts.newConfigurableFactoryFrom(columnDesc.getViewContext());
      valueGeneratorFactory.configure(JsonNull.INSTANCE, columnDesc, configurableFactory, null);
      valueGeneratorFactory.setConfig(parsed.get());
      return Optional.of(valueGeneratorFactory.getValue());
    } catch (ConfigurationException exc) {
      throw new ConfigTypeException("can't instantiate value generator from configuration: " + parsed, exc);
    }
  }

}
