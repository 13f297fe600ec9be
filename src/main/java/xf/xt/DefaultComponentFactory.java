/*
 * Supplies a custom form component: a button labelled "Custom", without an icon, whose action is a
 * DefaultButtonAction bound to the given view panel and its model.
 */
package xf.xt;

import java.awt.Component;

import javax.swing.JButton;

import xcnf.core.swing.XJButton;
import xcnf.core.view.form.builder.CustomComponentFactory;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.panel.ViewPanel;

public final class DefaultComponentFactory implements CustomComponentFactory {

	/**  
	 * Bereitgestellt, um beliebige benutzerdefinierte Komponenten in das Formular einbinden zu können. 
	 */
	@SuppressWarnings("synthetic-access")
	@Override
	public Component createComponent(
			ViewPanel      viewPanel,
			String         params,
			IDataPanel.Mode layoutMode ) {
		JButton button = new XJButton(true);
		AbstractButtonAction buttonAction = new DefaultButtonAction();
		buttonAction.init(viewPanel,viewPanel.getViewModel(),button,"Custom",null,layoutMode);
		// The action is attached after init so that the button takes its name from the action.
		button.setAction(buttonAction);
		return button;
	}
}
