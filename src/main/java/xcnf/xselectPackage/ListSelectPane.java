/*
 * Builds, on first use, a one-column form of select fields for a whitespace-separated list of
 * view-model column names, then loads saved criteria into them. build does nothing; deferredBuild
 * creates one SelectMaskItem per found column, and load calls it first while toBeBuild is still
 * set. The editable flag is kept here so a value set before the form exists is applied once it is
 * built.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Select pane showing the given columns as a list of mask items.
 */
public final class ListSelectPane extends MaskSelectPane {

	private final static long serialVersionUID = 1;

	private final String columns;
	private boolean editable;

	/**
	 * MaskSelectPane Constructor.
	 *
	 * @param dialogModel grid model
	 * @param model ViewModel
	 * @param columnsModOn names of the columns to show
	 *
	 */
	public ListSelectPane(final ViewModel dialogModel, final ViewModel model, final String columnsModOn) {
		super( //
				new BorderLayout(), //
				model, //
				dialogModel, //
				1); //
		// The names are split on whitespace only when deferredBuild runs.
		columns = columnsModOn;
	}

	@Override
	public void build() {
		// EMPTY
	}

	@Override
	public void deferredBuild() {

		myColumnModel.setExpanded(false);

		final var tokenizer = new StringTokenizer(columns);

		// The array is sized by token count, so a name the model doesn't know leaves a null slot,
		// which load skips.
		myItemCount = tokenizer.countTokens();
		myMaskItem = new IMaskItem[myItemCount];

		// With no names the array stays empty and nothing is added to the pane.
		if (myItemCount == 0) return;

		// single line
		final var itemPane = new GridbagPane();
		final int COLUMNS = 1;

		itemPane.setColumns(COLUMNS);

		final var settings = XCNFSettings.getInstance();

		for (var i = 0; i < myItemCount; ++i) {

			final String colName = tokenizer.nextToken();

			int col;
			if ((col = myViewModel.findColumn(colName)) == -1) continue;

			final AbstractColumnDesc elementDesc = myViewModel.getColumnDesc(col);

			// Non-selectable columns still get an item, made read-only, and select mode follows
			// the same flag.
			myMaskItem[i] = new SelectMaskItem(elementDesc.createSelectField(), false, true);

			if (!elementDesc.selectable) myMaskItem[i].setReadOnly();

			myMaskItem[i].setSelectMode(elementDesc.selectable);
			// Each item reads and writes mySelectModel at the view-model column index it was found
			// at.
			myMaskItem[i].setModel(mySelectModel, col);
			myMaskItem[i].setSelectDialogPanel(myDialogPanel);

			myMaskItem[i].setEditColor(settings.getEnabledColor());

			itemPane.addItem(
					myMaskItem[i].getLabel(), //
					myMaskItem[i].getField(), //
					myMaskItem[i].getLines());
		}
		itemPane.conclude();

		itemPane.setBorder(new EmptyBorder( //
				settings.getDataBorder()));

		final JScrollPane jsp = makeScrollPane(itemPane);

		add(jsp, BorderLayout.CENTER);

		// Clearing the flag stops load from building again; the editable state stored earlier is
		// then applied to the new items.
		toBeBuild = false;

		setEditable(editable);

	}

	/**
	 * Loads the criteria into the mask items, or clears them when there are none.
	 */
	@Override
	public boolean load(final ICriteriaSaveModel csm) {

		// Builds the form on first load, so the items exist before criteria are put in.
		if (toBeBuild) deferredBuild();

		// Empty criteria clear every item and reset the modified flag, so the clearing itself does
		// not count as a change.
		if (csm.getRowCount() == 0) {
			for (final IMaskItem element : myMaskItem) {
				if (null != element) element.clearItem();
			}
			if (mySelectModel.isModified()) mySelectModel.setModified(false);
		} else
			for (final IMaskItem element : myMaskItem) {
				if (element != null) element.loadCriteria(csm);
			}
		// Always returns false.
		return false;
	}

	/**
	 * Override superclass to intercept
	 *
	 * @param value
	 */
	@Override
	public void setEditable(final boolean value) {
		// Stored so that deferredBuild can reapply it to items created later.
		editable = value;
		super.setEditable(editable);
	}

}
