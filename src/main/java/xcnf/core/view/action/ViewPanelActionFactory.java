/*
 * Builds a Swing action for a view panel from a parameter string.
 */
package xcnf.core.view.action;

import javax.swing.Action;

import xcnf.core.view.panel.ViewPanel;

public interface ViewPanelActionFactory {

  Action createAction(ViewPanel viewPanel, String actionParams);

}
