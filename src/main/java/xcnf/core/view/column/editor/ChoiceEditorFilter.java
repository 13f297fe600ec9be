/*
 * Row selector that keeps only the choice rows whose keylist values match conditions built from a
 * cell of the edited row or from constants. parseParams reads whitespace-separated tokens of the
 * form "{ n [ source op column ] ... }"; ChoiceDialog.setFilter then sets the row and the model,
 * and the model asks rowSelected for each choice row. With several conditions, all of them must
 * hold.
 */
package xcnf.core.view.column.editor;

import java.util.Objects;
import java.util.StringTokenizer;

import xcnf.basicPackage.IDataModel;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;

final class ChoiceEditorFilter extends AbstractSelector
{

    static final int CHOICE_EDITOR_FILTER_COLUMN_INDEX = 5;

    private IDataModel editModel;
    private Keylist keylist;
    private int editRow;
    /**
     * These four arrays are parallel and hold one entry per condition, in parse order.
     */
    private char[] filterType;
    private int[] matchColumnIndex;
    private int[] keylistColumnIndex;
    private Object[] constant;

    void parseParams(IDataModel editModel, String keylistName, String params)
    {
        this.editModel = editModel;
        keylist = this.editModel.getViewContext()
                .getInstance(KeylistManager.class)
                .getKeylist(keylistName);
        ViewModel klModel = keylist.getModel();

        StringTokenizer tokenizer = new StringTokenizer(params);
        requiredNextToken(tokenizer, "{");
        String token = tokenizer.nextToken();

        // The count must come directly after "{", and exactly that many bracketed conditions must
        // follow.
        int count = Integer.parseInt(token);
        filterType = new char[count];
        matchColumnIndex = new int[count];
        keylistColumnIndex = new int[count];
        constant = new Object[count];

        for (int i = 0; i < count; i++) {
            requiredNextToken(tokenizer, "[");

            token = tokenizer.nextToken();
            // "@name" takes the value from that column of the edited row; any other token is a
            // constant.
            if (token.startsWith("@")) {
                token = token.substring(1);
                matchColumnIndex[i] = this.editModel.findColumn(token);
                if (matchColumnIndex[i] == -1) {
                    throw new IllegalArgumentException("column " + token + " not found");
                }
            } else {
                constant[i] = token;
                matchColumnIndex[i] = -1;
            }
            // Only the first character of the operator token is kept.
            filterType[i] = tokenizer.nextToken().charAt(0);

            token = tokenizer.nextToken();
            keylistColumnIndex[i] = klModel.findColumn(token);
            if (keylistColumnIndex[i] == -1) {
                throw new IllegalArgumentException("column " + token + " not found");
            }
            if (matchColumnIndex[i] == -1) {
                AbstractColumnDesc columnDesc = klModel.getColumnDesc(keylistColumnIndex[i]);
                // The constant text is converted by the keylist column's description, so it
                // compares as that column's value type rather than as a string.
                constant[i] = columnDesc.loadInitialValue(constant[i]);
            }
            requiredNextToken(tokenizer, "]");
        }
        requiredNextToken(tokenizer, "}");
    }

    private static void requiredNextToken(StringTokenizer tokenizer,
                                          String requiredToken)
    {
        if (!requiredToken.equals(tokenizer.nextToken())) {
            throw new IllegalArgumentException(" missing " + requiredToken);
        }
    }

    void setRow(int row)
    {
        editRow = row;
    }

    @Override
    public boolean rowSelected(int row)
    {
        // With exactly one condition, the value is read from the parsed keylist column.
        if (keylistColumnIndex.length == 1) {
            // With exactly one condition, the check goes through rowSelected(Object), which
            // applies condition 0.
            return rowSelected(keylistValue(row, keylistColumnIndex[0]));
        }

        for (int i = 0; i < keylistColumnIndex.length; i++) {
            Object value = keylistColumnIndex[i] != -1 ?
                           keylistValue(row, keylistColumnIndex[i]) : constant[i];
            if (!filterRow(i, value)) return false;
        }
        return true;
    }

    /**
     * The filtered model holds the choices, not the keylist columns, so the keylist row is found
     * through the choice's key.
     */
    private Object keylistValue(int row, int column)
    {
        // Gives null when the choice's key is not in the keylist.
        int keylistRow = keylist.getRow(getModel().getValueAt(row, ChoiceBaseModel.KEY));
        return keylistRow != -1 ? keylist.getBaseModel().getValueAt(keylistRow, column) : null;
    }

    @Override
    public boolean rowSelected(Object value)
    {
        return filterRow(0, value);
    }

    private boolean filterRow(int index, Object value)
    {
        Object val = matchColumnIndex[index] != -1 ?
                     editModel.getValueAt(editRow, matchColumnIndex[index]) :
                     constant[index];
        // For '&', two nulls match and a single null does not; otherwise the integers must share a
        // bit, so 6 & 3 = 2 is selected and 4 & 3 = 0 is not. For '*', a null keylist value
        // matches anything. For '=', the values must be equal. Any other operator passes every
        // row.
        switch (filterType[index]) {
            case '&':
                if (value == null) {
                    return (val == null);
                }
                if (val == null) {
                    return false;
                }
                return (((Integer) value) & ((Integer) val)) != 0;
            case '*':
                return (value == null || Objects.equals(value, val));
            case '=':
                return Objects.equals(value, val);
            default:
                return true;
        }
    }

    @Override
    protected AbstractSelector makeEmptyClone()
    {
        // The clone has no parsed conditions or row.
        return new ChoiceEditorFilter();
    }
}
