/*
 * Base for Swing button actions that are configured from a parameter string and bound to a view
 * panel and its view model. Subclasses supply the parameter round trip and the full init. Their
 * init is expected to call the final two-argument init, which stores the panel and model that the
 * protected getters return.
 */
package xf.xt;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;

import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public abstract class AbstractButtonAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Wenn keine Parameter übergeben wurden
	 */
	protected static final String NO_PARAMS = "";

	private ViewPanel myViewPanel;
	private ViewModel myViewModel;

	public abstract void parseParams(String params);
	
	public abstract String getParams();

	public abstract void init(ViewPanel viewPanel, ViewModel viewModel,
			JButton button, String name, Icon smallIcon, IDataPanel.Mode tabMode);

	@SuppressWarnings({
		"hiding",
		"synthetic-access"
	})
	public final void init(		
		ViewPanel     viewPanel,
		ViewModel   viewModel ) {
		myViewPanel = viewPanel;
		myViewModel = viewModel;
	}

	protected final ViewPanel getViewPanel() {
		return myViewPanel;
	}

	protected final ViewModel getViewModel() {
		return myViewModel;
	}

}
