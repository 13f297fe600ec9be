/*
 * Opens a URI in the desktop browser. If the first token of the parameters matches a model column,
 * the URI comes from that column of the selected row and is recomputed after each finished
 * selection change. Otherwise the token is the URI spec itself, and the selection listener is
 * removed on the first change. Specs are expanded through the view context, and the action is
 * enabled only while a URI is set.
 */
package xf.xt;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Scanner;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**  
 * Browser-Aufruf. 
 */
public final class BrowseButtonAction extends DefaultButtonAction implements
		ListSelectionListener {
	private static final long serialVersionUID = 1L;

	private String  params;
	/**
	 * Stays -1 while the token names no column or has not been looked up yet.
	 */
	private int     columnNameIndex = -1;
	private String  columnNameOrUriSpec;
	private URI     uri;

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
		super.init(viewPanel,viewModel,button,name,smallIcon,tabMode); 
		setEnabled(false);
		if ( viewPanel != null )
			viewPanel.getJTable().getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void parseParams(String params) {
		// The spec is expanded via getViewPanel() without a null check, so init must run before
		// this.
		this.params = params;
		if ( this.params == null )
			return;
		try ( Scanner s = new Scanner(this.params) ) {
			if ( ! s.hasNext() )
				return;
			columnNameOrUriSpec = s.next();
			adjustUriForSelectedRowsOrConstant();
		}
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public String getParams() {
		return params;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void actionPerformed( ActionEvent evt ) {
		try {
			Desktop.getDesktop().browse(uri);
		} catch ( IOException exc ) {
			Global.err(getViewModel().getViewContext(),"URI '"+uri+"' kann nicht im Browser angezeigt werden.",exc);
		}
	}

	@SuppressWarnings("synthetic-access")
	private void adjustUriForSelectedRowsOrConstant() {
		// Once a constant URI has been resolved, it is kept.
		if ( uri != null && columnNameIndex == -1 )
			return;
		if ( columnNameIndex == -1 && getViewPanel() != null )
			columnNameIndex = getViewPanel().getViewModel().findColumn(columnNameOrUriSpec);
		String uriSpec = null;
		// Example: params "LINK", with column LINK at index 4 and model row 3 selected, take the
		// String at (3, 4); with no selection the spec stays null.
		if ( columnNameIndex == -1 )
			uriSpec = columnNameOrUriSpec;
		else if ( getViewPanel() != null ) {
			int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
			uriSpec = row == -1 ? null : (String)getViewPanel().getViewModel().getValueAt(row,columnNameIndex);
		}
		if ( uriSpec != null )
			uri = Utilities.mangleURI(ViewContexts.expandProperty(getViewPanel().getViewContext(),uriSpec));
		setEnabled(uri != null);
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void valueChanged( ListSelectionEvent evt ) {
		// Intermediate events are skipped so that the URI is computed once per finished change.
		if ( evt.getValueIsAdjusting() )
			return;
		adjustUriForSelectedRowsOrConstant();
		deregisterListSelectionListenerIfConstant();
	}

	@SuppressWarnings("synthetic-access")
	private void deregisterListSelectionListenerIfConstant() {
		if ( columnNameIndex == -1 )
			getViewPanel().getJTable().getSelectionModel().removeListSelectionListener(this);
	}

}
