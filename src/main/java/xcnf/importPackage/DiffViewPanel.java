package xcnf.importPackage;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Import side of a DiffPanel. Any table configuration done here is copied onto the master panel.
 */
public final class DiffViewPanel extends SimpleViewPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The import action is nulled only while the superclass builds actions, so none is made. It is
	 * then put back, leaving the descriptor unchanged.
	 */
	@Override
	protected void makeActions(final ViewDesc viewDesc) {
		// Disable importAction for making panels
		String save = viewDesc.getImportAction();
		viewDesc.setImportAction(null);
		super.makeActions(viewDesc);
		viewDesc.setImportAction(save);
	}



	@Override
	protected void doConfigTable() {
		// Runs after the superclass has applied this panel's dialog settings, so the master
		// receives the updated values.
		super.doConfigTable();
		configMaster();
		masterPanel.configureTable(true, myCnfTableDialog.isScrollable(), myCnfTableDialog.getButtons());
	}



	/**
	 * Columns are paired by array position. The master must have at least as many column
	 * descriptors as this panel.
	 */
	public void configMaster() {
		// copy this panel's column configuration to the master
		AbstractColumnDesc[] src = getViewModel().getAllColumnDescs();
		AbstractColumnDesc[] dst = masterPanel.getViewModel().getAllColumnDescs();
		int columns = src.length;
		for (int k = 0; k < columns; k++) {
			dst[k].columnPresent = src[k].columnPresent;
			dst[k].columnPosition = src[k].columnPosition;
			dst[k].columnPositionObj = src[k].columnPositionObj;
			dst[k].columnWidth = src[k].columnWidth;
		}
	}



	/**
	 * Must be called before doConfigTable or configMaster runs.
	 */
	public void setMasterPanel(final ViewPanel panel) {
		masterPanel = panel;
	}

	// ////////////////////////////////////////////////////////////
	// INSTANCE MEMBERS
	// ////////////////////////////////////////////////////////////

	/**
	 * The master panel, which receives this panel's table configuration so
	 * that both tables display the same.
	 *
	 */
	private ViewPanel masterPanel;

}
