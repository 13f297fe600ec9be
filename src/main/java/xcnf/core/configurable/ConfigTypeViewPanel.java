/*
 * Editor-backed factory for ViewPanel in a view context, with the inherited empty allow and deny
 * lists.
 */
package xcnf.core.configurable;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

public final class ConfigTypeViewPanel extends AbstractConfigType<ViewContext, ConfigurableFactory, ViewPanel> {

  public ConfigTypeViewPanel() {
    super(ViewPanel.class);
  }

}
