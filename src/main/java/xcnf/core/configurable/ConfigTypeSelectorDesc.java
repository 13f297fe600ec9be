/*
 * Editor-backed factory for SelectorDesc in a view context; it keeps the inherited empty allow and
 * deny lists.
 */
package xcnf.core.configurable;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.SelectorDesc;

@SuppressWarnings("serial")
public final class ConfigTypeSelectorDesc
    extends AbstractConfigType<ViewContext, ConfigurableFactory, SelectorDesc> {

  public ConfigTypeSelectorDesc() {
    super(SelectorDesc.class);
  }

}
