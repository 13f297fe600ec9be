package xcnf.core.view.panel.cmd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;

/**
 * A CallObjectViewCmdPanelMultiple is a command panel implementation for a concrete "call
 * object view" command based on the selected data rows, for details see CallObjectViewCmdPanel.
 * The extension of this command is the open gate for selecting several objects to different views.
 *
 */
public final class CallObjectViewCmdPanelMultiple extends CallObjectViewCmdPanel {

	private static final long serialVersionUID = 1L;

	private final transient Logger log = LoggerFactory.getLogger(getClass());

	private int xviewColumnIndex = -1;

	/* (non-Javadoc)
	 * @see xcnf.core.view.panel.cmd.CallObjectViewCmdPanel#configParamsInfo()
	 */
	@Override
	protected String configParamsInfo() {
		return "'{Spaltenname Ziel X-Views} {Spaltenname Objekt-Ids}'";
	}

	/* (non-Javadoc)
	 * @see xcnf.core.view.panel.cmd.CallObjectViewCmdPanel#init()
	 */
	@Override
	public void init() {
		// In this subclass the first parameter token, stored in targetViewName, is the name of a
		// column that holds view names, not a view name. For example, "VIEWS OBJEKT_ID".
		super.init();

		// find xviews column index in view panel
		final String xviewColumnName = this.targetViewName;
		xviewColumnIndex = getViewPanel().getViewModel().findColumn(xviewColumnName);
		if (xviewColumnIndex == -1) {
			final String template = "Der XView Spaltenname '%s' konnte nicht gefunden werden!";
			Global.err(getViewContext(), String.format(template, xviewColumnName));
		}

	}

	/* (non-Javadoc)
	 * @see xcnf.core.view.panel.cmd.CallObjectViewCmdPanel#selectionChanged(int[])
	 */
	@Override
	public void selectionChanged(int[] selected) {
		// Both the view column and the id column must have been found before the button can be
		// enabled.
		if ((xviewColumnIndex == -1)) {
			return;
		}

		super.selectionChanged(selected);
	}

	/**
	 * Create new XViews with the object ids selected in the parent view.
	 * Depending on xviews (= xview names) specified by the xviews table column.
	 * This function is invoked in the background thread of a swing worker.
	 */
	@Override
	protected void doOpenObject() {
		log.debug("Do open object...");
		
		if (this.getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
			return;
		}

		final ViewModel viewModel = this.getViewPanel().getViewModel();

		// determine all targetViews associated with their selected objectIds
		final LinkedHashMap<String, List<Object>> targetViewObjectIdsMap = new LinkedHashMap<String, List<Object>>();
		{
			final int[] selected = JTables.selectedModelRowsOf(this.getViewPanel().getJTable());
			for (int i = 0; i < selected.length; i++) {
				// A cell that is not a String throws ClassCastException, which the worker's done()
				// reports.
				final String targetViewName = (String) viewModel.getValueAt(selected[i], xviewColumnIndex);
				final Object objectId = viewModel.getValueAt(selected[i], objectIdColumnIndex);
				List<Object> targetObjectIds;
				if (targetViewObjectIdsMap.containsKey(targetViewName)) {
					targetObjectIds = targetViewObjectIdsMap.get(targetViewName);
				} else {
					targetObjectIds = new ArrayList<Object>();
					targetViewObjectIdsMap.put(targetViewName, targetObjectIds);
				}

				targetObjectIds.add(objectId);
			}
		}

		// loop through all targetViews and open relating targetViews
		for (Map.Entry<String, List<Object>> targetViewEntry : targetViewObjectIdsMap.entrySet()) {
			final String targetViewName = targetViewEntry.getKey();
			final Object[] objectIds = targetViewEntry.getValue().toArray();
			final ViewFrame viewFrame = createTargetViewFor(targetViewName, objectIds);

			// activate xview
			viewFrame.setVisible(true);
		}
	}



}
