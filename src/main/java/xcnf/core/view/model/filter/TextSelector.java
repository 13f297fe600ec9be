/*
 * Matches rows against a typed text pattern with wildcards. prepare turns the filter string into a
 * case-insensitive regular expression: the configured wildcard becomes ".*" and regex characters
 * are escaped. rowSelected then requires the whole cell text, or the renderer text if there is a
 * renderer, to match. A filter that is only the wildcard compiles no pattern and keeps every
 * non-null value.
 */
package xcnf.core.view.model.filter;

import java.util.regex.Pattern;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ViewModel;

/**
 * Selektor für Text
 */
public class TextSelector extends AbstractSelector {
    // Die Operatoren, die der Parser namens NumberSelector verwendet
    protected static final int TEXT          = 0;
    protected static final int EQUAL         = 1;
    protected static final int LESS          = 2;
    protected static final int LESS_EQUAL    = 3;
    protected static final int GREATER       = 4;
    protected static final int GREATER_EQUAL = 5;

    /**
     * Null means the filter is the bare wildcard; prepare sets it.
     */
    protected Pattern pattern;

    TextSelector() {
    }

    TextSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    @Override
    public void prepare() {
        // Requires a non-null String filter value; a bare wildcard such as "%" needs no pattern.
        if (((String) getVal()).equals(Character.toString(XCNFSettings.getInstance().getWildcard()))) {
            pattern = null;
        } else {
            // Lowercasing the translated template pairs with lowercasing the cell text, so
            // matching ignores case. All escaped characters are non-letters, so the escapes
            // survive lowercasing.
            final String tpl = translateTpl((String) getVal()).toLowerCase();
            pattern = Pattern.compile(tpl, patternMatchFlags());
        }
    }

    protected int patternMatchFlags() {
        return Pattern.DOTALL;
    }

    /** true, wenn row den Filterkriterien entspricht. */
    @Override
    public boolean rowSelected(int row) {
        final CellRenderer tableCellRenderer = getModel().getColumnDesc(getColumnIndex()).getRenderer();
        if (tableCellRenderer != null) {
            String text = tableCellRenderer.getText(getModel(), getModel().getValueAt(row, getColumnIndex()), row,
                    getColumnIndex());
            // Empty renderer text counts as a missing value: it matches only a pattern that
            // accepts the empty string, and with no pattern the row is dropped.
            if (text.isEmpty()) {
                text = null;
            }
            return rowSelected(text);
        }
        return rowSelected(getModel().getValueAt(row, getColumnIndex()));
    }

    @Override
    public boolean rowSelected(Object val) {
        if (pattern != null) {
            if (val != null) {
                // Newlines become spaces, so a filter containing a space can match text broken
                // over lines. matches() needs the entire text, so the filter "a" does not keep
                // "ab" without a trailing wildcard.
                final String target = val.toString().toLowerCase().replace('\n', ' ');
                return pattern.matcher(target).matches();
            }
            return pattern.matcher("").matches();
        }
        return val != null;
    }

    public static String translateTpl(String tpl) {
        final int len = tpl.length();
        final StringBuilder buf = new StringBuilder(len * 2);
        final char wcc = XCNFSettings.getInstance().getWildcard();
        // With wildcard '%', "%%" gives a literal '%' and a single '%' becomes ".*". For example,
        // "a%b.c" becomes "a.*b\.c", which matches "aXYb.c".
        if (wcc == '%') {
            for (int i = 0; i < len; i++) {
                final char c = tpl.charAt(i);
                switch (c) {
                case '%':
                    if ((i + 1 < len) && (tpl.charAt(i + 1) == '%')) {
                        buf.append('%');
                        i++;
                    } else {
                        buf.append(".*");
                    }
                    break;
                case '.':
                case '*':
                case '?':
                case '+':
                case '_':
                case '^':
                case '$':
                case ',':
                case '-':
                case '}':
                case '|':
                case '{':
                case ']':
                case '[':
                case '\\':
                case ')':
                case '(':
                    buf.append('\\').append(c);
                    break;
                default:
                    buf.append(c);
                    break;
                }
            }
        } else if (wcc == '*') {
            for (int i = 0; i < len; i++) {
                final char c = tpl.charAt(i);
                switch (c) {
                case '*':
                    if ((i + 1 < len) && (tpl.charAt(i + 1) == '*')) {
                        buf.append("\\*");
                        i++;
                    } else {
                        buf.append(".*");
                    }
                    break;
                case '.':
                case '?':
                case '+':
                case '_':
                case '^':
                case '$':
                case ',':
                case '-':
                case '}':
                case '|':
                case '{':
                case ']':
                case '[':
                case '\\':
                case ')':
                case '(':
                    buf.append('\\').append(c);
                    break;
                default:
                    buf.append(c);
                    break;
                }
            }
        }
        return buf.toString();
    }

    /**
     * Compares one typed character, ignoring case, with position pos of the cell or renderer text.
     * With a pattern, a null value or too short a text fails; without one, any non-null value
     * passes.
     */
    @Override
    public boolean rowSelected(int pos, char ch, int row) {
        final CellRenderer tableCellRenderer = getModel().getColumnDesc(getColumnIndex()).getRenderer();
        Object value = getModel().getValueAt(row, getColumnIndex());
        if (tableCellRenderer != null) {
            value = tableCellRenderer.getText(getModel(), value, row, getColumnIndex());
        }
        if (pattern != null) {
            if (value != null) {
                final String target = value.toString();
                final int length = target.length();
                return pos < length && Character.toLowerCase(target.charAt(pos)) == Character.toLowerCase(ch);
            }
            return false;
        }
        return value != null;
    }

    /**
     * The clone reuses the same compiled pattern object.
     */
    @Override
    protected AbstractSelector makeEmptyClone() {
        final TextSelector selector = new TextSelector();
        selector.pattern = pattern;
        return selector;
    }
}
