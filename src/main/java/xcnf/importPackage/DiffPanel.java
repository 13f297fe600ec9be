package xcnf.importPackage;

import java.awt.Component;

import javax.swing.JSplitPane;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.renderer.DiffRenderer;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.importer.wizard.DefaultViewImporterWizard;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/**
 * A DiffPanel shows a view in master-detail-layout(first the master above the
 * slave). The slave is a diff view for the master with some more columns
 * showing the diff-state.
 *
 */

public final class DiffPanel {



	/**
	 * Private so that instances exist only through newDiffPanel, which always runs build.
	 */
	private DiffPanel(final ViewPanel master) {
		myMaster = master;
	}



	/**
	 * Returns a fully built panel. Master and import tables, command panel and split pane are all
	 * set up.
	 */
	public static DiffPanel newDiffPanel(final ViewPanel master) {
		return new DiffPanel(master).build();
	}



	/**
	 * Changes the master's ViewDesc and model in place, then generates a new master panel from
	 * them. After this, getMaster returns the new panel, not the one passed in.
	 */
	private DiffPanel build() {
		ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(myMaster.getViewContext());

		ViewDesc viewDesc = myMaster.getViewDesc();
		viewDesc.setTabbedPane(false);
		viewDesc.setStdButtons(false);
		// Halves the top offset, e.g. 400 becomes 200. The import panel copies the halved value.
		viewDesc.setYTop(viewDesc.getYTop() / 2);
		// Enable certain actions (for the master panel here)
		ViewDescs.enableActionsForView(viewDesc, StdFunc.ActionType.CONFIG_TABLE);
		// The count is read before the extra columns are added, so they get the next two indices.
		// With 5 columns, $NO_MATCH is 5 and $EQUAL is 6.
		int oldColumnCount = myMaster.getViewModel().getColumnCount();
		if (viewDesc.getColumnLayout() != null) {
			// Appends entries for the two extra columns to any existing layout.
			viewDesc.setColumnLayout(viewDesc.getColumnLayout() + " $NO_MATCH " + oldColumnCount + " 20");
		}
		else {
			viewDesc.setColumnLayout("$NO_MATCH " + oldColumnCount + " 20");
		}
		viewDesc.setColumnLayout(viewDesc.getColumnLayout() + " $EQUAL " + (oldColumnCount + 1) + " 20");
		// Master rows are marked "-". Import rows get "+" further down.
		myMaster.getViewModel().addColumns(getExtraColumns("-", oldColumnCount));
		if (viewDesc.getSelPanelParams() != null) {
			// Adds selection panel entries for the two extra columns, keeping existing ones.
			viewDesc.setSelPanelParams(viewDesc.getSelPanelParams() + " $NO_MATCH 2 $EQUAL 2");
		}
		else {
			viewDesc.setSelPanelParams("$NO_MATCH 2 $EQUAL 2");
		}
		AbstractColumnDesc[] cds = myMaster.getViewModel().getAllColumnDescs();
		// Makes every column read-only, including the two just added.
		for (int k = 0; k < cds.length; k++) {
			cds[k].editable = 0;
		}
		// No refresh functionality for compare panel
		ViewDescs.disableActionsForView(viewDesc, StdFunc.ActionType.REFRESH, StdFunc.ActionType.SELECT);
		viewDesc.setImportAction(null);

		// Also, disable all layout or change fields for compare panel
		viewDesc.setLayoutRight(false);
		viewDesc.setInsertRight(false);
		viewDesc.setDeleteRight(false);
		// Selectors are cleared before the model is handed to the generator.
		if (myMaster.getViewModel() instanceof SimpleFilterModel) {
			((SimpleFilterModel) myMaster.getViewModel()).clearSelectors();
		}
		vpg.setViewModel(myMaster.getViewModel(), viewDesc);
		// From here myMaster is the regenerated panel.
		myMaster = vpg.generateViewPanel();
		myMaster.init();
		// The renderer is set after init, on the new panel's table.
		myMaster.getCnfTable().setDefaultRenderer(new DiffRenderer());


		// Slave of the master
		myImport = ((ViewPanelGenerator) ((ViewPanelGenerator) ((ViewPanelGenerator) ViewPanelGenerator
				.generator(myMaster.getViewContext()).viewName(viewDesc.getViewName())).noData())
				.viewModifier((viewContext, viewDesc1) -> {
					// Command panel and panel type for the import panel
					viewDesc1.setCmdPanelType(CmdPanelDiff.class.getName());
					viewDesc1.setPanelType(DiffViewPanel.class.getName());
					viewDesc1.setTabbedPane(false);
					viewDesc1.setStdButtons(false);
					viewDesc1.setEditable(false);
					// The file's rows go into this panel's own model only, whatever importer the view has
					viewDesc1.setImportAction("{\"className\":\"" + DefaultViewImporterWizard.class.getName() + "\"}");
					// Disable certain actions (for the import panel here)
					ViewDescs.disableActionsForView(viewDesc1, StdFunc.ActionType.CONFIG_TABLE,
							StdFunc.ActionType.SAVE_LAYOUT, StdFunc.ActionType.SELECT, StdFunc.ActionType.REFRESH);
					// Takes the already halved master value, so both panels share one top offset.
					viewDesc1.setYTop(viewDesc.getYTop());
					// Layout and selection parameters come from the master, including the
					// $NO_MATCH and $EQUAL entries at the master's indices.
					viewDesc1.setColumnLayout(viewDesc.getColumnLayout());
					viewDesc1.setSelPanelParams(viewDesc.getSelPanelParams());
				})).generateViewPanel();
		oldColumnCount = myImport.getViewModel().getColumnCount();
		myImport.getViewModel().addColumns(getExtraColumns("+", oldColumnCount));
		((DiffViewPanel) myImport).setMasterPanel(myMaster);
		myImport.init();
		myImport.getCnfTable().setDefaultRenderer(new DiffRenderer());

		// The cast relies on the command panel type set in the view modifier above.
		myCmdPanel = (CmdPanelDiff) myImport.getCmdPanel();
		// Both models already hold their extra columns at this point.
		myCmdPanel.setModels(myMaster.getViewModel(), myImport.getViewModel());


		// The panel for this object is a split panel
		mySplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Master goes on top and import below, matching the class description.
		mySplitPane.setTopComponent(myMaster.getComponent());
		mySplitPane.setBottomComponent(myImport.getComponent());
		return this;

	}



	public final Component getComponent() {
		return mySplitPane;
	}



	public final ViewPanel getMaster() {
		return myMaster;
	}



	public final ViewPanel getImport() {
		return myImport;
	}



	/**
	 * Builds the two trailing columns. The first index is the current column count, e.g. 5 gives 5
	 * and 6.
	 */
	private AbstractColumnDesc[] getExtraColumns(final String label, final int columns) {

		AbstractColumnDesc[] extra = new AbstractColumnDesc[2];

		extra[0] = getMatchColumn(label);
		extra[0].columnIndex = columns;
		extra[1] = getDiffColumn();
		extra[1].columnIndex = columns + 1;
		return extra;
	}



	/**
	 * The label is "-" for the master and "+" for the import panel. The view name always comes
	 * from the master's descriptor.
	 */
	private AbstractColumnDesc getMatchColumn(final String label) {
		AbstractColumnDesc columnDesc = new ColumnDescBoolean("$NO_MATCH");
		columnDesc.maskLabel = label;
		columnDesc.columnLabel = label;
		columnDesc.viewName = myMaster.getViewDesc().getViewName();

		return columnDesc;
	}



	private AbstractColumnDesc getDiffColumn() {
		AbstractColumnDesc columnDesc = new ColumnDescBoolean("$EQUAL");
		columnDesc.viewName = myMaster.getViewDesc().getViewName();
		columnDesc.maskLabel = "=";
		columnDesc.columnLabel = "=";
		return columnDesc;
	}



	/**
	 * Requires build to have run, which newDiffPanel guarantees.
	 */
	public void compare() {

		myCmdPanel.initialCompare();
	}



	/**
	 * Set indizes for possible insertion columns into MasterTable
	 *
	 */
	public void setInsertIndex(final int[] insertIndex) {
		myCmdPanel.setImportIndex(insertIndex);
	}



	/**
	 * Set indizes for matching keys in rows in MasterTable.
	 *
	 */
	public void setMatchKey(final int[] matchKey) {
		myCmdPanel.setMatchKey(matchKey);
	}

	// ////////////////////////////////////////////////////////////
	// INSTANCE MEMBERS
	// ////////////////////////////////////////////////////////////
	private ViewPanel myMaster;

	private JSplitPane mySplitPane;

	private ViewPanel myImport;

	private CmdPanelDiff myCmdPanel;

}
