/*
 * Button action that opens the editor of one configured column for a single row. That row is the
 * one selected row of the view's table, or row 0 in multi-edit mode. parseParams resolves the
 * column description from the parameter string. actionPerformed then picks the row and hands it to
 * doEdit, which starts the column's editor on that cell.
 */
package xcnf.core.view.column.editor;

import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

import xf.xt.DefaultButtonAction;

public final class LovButtonAction extends DefaultButtonAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * The cd of the column, in which picking should take place.
	 * */
    private AbstractColumnDesc myCd;

    /**
     * Is ButtonAction for MEdit and not for View?
     */
    private boolean myMEdit;

    /**
     * Initialize the object.
     */
    @Override
    public void init(ViewPanel vp, ViewModel model, JButton button, String labelName, Icon icon,
            IDataPanel.Mode tableMode)
    {
        // The mode is recorded before the call is delegated to the base init.
        myMEdit = tableMode == IDataPanel.Mode.MEDIT;
        super.init(vp, model, button, labelName, icon, tableMode);
    } // LovButtonAction.init()

    /**
     * Parse the parameter string which identifies the column.
     * 
     * @param params
     *            The parameters from the ButtonAction-configuration.
     */
    @Override
    public void parseParams(String params)
    {
        myParams = params;
        // Without a view model the parameters are only stored, and the column description is not
        // resolved.
        if (getViewModel() == null)
        {
            return;
        }
        myCd = ViewModels.findColumnDesc(getViewModel(), myParams);
    } // LovButtonAction.parseParams()

    /*
     * (non-Javadoc)
     * 
     * @see xf.xt.DefaultButtonAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        final Editor edt = myCd.getEditor();
        if (!myMEdit)
        {
            final JTable table = getViewPanel().getJTable();
            // Zero or several selected rows do nothing; the selected view row is converted to a
            // model row before editing.
            if (table.getSelectedRowCount() != 1)
            {
                return;
            }
            doEdit(edt, JTables.selectedModelRowOf(table));
        }
        else
        {
            doEdit(edt, 0);
        }
    } // LovButtonAction.actionPerformed()

    /**
     * The real work done by LovButtonAction.actionPerformed()
     */
    private void doEdit(Editor edt, int row)
    {
        final int col = myCd.columnIndex;
        final ViewModel viewModel = getViewModel();
        // Non-editable cells are skipped before any editor component is created.
        if (!viewModel.isCellEditable(row, col))
        {
            return;
        }
        // Builds the editor component for the cell's current value, then calls shouldSelectCell
        // with no event.
        edt.getMaskCellEditorComponent(viewModel, viewModel.getValueAt(row, col), false, row, col, null);
        edt.shouldSelectCell((EventObject) null);
        if (myMEdit)
        {
            // In multi-edit mode, every column whose row 3 holds TRUE gets TRUE written to row 1;
            // null or false entries leave row 1 untouched.
            for (int column = 0, cols = viewModel.getColumnCount(); column < cols; column++)
            {
                final Boolean boolValue = (Boolean) viewModel.getValueAt(3, column);
                if (boolValue != null && boolValue)
                {
                    viewModel.setValueAt(Boolean.TRUE, 1, column);
                }
            }
        }
    } // LovButtonAction.doEdit()
} // LovButtonAction
