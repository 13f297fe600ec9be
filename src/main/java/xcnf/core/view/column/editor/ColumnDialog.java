/*
 * Dialog that lets the user pick the columns of a view, each with a selection order.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.Frame;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * A dialog to choose the displayed columns.
 */
final class ColumnDialog extends ChoiceDialog {

	/** serial version id */
	private static final long serialVersionUID = 1L;

	public ColumnDialog(final ViewContext thCtx, final Frame theParent, final Component theAnchor, final int theWidth) {
		super(thCtx, theParent, theAnchor, theWidth, true);
	}

	/**
	 * With parameters, the columns come from the view model of the master panel instead of the
	 * edited one. The base model is filled before setBaseModel, which sorts and maps its rows, and
	 * the table shows no extra info columns.
	 */
	void init(final IDataModel theModel, final String theParams) {
		ViewModel viewModel = (ViewModel) theModel;
		
		if (theParams != null) {
			viewModel = viewModel.getViewPanel().getMaster().getViewModel();
		}
		
		ColumnBaseModel baseModel = new ColumnBaseModel(getViewContext());
		baseModel.setColumnDescs(viewModel.getAllColumnDescs());
		myChoiceModel = makeChoiceModel();
		myChoiceModel.setBaseModel(baseModel);
		myChoiceTable = new ChoiceTable(myChoiceModel, myWidth, 0, new int[] {});
		
		// configure the dialog
		makeGUI();
	}
}
