/*
 * Selects and builds Creator implementations within a view context, with a ConfigurableFactory as
 * editor context.
 */
package xcnf.core.configurable;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.view.creator.Creator;

@SuppressWarnings("serial")
public final class ConfigTypeCreator extends AbstractConfigType<ViewContext, ConfigurableFactory, Creator> {

  public ConfigTypeCreator() {
    super(Creator.class);
  }

  /**
   * Classes carrying either annotation are put on the class-choosing editor's deny list.
   */
  @Override
  public List<Class<? extends Annotation>> getDenyList() {
    return Arrays.asList(Internal.class, Deprecated.class);
  }

}
