/*
 * Editor-backed factory for IViewModelX in a view context, with the inherited empty allow and deny
 * lists.
 */
package xcnf.core.configurable;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContext;

public final class ConfigTypeViewModel extends AbstractConfigType<ViewContext, ConfigurableFactory, IViewModelX> {

  public ConfigTypeViewModel() {
    super(IViewModelX.class);
  }

}
