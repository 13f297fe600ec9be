/*
 * Keeps the single value of a mask field in a criteria model entry whose CRITERIA_NAME is the
 * column name. Loading parses the stored CRITERIA_VALUE string through the column description into
 * row 0 of the field's data model. When no entry exists, the field loads row 0 itself. Saving
 * formats row 0 with genVal and then updates the matching entry or inserts a new one. A null
 * criteria model makes both a no-op.
 */
package xcnf.xselectPackage;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.model.ViewModels;

/**
 * A Label Single-MaskItem.
 * Conditional Selection
 */
public final class OptionMaskItem extends LabelMaskItem {

	/**
	 * Constructor.
	 * @param mf IMaskField
	 */
	public OptionMaskItem(IMaskField mf) {
		super(mf);
	}

	/**
	 * Lädt einen Eintrag von <code>CriteriaSaveModel</code> aus in das
	 * <code>IMaskField</code>.
	 * @param csm Model der Kriterien
	 */
	@Override
	public void loadCriteria(ICriteriaSaveModel csm) {

		if (csm == null) {
			return;
		}

		IDataModel dataModel = getMaskField().getDataModel();
		int column = getMaskField().getColumn();
		EditDesc editDesc = dataModel.getEditDesc(column);
		String columnName = editDesc.columnName;

		int row =
			ViewModels.findRowByStringValue(
				csm,
				"CRITERIA_NAME",
				columnName);

		if (row != -1) {
			Object value =
				ViewModels.getValueAt(
					csm,
					row,
					"CRITERIA_VALUE",
					String.class);

			// The edit description must be an AbstractColumnDesc, otherwise this cast throws.
			AbstractColumnDesc columnDesc = (AbstractColumnDesc) editDesc;
			value = columnDesc.loadInitialValue((String) value);
			dataModel.setValueAt(value, 0, column);
		}
		else {
			getMaskField().loadValue(0);
		}
	}

	/**
	 * Speichert einen Eintrag aus einem
	 * <code>IMaskField</code> in das <code>CriteriaSaveModel</code>.
	 * @param csm Model der Kriterien
	 * @param context zur Unterscheidung von Programmpunkten in temporären
	 * Kriterien
	 */
	@Override
	public void saveCriteria(ICriteriaSaveModel csm, long context) {

		if (csm == null) {
			return;
		}

		IDataModel dataModel = getMaskField().getDataModel();
		int column = getMaskField().getColumn();

		AbstractColumnDesc columnDesc = (AbstractColumnDesc)
			dataModel.getEditDesc(column);

		String columnName = columnDesc.columnName;
		Object value = dataModel.getValueAt(0, column);
		String val = columnDesc.genVal(value);

		// Entries from this item are always written as neither unique nor persistent.
		boolean unique = false;
		boolean persistent = false;

		int row =
			ViewModels.findRowByStringValue(
				csm,
				"CRITERIA_NAME",
				columnName);

		if (row == -1) {
			String viewName = columnDesc.viewName;
			// A set viewNameModifier rewrites the view name of new entries only. context is
			// likewise passed only on insert; updateRow does not receive it.
			if (SelectDialogPanel.viewNameModifier != null) {
				viewName = SelectDialogPanel.viewNameModifier.modifyViewName(viewName);
			}
			csm.insertRow(
				viewName,
				columnName,
				context,
				val,
				unique,
				persistent,
				null);
		}
		else {
			csm.updateRow(row, val, unique, persistent, null);
		}
	}
}
