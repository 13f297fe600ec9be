/*
 * Binds a string column to a keylist. parseParams resolves the keylist, loaded values become
 * keylist keys, and cells are drawn by a renderer bound to that keylist. A '*' in the editor
 * parameters makes createSelectField switch on a distinct mode. In that mode getSql widens each
 * selected key to every key that shares its display value. createSelectField must therefore run
 * before getSql for the mode to apply.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.LexException;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistStringRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.xselectPackage.SelectKlCombo;

public class ColumnDescKeylistString extends ColumnDescString {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ColumnDescKeylistString.class);

    /**
     * Set by parseParams. The renderer, the LOV subclass and getSql all read it, so they need a
     * keylist that was found.
     */
    protected Keylist myKeyList;

    @Override
    public void parseParams() {
        String params = parseClasses();
        String klName = params;
        // Only the text before the first colon, trimmed, names the keylist, so "status : x" gives
        // "status". Without a colon the whole parameter string is used as it is.
        int pos = klName.indexOf(':');
        if (pos != -1) {
            klName = klName.substring(0, pos).trim();
        }
        try {
            myKeyList = getViewContext().getInstance(KeylistManager.class).getKeylist(klName);
        } catch (NoSuchElementException exc) {
            // A missing keylist is reported, and myKeyList keeps its previous value.
            Global.err(getViewContext(), "can't get keylist: " + typeParams, exc);
        }
    }

    @Override
    public Object loadInitialValue(Object value) {
        if (value == null) {
            return null;
        }
        // A value that has a keylist key is returned as that key. Otherwise the value is read as
        // an integer string, so "7" gives 7 and "abc" gives null after a debug log.
        Object key = myKeyList.getKey(value);
        if (key == null) {
            try {
                return Integer.valueOf((String) value);
            } catch (NumberFormatException exc) {
                logger.debug("", exc);
                return null;
            }
        }
        return myKeyList.getKey(value);
    }

    @Override
    public Object getValueForSort(int valueIndex, Object value) {
        // Sorting uses the renderer's sort text once getRenderer has created a renderer, and the
        // raw value before that.
        if (getCellRenderer() != null) {
            return getCellRenderer().getSortText(getViewModel(), value, valueIndex, columnIndex);
        } else {
            return value;
        }
    }

    @Override
    public IMaskField createDataField() {
        return new KeylistField();
    }

    /**
     * Written by createSelectField and read by getSql to choose between the inherited SQL and the
     * widened IN list.
     */
    private boolean isDistinct;

    @Override
    public IMaskField createSelectField() {
        isDistinct = false;
        if (editorParams != null) {
            isDistinct = editorParams.indexOf('*') != -1;
        }
        SelectKlCombo skc = isDistinct
                ? new SelectKlCombo(getViewContext(), false, isDistinct)
                : new SelectKlCombo(getViewContext());
        skc.setMultipleEdit(true);
        return skc;
    }

    public Keylist getKeyList() {
        return myKeyList;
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
    public CellRenderer getRenderer() {
        // The renderer is created on first use, bound to myKeyList, and reused afterwards.
        if (getCellRenderer() == null) {
            setCellRenderer(new KeylistStringRenderer());
            ((KeylistStringRenderer) getCellRenderer()).init(myKeyList);
        }
        return getCellRenderer();
    }

    @Override
    public Editor getSelectEditor() {
        try {
            EditorFactoryLegacy editorFactory = ViewContexts.newInstanceOf(getViewContext(), editorType,
                    EditorFactoryLegacy.class);
            // A factory that implements EditorFactory gets the column itself, while a legacy
            // factory gets only the editorParams string.
            return (editorFactory instanceof EditorFactory)
                    ? ((EditorFactory) editorFactory).getSelectEditor(getViewContext(), this)
                    : editorFactory.getSelectEditor(getViewContext(), editorParams);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            // If the factory class named by editorType cannot be loaded or instantiated, the error
            // is reported and a plain text editor with no parameters is returned.
            Global.err(getViewContext(), "Can't create Editor: " + editorType, exc);
            return Editors.createBasicTextEditor(getViewContext(), null);
        }
    }

    @Override
    protected String getSql() throws LexException {
        if (!isDistinct) {
            return super.getSql();
        }
        // A blank selection adds no condition.
        String selectValueString = selectValue.toString().trim();
        if (selectValueString.isEmpty()) {
            return null;
        }

        int valueIndex = myKeyList.getValueIndex();
        int keyIndex = myKeyList.getKeyIndex();
        ViewModel baseModel = myKeyList.getBaseModel();

        StringBuilder sql = new StringBuilder();
        sql.append(getColumnSQL()).append(" in (");

        StringTokenizer tokenizer = new StringTokenizer(selectValueString);
        boolean first = true;

        // Tokens are split on whitespace and the word "or" is skipped. getValue turns each token
        // into its display symbol, with null counting as "". Every base-model row whose value
        // column equals that symbol adds its key column to the list. Example: rows (1,"A"),
        // (2,"A"), (3,"B") with the selection "1 or 3" give "col in (1,2,3)".
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if ("or".equals(token)) {
                continue;
            }
            Object key = token;
            Object symbol = myKeyList.getValue(key);
            if (symbol == null) {
                symbol = "";
            }
            int rows = baseModel.getRowCount();
            for (int i = 0; i < rows; ++i) {
                Object sym = baseModel.getValueAt(i, valueIndex);
                if (sym == null) {
                    sym = "";
                }
                if (sym.equals(symbol)) {
                    key = baseModel.getValueAt(i, keyIndex);
                    if (first) {
                        first = false;
                    } else {
                        sql.append(',');
                    }
                    sql.append(key);
                }
            }
        }
        // Null is returned when no row matched, so an empty "in ()" is never produced.
        return first
                ? null
                : sql.append(')').toString();
    }
}
