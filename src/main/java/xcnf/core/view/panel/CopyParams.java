/*
 * Copies one row of a ViewModel into a newly inserted row, and can first ask the user for the
 * values of some columns. The constructor parses the view description's duplicate-column spec into
 * one copy flag per column and a list of columns to ask for. insertCopy then shows an input dialog
 * for those columns, writes the answers into the new row and copies every flagged source cell.
 */
package xcnf.core.view.panel;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.dialog.InputDialog;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

public final class CopyParams
{
    private final JComponent parent;
    private final ViewModel viewModel;
    private final List<String> generatedColumns = new ArrayList<String>();
    private final List<String> askColumns = new ArrayList<String>();
    /**
     * Indexed by model column; true means insertCopy copies that cell from the source row.
     */
    private final boolean copyFlags[];
    /**
     * Empty until a call to askForValues that has ask columns, so the write loop in insertCopy
     * does nothing when no columns are asked.
     */
    private int askIndex[] = new int[0];
    private Object askValues[] = new Object[0];

    CopyParams(JComponent parent, ViewDesc viewDesc, ViewModel viewModel)
    {
        this.parent = parent;
        this.viewModel = viewModel;
        this.copyFlags = new boolean[viewModel.getColumnCount()];
        Arrays.fill(copyFlags, true);
        getColumns(viewDesc.getDupColumns());
    }

    /**
     * Parse copy parameters.
     */
    private void getColumns(String dupColumns)
    {
        // A null spec leaves every flag true, so the whole row is copied and nothing is asked.
        if (dupColumns == null)
            return;
        List<String> columns = generatedColumns;
        boolean positive = false;
        StringTokenizer tokenizer = new StringTokenizer(dupColumns);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Tokens are split on whitespace; ":" sends the names after it to askColumns and sets
            // their flags to false.
            if (":".equals(token)) {
                columns = askColumns;
                positive = false;
                continue;
            }
            // "$p" clears every flag, so names that follow turn copying on. In "$p A B : C", only
            // A and B are copied and C is asked for. Without "$p", each name turns copying off.
            if ("$p".equals(token)) {
                positive = true;
                Arrays.fill(copyFlags, false);
                continue;
            }
            int index = viewModel.findColumn(token);
            // An unknown name is reported but still added to the current list.
            if (index == -1)
                Global.err(viewModel.getViewContext(), "invalid column " + token, new Exception());
            else
                copyFlags[index] = positive;
            columns.add(token);
        }
    }

    /**
     * Copy given row.
     */
    public int insertCopy(int srcRow)
    {
        // Cancelling returns -1 before any row is inserted.
        if (askForValues(srcRow))
            return -1;
        int dstRow = viewModel.insertRow();
        // Answers are written before the copy loop; an ask column that was parsed while positive
        // was false keeps a false flag, so its answer is not overwritten.
        for (int i = 0; i < askIndex.length; i++)
            viewModel.setValueAt(askValues[i], dstRow, askIndex[i]);
        int columns = viewModel.getColumnCount();
        for (int k = 0; k < columns; k++) {
            if (copyFlags[k]) {
                Object val = viewModel.getValueAt(srcRow, k);
                viewModel.setValueAt(val, dstRow, k);
            }
        }
        return dstRow;
    }

    /**
     * Ask for values, return true if cancelled.
     */
    private boolean askForValues(int srcRow)
    {
        if (askColumns.isEmpty())
            return false; // do not ask
        int size = askColumns.size();
        askValues = new Object[size];
        Object askLabel[] = new Object[size];
        int askTypes[] = new int[size];
        askIndex = new int[size];
        for (int i = 0; i < size; i++) {
            String columnName = askColumns.get(i);
            askIndex[i] = viewModel.findColumn(columnName);
            // The source value is used only to pick the input type; the dialog receives a fresh
            // array of nulls.
            Object val = viewModel.getValueAt(srcRow, askIndex[i]);
            askLabel[i] = viewModel.getColumnDesc(askIndex[i]).columnLabel;
            // input types: 1 string, 2 integer, 3 long, 0 other
            if (val instanceof String)
                askTypes[i] = 1;
            else
            if (val instanceof Integer)
                askTypes[i] = 2;
            else
            if (val instanceof Long)
                askTypes[i] = 3;
            else
                askTypes[i] = 0;
        }
        Frame parentFrame = Utilities.getParentFrame(parent);
        askValues = InputDialog.open(parentFrame, Labels.insertCopyLabel(), askLabel, askTypes, askValues);
        // The dialog's result replaces askValues; a null result means the user cancelled.
        return askValues == null;
    }
}
