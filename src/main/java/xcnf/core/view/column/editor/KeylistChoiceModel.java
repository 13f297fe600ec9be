/*
 * Presents a keylist as a three-column multi-selection table: a boolean selection flag held
 * locally per row, plus the key and value columns read through to the keylist's base model.
 * setKeylist must be called first, because it creates the selection array that fixes the row
 * count. loadFromString turns a selection string such as "3 or 7" into flags on the matching rows,
 * matched either by exact key or, in distinct mode, by the first row per symbol. storeToString
 * rebuilds the string from the flags. Only the selection column accepts writes; the other two
 * columns are read-only views of the keylist.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;

public final class KeylistChoiceModel extends SimpleViewModel
{
    private static final long serialVersionUID = 1L;

    /** The selection flag. */
    static final int SEL = 0;

    /** The Key to be stored in the selection string. */
    static final int KEY = 1;

    /** The symbol which fills in the cell of the legacy view. */
    static final int VALUE = 2;

    /**
     * Related keylist.
     */
    private Keylist keylist;

    /**
     * Data model of related keylist.
     */
    private ViewModel keylistViewModel;

    /**
     * Column index of key column in keylist model.
     */
    private int keyIndex;

    /**
     * Column index of value column in keylist model.
     */
    private int valueIndex;

    /**
     * Selection array.
     */
    private Object[] mySel;

    public KeylistChoiceModel(final ViewContext viewContext)
    {
        super(viewContext);
    } // KeylistChoiceModel.KeylistChoiceModel()

    /**
     * Initialize the row count by the keylist row count.
     */
    void setKeylist(Keylist keylist)
    {
        this.keylist = keylist;
        // Keeps the keylist's base model and its column indexes so that KEY and VALUE reads in
        // getValueAt go straight to the keylist model.
        keylistViewModel = keylist.getBaseModel();
        keyIndex = keylist.getKeyIndex();
        valueIndex = keylist.getValueIndex();

        final AbstractColumnDesc[] cds = new AbstractColumnDesc[3];
        
        // The selection column is a boolean column edited with BooleanEditor that starts as
        // "false"; its column index 0 matches SEL.
        final var selCd = new ColumnDescBoolean();
        cds[0] = selCd;
        selCd.columnName = "SEL";
        selCd.columnLabel = "Auswahl";
        selCd.maskLabel = "ausgewählt";
        selCd.editable = 2;
        selCd.columnPosition = 0;
        selCd.columnIndex = 0;
        selCd.initParams = "false";
        selCd.editorType = BooleanEditor.class.getName();

        // The key and value columns reuse clones of the keylist's own column descriptions, so
        // type-dependent behaviour such as the double check in loadFromString follows the
        // keylist's key type; only the names, labels and indexes are replaced to match KEY and
        // VALUE.
        cds[1] = keylistViewModel.getColumnDesc(keyIndex).makeClone();
        cds[1].columnName = "KEY";
        cds[1].columnLabel = cds[1].columnName;
        cds[1].maskLabel = cds[1].columnName;
        cds[1].columnIndex = 1;

        cds[2] = keylistViewModel.getColumnDesc(valueIndex).makeClone();
        cds[2].columnName = "SYMBOL";
        cds[2].columnLabel = "Schlüssel";
        cds[2].maskLabel = "Symbol";
        cds[2].columnIndex = 2;

        setColumnDesc(null, cds);
        init(0);

        // initialize selection array
        mySel = new Object[keylistViewModel.getRowCount()];

        // use the key column as model key
        setKeys(new int[] {KEY});
    } // KeylistChoiceModel.setKeylist()

    /**
     * Access to keylist.
     */
    public Keylist getKeylist()
    {
        return keylist;
    } // KeylistChoiceModel.getKeylist()

    @Override
    public int getRowCount()
    {
        // The row count is fixed when setKeylist sizes the selection array from the keylist's row
        // count at that moment.
        return mySel.length;
    } // KeylistChoiceModel.getRowCount()

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Writes to KEY or VALUE are ignored, so the keylist data cannot be changed through this
        // model.
        if (columnIndex == SEL)
        {
            mySel[rowIndex] = value;
        }
    } // KeylistChoiceModel.setValueAt()

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
            case SEL:
                return true;
        
            default:
                return false;
        }
    } // KeylistChoiceModel.isCellEditable()

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        switch (columnIndex)
        {
            case SEL:
                // Null until a load method or the editor has set the row; storeToString treats
                // null as not selected.
                return mySel[rowIndex];
        
            case KEY:
                // Row indexes are passed through unchanged, so row i here is row i of the keylist
                // model.
                return keylistViewModel.getValueAt(rowIndex, keyIndex);
        
            case VALUE:
                return keylistViewModel.getValueAt(rowIndex, valueIndex);
        
            default:
                return null;
        }
    } // KeylistChoiceModel.getValueAt()

    /**
     * Vectorize data of the string and initialize the underlying data model thereby.
     */
    final void loadFromString(String value, boolean distinct)
    {
        // Distinct mode takes its own parse path, which matches by symbol rather than by key.
        if (distinct)
        {
            loadFromStringDistinct(value);
            return;
        }
        
        // 1. Put vector elements into a vector.
        final List<String> keys = new ArrayList<>();
        if (value != null)
        {
            // A leading quote marks string keys as written by storeToString, e.g. "'ab' or 'cd'";
            // these are read with the parser's string symbols.
            if (value.length() > 0 && value.charAt(0) == '\'')
            {
                final Stream stream = new Stream("");
                stream.parse(value);
                // The loop runs while string symbols follow; after each key the next symbol is
                // either end of input or the separator, which is skipped so that the next string
                // becomes current.
                for (Symbol sym = stream.nextSymbol(); sym.getType() == Symbol.STRING_SYM;)
                {
                    // Drops the first and last characters, the surrounding quotes, so "'ab'"
                    // yields ab.
                    final String key = sym.getValue().substring(1, sym.getValue().length() - 1);
                    keys.add(key);
                    sym = stream.nextSymbol();
                    if (sym.getType() != Symbol.EOF_SYM)
                    {
                        // skip the separator
                        sym = stream.nextSymbol();
                    }
                }
            }
            else
            {
                // Unquoted input is split on whitespace and read as key, separator, key and so on,
                // so "3 or 7" yields the keys 3 and 7.
                final StringTokenizer tokenizer = new StringTokenizer(value);
                if (tokenizer.hasMoreTokens())
                {
                    keys.add(tokenizer.nextToken());
                    while (tokenizer.hasMoreTokens())
                    {
                        tokenizer.nextToken(); // skip ' or '
                        keys.add(tokenizer.nextToken());
                    }
                }
            }
        }

        // 2. Initialize the flags of the symbols of the vector.
        final boolean isDouble = getColumnDesc(KEY) instanceof ColumnDescDouble;
        // size is kept equal to keys.size() as matched entries are removed.
        int size = keys.size();
        for (int row = 0, rows = getRowCount(); row < rows; row++)
        {
            // Find keylist value in vector.
            Object keylistValue = Objects.requireNonNull(getValueAt(row, KEY), "keylist key value must not be null"); 

            // Compare double keys as whole numbers.
            if (isDouble)
            {
                // Double keys are compared through their long value, so 5.0 becomes 5 and matches
                // the token "5" that storeToString writes.
                keylistValue = ((Number) keylistValue).longValue();
            }

            int found = -1;
            for (int k = 0; k < size; k++)
            {
                final String nextValue = keys.get(k);
                // The comparison is textual, against the key's string form.
                if (nextValue.equals(Objects.toString(keylistValue)))
                {
                    found = k;
                    break;
                }
            }
            // Removing the matched entry means each entry selects at most one row, so duplicate
            // keylist keys need duplicate entries to be selected more than once. Rows without an
            // entry are set to false, so no earlier selection survives a load.
            if (found != -1)
            {
                // Mark the row as selected.
                setValueAt(Boolean.TRUE, row, SEL);

                // Remove found symbols from vector.
                keys.remove(found);
                size--;
            }
            else
            {
                // Mark the row as not selected.
                setValueAt(Boolean.FALSE, row, SEL);
            }
        }
    } // KeylistChoiceModel.loadFromString()

    /**
     * Select the first row whose symbol matches the symbol of each given key.
     */
    private void loadFromStringDistinct(String value)
    {
        // Every flag is cleared first, so only rows found for the tokens' symbols end up selected.
        resetAll();
        if (value == null)
        {
            return;
        }
        // Tokens are separated by whitespace, and empty pieces are dropped; the "or" separators
        // are skipped below.
        Iterator<String> splittedValue = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(value).iterator();
        while (splittedValue.hasNext())
        {
            final String token = splittedValue.next();
            if ("or".equals(token))
            {
                continue;
            }
            // Each remaining token must be an integer; any other token, such as a quoted string
            // key, makes Integer.valueOf throw NumberFormatException.
            final Integer key = Integer.valueOf(token);
            // A missing symbol is treated as the empty string, so keys without a symbol still
            // match each other.
            Object symbol = keylist.getValue(key);
            if (symbol == null)
            {
                symbol = "";
            }

            // Only the first row with an equal symbol is selected; e.g. keys 4 and 9 that both map
            // to symbol A select the same single row.
            for (int i = 0, rows = getRowCount(); i < rows; i++)
            {
                // Find distinct value for key and compare it to value.
                final Object keyValue = getValueAt(i, KEY);
                Object symValue = keylist.getValue(keyValue);
                if (symValue == null)
                {
                    symValue = "";
                }

                if (symbol.equals(symValue))
                {
                    setValueAt(Boolean.TRUE, i, SEL);
                    break;
                }
            }
        }
    } // KeylistChoiceModel.loadFromStringDistinct()
    
    /**
     * Reset entire selection vector.
     */
    private void resetAll()
    {
        // Writes false rather than null, so every row has a definite flag.
        for (int i = 0, rows = getRowCount(); i < rows; i++)
        {
            setValueAt(Boolean.FALSE, i, SEL);
        }
    } // KeylistChoiceModel.resetAll()

    /**
     * Re-generate string from current vector.
     */
    final String storeToString()
    {
        final StringBuilder buf = new StringBuilder();
        boolean first = true;
        // Rows are visited in keylist order, so the output follows the keylist order, not the
        // order in which flags were set.
        for (int i = 0, rows = getRowCount(); i < rows; i++)
        {
            final Boolean sel = (Boolean) getValueAt(i, SEL);
            // A null flag counts as unselected.
            if (sel != null && sel)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    // The separator goes before every key except the first, giving "3 or 12" with
                    // no leading or trailing text; with nothing selected the result is the empty
                    // string.
                    buf.append(" or ");
                }
                Object key = getValueAt(i, KEY);
                if (key instanceof Double)
                {
                    // Double keys lose their fraction through intValue, so 12.0 is written as 12.
                    key = ((Double) key).intValue(); // remove post .0
                }
                else
                if (key instanceof String)
                {
                    // String keys are quoted, which sends loadFromString down its quoted parse
                    // path when the string is loaded again.
                    key = "'" + key + "'";
                }
                buf.append(key);
            }
        }
        return buf.toString();
    } // KeylistChoiceModel.storeToString()

    @Override
    public ViewDesc getViewDesc()
    {
        // The view description is built on the first call and reused afterwards; it is given the
        // model's column description array as it stands at that moment.
        if (myViewDesc == null)
        {
            final int detailType = 1;
            myViewDesc = ViewDesc.builder().tabbedPane(false).detailType(detailType)
                    .build();
            
            // Set editability and column description.
            myViewDesc.setEditable(true);
            myViewDesc.cd = myColumnDesc;
        }

        // Return view description.
        return myViewDesc;
    } // KeylistChoiceModel.getViewDesc()
}
