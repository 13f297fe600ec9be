/*
 * Clicks, via doClick, every detail button of the view panel whose text equals this action's
 * parameter string.
 */
package xf.xt;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

public final class UnlinkedDialogAction extends DefaultButtonAction {
	private static final long serialVersionUID = 1L;
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		for ( JButton button : getViewPanel().getDetailButtons() ) {
			if ( button.getText().equals(myParams) ) {
				button.doClick();
			}
		}
	}

}
