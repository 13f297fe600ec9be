/*
 * Long column whose value is a sum of keylist keys, used as a bit set of choices. parseParams
 * reads the keylist name, the key column, the value column and an optional quoted separator, and
 * resolves the keylist once. Initial text is summed into a long, the renderer shows the choices,
 * and getSql builds BITAND conditions from a modifier. The modifier lives in this class's own
 * field, not in the inherited state.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.MultipleChoiceLongRenderer;
import xcnf.xselectPackage.MChoiceSelectField;

public final class ColumnDescMultipleChoiceLong extends ColumnDescLong {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ColumnDescMultipleChoiceLong.class);

    private String myKeyColumn;
    private String myValueColumn;
    private String mySeparator;

    /**
     * Resolved once by parseParams and handed out by getKeyList. loadInitialValue still looks the
     * keylist up by name on each call.
     */
    private Keylist myKl;
    /**
     * Transient, so this field is not serialized. After deserialization it stays null until
     * setModifier is called again.
     */
    private transient String myModifier;

    @Override
    public void parseParams() {
        String params = parseClasses();
        // Too few tokens and a missing keylist both throw NoSuchElementException, which is
        // reported as a parameter error. Fields already set before the failure keep their new
        // values.
        try {
            StringTokenizer tokenizer = new StringTokenizer(params);
            keylistName = tokenizer.nextToken();
            myKeyColumn = tokenizer.nextToken();
            myValueColumn = tokenizer.nextToken();

            mySeparator = parseSeparator(typeParams);

            myKl = getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
        } catch (NoSuchElementException exc) {
            Global.err(getViewContext(), "can't parse params " + typeParams, exc);
        }
    }

    /**
     * Returns the text between the first two double quotes of typeParams, or null when there are
     * fewer than two quotes.
     */
    private static String parseSeparator(String params) {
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

    public Keylist getKeyList() {
        return myKl;
    }

    @Override
    public boolean check() {
        return check(ColumnDescs.dataTypeFrom(getClass()));
    }

    @Override
    public Object loadInitialValue(Object value) {
        // Values that are not strings go to loadValue, and an empty string loads as 0L.
        if (!(value instanceof String)) {
            return loadValue(value);
        }
        if (((String) value).isEmpty()) {
            return loadValue(0L);
        }
        try {
            String val = (String) value;

            Keylist keylist = getViewContext().getInstance(KeylistManager.class).getKeylist(this.keylistName);
            long result = 0;
            StringTokenizer tokenizer = new StringTokenizer(val);
            // Each token's key must be a Long and is added to the sum, so keys A=1 and B=8 turn "A
            // B" into 9.
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                Long key = (Long) keylist.getKey(token);
                if (key != null) {
                    result += key;
                    continue;
                }
                // For a token without a key the whole string is parsed as a long. If that works,
                // it replaces the sum and ends the loop. If it fails, the token adds nothing.
                try {
                    result = Long.parseLong(val);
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
            // Sorting uses the renderer's sort text once getRenderer has built a renderer, and the
            // raw value before that.
            return getCellRenderer().getSortText(getViewModel(), value, valueIndex, columnIndex);
        } else {
            return value;
        }
    }

    @Override
    public CellRenderer getRenderer() {
        // The renderer is created on first use with the keylist name, both columns and the
        // separator.
        if (getCellRenderer() == null) {
            setCellRenderer(new MultipleChoiceLongRenderer(getViewContext()));
            ((MultipleChoiceLongRenderer) getCellRenderer()).init(keylistName, myKeyColumn, myValueColumn,
                    mySeparator);
        }
        return getCellRenderer();
    }

    @Override
    public IMaskField createDataField() {
        return new LovField();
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
        // A null select value becomes 0L, which getSql treats as no selection.
        this.selectValue = (value == null) ? 0L : Long.valueOf(value);
        return false;
    }

    @Override
    public String getModifier() {
        return myModifier;
    }

    @Override
    public void setModifier(String modifier) {
        this.myModifier = modifier;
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
        // With nothing selected, '=' and '|' match zero or null rows, and any other modifier adds
        // no condition. The default label coming first in the switch does not change which case
        // matches.
        if (selectValue == null || "0".equals(selectValue.toString())) {
            switch (myModifier.charAt(0)) {
                default:
                    return null;
                case '=':
                case '|':
                    return ("(" + getColumnSQL() + " = 0 or " + getColumnSQL() + " is null)");
            }
        }
        switch (myModifier.charAt(0)) {
            default:
                return null;
            // Unlike '&' and '|', '=' compares the column directly with no nvl. In SQL a null
            // column therefore never equals a non-zero selection.
            case '=':
                return (getColumnSQL() + " = " + selectValue);
            case '&':
                return ("(nvl(BITAND(" + getColumnSQL() + "," + selectValue + "),0)=" + selectValue + ")");
            case '|':
                return ("(nvl(BITAND(" + getColumnSQL() + "," + selectValue + "),0)!=0)");
        }
    }
}
