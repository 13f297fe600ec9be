/*
 * Integer column whose value is a sum of keylist keys, used as a bit set of choices. The
 * parameters name the keylist, the key column and the value column, and may add a separator in
 * double quotes. Initial text is turned into a sum of keys, the renderer shows the choices again,
 * and getSql builds BITAND conditions that depend on the modifier.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.MultipleChoiceRenderer;
import xcnf.xselectPackage.MChoiceSelectField;

public class ColumnDescMultipleChoice extends ColumnDescInteger {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ColumnDescMultipleChoice.class);

    protected String myKeyColumn;
    protected String myValueColumn;
    private String mySeparator;

    @Override
    public void parseParams() {
        // Fewer than three whitespace-separated tokens makes nextToken throw
        // NoSuchElementException, which is not caught here.
        String params = parseClasses();
        StringTokenizer tokenizer = new StringTokenizer(params);

        this.keylistName = tokenizer.nextToken();
        this.myKeyColumn = tokenizer.nextToken();
        this.myValueColumn = tokenizer.nextToken();

        // The separator is read from the raw typeParams, not from the parsed class parameters.
        mySeparator = parseSeparator(typeParams);
    }

    /**
     * Returns the text between the first two double quotes, for example ", " from kl id name ", ".
     * Returns null when there are fewer than two quotes.
     */
    protected static String parseSeparator(String params) {
        int startPos = params.indexOf('"');
        if (startPos == -1) {
            return null;
        }

        int endPos = params.indexOf('\"', startPos + 1);
        if (endPos == -1) {
            return null;
        }

        return params.substring(startPos + 1, endPos);
    }

    public Keylist getKeylist() {
        // Looks up the keylist again on every call and keeps no copy.
        return getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
    }

    @Override
    public boolean check() {
        return check(ColumnDescs.dataTypeFrom(getClass()));
    }

    @Override
    public Object loadInitialValue(Object value) {
        // Values that are not strings go straight to loadValue, and an empty string loads as 0.
        if (!(value instanceof String)) {
            return loadValue(value);
        }
        if (((String) value).isEmpty()) {
            return loadValue(0);
        }
        try {
            String val = (String) value;

            Keylist keylist = getViewModel().getViewContext().getInstance(KeylistManager.class)
                    .getKeylist(this.keylistName);
            int result = 0;
            StringTokenizer tokenizer = new StringTokenizer(val);
            // Each token's key is added to the result, so keys A=1 and B=4 turn "A B" into 5. The
            // keys must be Integers because of the cast.
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                Integer key = (Integer) keylist.getKey(token);
                if (key != null) {
                    result += key.intValue();
                    continue;
                }
                // For a token without a key the whole string is parsed as an integer. If that
                // works, it replaces the sum and the loop stops, so "12" gives 12. If it fails,
                // the token adds nothing.
                try {
                    result = Integer.parseInt(val);
                    break;
                } catch (NumberFormatException ignored) {
                    Loggers.logIgnoredThrowable(logger, ignored);
                }
            }
            return result;
        } catch (NoSuchElementException exc) {
            logger.debug("", exc);
            return loadValue(value);
        }
    }

    @Override
    public Object getValueForSort(int valueIndex, Object value) {
        if (getCellRenderer() != null) {
            return getCellRenderer().getSortText(getViewModel(), value, valueIndex, columnIndex);
        } else {
            return value;
        }
    }

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            MultipleChoiceRenderer renderer = new MultipleChoiceRenderer(getViewContext());
            renderer.init(keylistName, myKeyColumn, myValueColumn, mySeparator);
            setCellRenderer(renderer);
        }
        return getCellRenderer();
    }

    @Override
    public IMaskField createDataField() {
        return new LovField(myPdf);
    }

    @Override
    public IMaskField createSelectField() {
        MChoiceSelectField mcsf = new MChoiceSelectField();
        mcsf.setMultipleEdit(true);
        mcsf.setSelectMode(true);
        return mcsf;
    }

    @Override
    public boolean loadSelectValue(String value) {
        // A null select value becomes 0, which getSql treats as no selection. The method always
        // returns false.
        this.selectValue = (value == null) ? 0 : Integer.valueOf(value);
        return false;
    }

    @Override
    public Object checkValue(Object value) {
        return value;
    }

    @Override
    public Object checkSelectValue(Object value) {
        return value;
    }

    @Override
    protected String getSql() {
        // With nothing selected, the modifiers '=' and '|' match rows that are zero or null, and
        // any other modifier adds no condition. The modifier must not be empty, because its first
        // character is read.
        if (selectValue == null || "0".equals(selectValue.toString())) {
            switch (getModifier().charAt(0)) {
                case '=':
                case '|':
                    return ("(" + getColumnSQL() + "=0 or " + getColumnSQL() + " is null)");
                default:
                    return null;
            }
        }
        // '=' compares for an exact value, treating null as 0. '&' requires all selected bits, so
        // 5 gives "(nvl(BITAND(col,5),0)=5)". '|' requires at least one of them.
        switch (getModifier().charAt(0)) {
            case '=':
                return ("nvl(" + getColumnSQL() + ",0)=" + selectValue);
            case '&':
                return ("(nvl(BITAND(" + getColumnSQL() + "," + selectValue + "),0)=" + selectValue + ")");
            case '|':
                return ("(nvl(BITAND(" + getColumnSQL() + "," + selectValue + "),0)!=0)");
            default:
                return null;
        }
    }
}
