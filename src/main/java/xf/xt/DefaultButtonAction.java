/*
 * Default button action that shows an informational "Test" message instead of doing real work. The
 * message names either the button text and parameters or, after setUnknownClass, the unknown
 * action class. It stores the view panel and model through the base init.
 */
package xf.xt;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public class DefaultButtonAction extends AbstractButtonAction {
	private static final long serialVersionUID = 1L;

	protected String  myParams;
	protected JButton myButton;
	
	private String myUnknownClass;

	public DefaultButtonAction() {
		super();
	}
	
	@SuppressWarnings({
		"hiding",
		"synthetic-access"
	})
	@Override
	public void init(
		ViewPanel viewPanel,
		ViewModel viewModel,
		JButton button,
		String name,
		Icon smallIcon,
		IDataPanel.Mode tabMode ) {
		// The " ***err***" suffix appears only if setUnknownClass was called before init.
		if ( name != null )
			putValue(NAME,name+(myUnknownClass == null ? "" : " ***err***"));
		if ( smallIcon != null )	
			putValue(SMALL_ICON,smallIcon);
		init(viewPanel,viewModel);
		myButton = button;
	}

	@SuppressWarnings("hiding")
	@Override
	public void parseParams(String params) {
		myParams = params;
	}

	@Override
	public String getParams() {
		// A null parameter string is reported as NO_PARAMS.
		return myParams != null ? myParams : NO_PARAMS;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void actionPerformed( ActionEvent evt ) {
		String msg;
		if ( myUnknownClass != null )
			msg = "Unknown action class: "+myUnknownClass;
		else {
			// Needs the button that init stored.
			msg = "Button \""+myButton.getText()+"\" pressed";
			if ( myParams != null )
				msg += " with params: \""+myParams+"\"";
		}
		// Without a view panel the message dialog has no parent component.
		Component comp = (getViewPanel() != null ? getViewPanel().getComponent() : null);
		JOptionPane.showMessageDialog(comp,msg,"Test",JOptionPane.INFORMATION_MESSAGE);			
	}
	
	@SuppressWarnings("hiding")
	public void setUnknownClass(String unknownClass) {
		myUnknownClass = unknownClass;
	}
	
	
}
