/*
 * Adapts the list filter to multiple choice columns, whose numeric keys are parsed as long values.
 * parseParams reads the same plain and brace rule shapes as ListFilter, has no separate '{i' case,
 * takes the keylist from the ColumnDescMultipleChoice and reports editor failures through
 * Global.err instead of throwing. Its setModel is a separate three-argument method that registers
 * its own selector, shows a LovField in the toggle and falls back to a MultipleChoiceEditor. As in
 * ListFilter, parseParams must run before setModel, and setModel before initValue.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.SingleValueModel;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.DynamicKeylistEditor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.LovField;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.column.editor.MultipleChoiceEditor;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctListSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * filter component for multiple choice columns
 */
public final class MChoiceFilter extends ListFilter
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(MChoiceFilter.class);

    /**
     * True for ColumnDescMultipleChoiceLong columns; decides whether numeric values may use the
     * full long range or only the int range.
     */
    private boolean isLong;

    public MChoiceFilter(String label)
    {
        super(label);
    }

    @Override
	protected void parseParams(List<?> params, ViewModel model, int columnIndex)
	{
        String value = null;
        myEnabled = false;
        AbstractColumnDesc columnDesc = model.getColumnDesc(columnIndex);
        // Set before any parsing, since the numeric conversion below and in initValue depends on
        // it.
        this.isLong=columnDesc instanceof ColumnDescMultipleChoiceLong;

        // An empty rule needs a ColumnDescMultipleChoice column, because the keylist is read
        // through a cast.
        if (params.isEmpty()) {
            // no rule -> set keylist, no value
            myKeylist = ((ColumnDescMultipleChoice) columnDesc).getKeylist();
            myEditor = columnDesc.getEditor();
        } else if ("{".equals(params.get(0))) {
            String className = (String) params.get(1);

            // Joined as in ListFilter: tokens from index 2 to the next-to-last, separated by
            // spaces.
            StringBuilder editorParams = new StringBuilder((String) params.get(2));
            int size = params.size();
            for (int i = 3; i < size - 1; i++) {
                editorParams.append(' ').append((String) params.get(i));
            }

            try {

                makeEditor(className, editorParams.toString(), model, columnIndex);
            } catch (IllegalAccessException | InstantiationException | ClassNotFoundException | IOException exc) {
                // The failure is reported and parsing goes on, leaving myEditor as it was.
                Global.err(model.getViewContext(), CREATE_EDITOR_FAILED + className, exc);
            }
        } else {
            int size = params.size();
            String className = (String) params.get(0);
            String editorParams = (String) params.get(1);
            // Three or more tokens are class, params, value and an optional flag; the editor is
            // built here and in the two-token case without a flag.
            if (size > 2) {
                value = (String) params.get(2);
                if (size > 3 && ((String) params.get(3)).charAt(0) == '1') {
                    myEnabled = true;
                }
                try {
                    makeEditor(className, editorParams, model, columnIndex);
                } catch (IllegalAccessException | InstantiationException | ClassNotFoundException | IOException exc) {
                    Global.err(model.getViewContext(), CREATE_EDITOR_FAILED + className, exc);
                }
            } else if (size == 2) {
                // Two tokens form a short rule when the second starts with '1' or '0'; for example
                // ["4", "1"] gives value 4, enabled. Otherwise they are class and params, with no
                // value.
                if (editorParams.charAt(0) == '1' || editorParams.charAt(0) == '0') {
                    // enabled or not
                    // short rule without editor
                    value = className;
                    if (editorParams.charAt(0) == '1') {
                        myEnabled = true;
                    }
                    myKeylist = ((ColumnDescMultipleChoice) columnDesc).getKeylist();
                } else {
                    try {
                        makeEditor(className, editorParams, model, columnIndex);
                    } catch (IllegalAccessException | InstantiationException | ClassNotFoundException | IOException exc) {
                        Global.err(model.getViewContext(), CREATE_EDITOR_FAILED + className, exc);
                    }
                }
            }
        }
        if (value != null) {
            try {
                // Non-long columns parse within int range and then widen, so "5000000000" fails
                // there and falls back to myKeylist.getKey, while a long column parses it as a
                // number.
                myValue = (isLong?Long.parseLong(value):(long)Integer.parseInt(value));
            } catch (NumberFormatException exc) {
                logger.debug("", exc);
                // new key
                myValue = myKeylist.getKey(value);
            }
        } else {
            myValue = null;
        }
        initControl(myEnabled);
    }

    @Override
	protected void makeEditor(String className, String params, ViewModel model, int columnIndex)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException
    {
        // The cast requires a multiple choice column; the factory is then loaded by class name as
        // in ListFilter.
        ColumnDescMultipleChoice columnDesc = (ColumnDescMultipleChoice) model.getColumnDesc(columnIndex);
        // The keylist always comes from the column here, even for a KeylistEditor, unlike
        // ListFilter. It is set first, so it is there even when the editor cannot be made.
        myKeylist = columnDesc.getKeylist();
        EditorFactoryLegacy factory = ViewContexts.newInstanceOf(model.getViewContext(), className, EditorFactoryLegacy.class);
        myEditor = factory.getEditor(model.getViewContext(), params);

        if (myEditor instanceof DynamicKeylistEditor) {
            DynamicKeylistEditor editor = ((DynamicKeylistEditor) myEditor);
            editor.setDataPanel(model.getViewPanel(), columnIndex);
        }
	}

    @Override
	protected int addSelector()
	{
        // Registers this column's selector with a different argument than ListFilter and returns
        // its index.
        return filterModel.addSelector(columnIndex, 8, null);
	}

    @Override
	public void initValue(String initValue)
	{
		// Same steps as ListFilter.initValue, but with the long conversion; singleValueModel and
		// keylistToggle must already exist.
		if (initValue != null) {
			try {
				myValue = (isLong ? Long.parseLong(initValue) : (long) Integer.parseInt(initValue));
			} catch (NumberFormatException exc) {
                logger.debug("", exc);
				// new key
				myValue = myKeylist.getKey(initValue);
			}
			singleValueModel.setValueAt(myValue, 0, 0);
		} else {
			singleValueModel.setValueAt(null, 0, 0);
		}
		keylistToggle.loadValue(0);
		if (hasFilterStatus()) {
			filterModel.enableSelector(selectorIndex, myValue);
		}
	}

    /**
     * Does not call a superclass setModel: it assigns table, filter model, column and selector
     * index itself. It takes no filter params, so ListFilter's keylist-name configuration never
     * applies.
     */
    @Override
    public void setModel(JTable table, FilterModel model, EditDesc editDesc)
    {
        myJTable = table;
        filterModel = model;
        columnIndex = editDesc.columnIndex;

        // The selector has to exist before the enable call below and before a possible
        // distinct-mode replacement.
        selectorIndex = addSelector();
        toggleButton.setEditDesc(editDesc);
        toggleButton.setEnabled(true);

        if (this.myEnabled && selectorIndex != -1) {
            filterModel.enableSelector(selectorIndex, myValue);
        }

        singleValueModel = new SingleValueModel(model.getViewContext());
        singleValueModel.setColumnDesc(model.getColumnDesc(editDesc.columnIndex));
        singleValueModel.setValueAt(myValue, 0, 0);
        // Marks the start value as unmodified, so doSelect reacts only to real changes.
        singleValueModel.confirm();
        singleValueModel.addTableModelListener(event -> doSelect());

        // The value field is a LovField, where ListFilter uses a KeylistField.
        keylistToggle = new ToggleMaskItem(new LovField(0), true);
        keylistToggle.setModel(singleValueModel, 0);

        Editor editor;
        AbstractColumnDesc columnDesc = model.getColumnDesc(editDesc.columnIndex);
        // Distinct mode is detected as in ListFilter: '*' in editor params first, then in type
        // params.
        String distinctParams = null;
        if (columnDesc.editorParams != null) {
            int pos = columnDesc.editorParams.indexOf('*');
            if (pos != -1) {
                // take asterisk version
                distinctParams = columnDesc.editorParams;
            }
        }
        if (distinctParams == null && columnDesc.typeParams != null) {
            int pos = columnDesc.typeParams.indexOf('*');
            if (pos != -1) {
                distinctParams = columnDesc.typeParams;
            }
        }
        ViewContext ctx = model.getViewContext();

        // alternative editor for enabling a combo or check box (from FilterDesc)
        editor = model.getColumnDesc(editDesc.columnIndex).getEditor();
        // Any column KeylistEditor is replaced here, without the column type check ListFilter
        // applies.
        if (editor instanceof KeylistEditor) {
            String params = distinctParams != null ? distinctParams : editDesc.editorParams;
            editor = new KeylistEditor().getEditor(ctx, params, true);
        } else if (editor instanceof LovEditor) {
            // lov editor definition replaced by a keylist editor (first word of the lov params)
            String params = distinctParams != null ? distinctParams : columnDesc.typeParams;
            // Only the first word is kept, e.g. "ABC DEF" becomes "ABC"; params without a blank
            // stay whole.
            int blank = params.indexOf(' ');
            if (blank != -1) {
                params = params.substring(0, blank);
            }
            editor = new KeylistEditor().getEditor(ctx, params, true);
        }

        // Only a rule-supplied DynamicKeylistEditor takes precedence; the rest of the order
        // matches ListFilter.
        if (myEditor instanceof DynamicKeylistEditor) {
            // XML supplied editor overrides fitting editor from the FilterDesc
            keylistToggle.setEditor(myEditor);
        } else {
            if (editor instanceof KeylistEditor && distinctParams == null) {
                keylistToggle.setEditor(editor);
            } else {
                if (myEditor == null) {
                    if (distinctParams != null) {
                        myEditor = new KeylistEditor().getEditor(ctx, distinctParams, true);
                        ((KeylistEditor) myEditor).setDistinctModusOn();
                        myKeylist = ((KeylistEditor) myEditor).getKeylist();
                        // replace old filter with distinct list selector
                        AbstractSelector sel = new DistinctListSelector(myKeylist);
                        // In distinct mode the selector added above is swapped for a
                        // DistinctListSelector at the same index.
                        filterModel.replaceSelector(selectorIndex, sel);
                    } else if (editor instanceof LovEditor) {
                        myEditor = new KeylistEditor().getEditor(ctx, columnDesc.typeParams);
                    } else if (editor instanceof TreeEditor) {
                        myEditor = new TreeEditor().getEditor(ctx, columnDesc.editorParams);
                    } else {
                        // For other column editors the fallback is a MultipleChoiceEditor built
                        // from the column's editor params.
                        myEditor = new MultipleChoiceEditor().getEditor(ctx, columnDesc.editorParams);
                    }
                }
                keylistToggle.setEditor(myEditor);
            }
        }
        keylistToggle.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        keylistToggle.loadValue(0);
        // The toggle starts in the state given by the parsed flag.
        keylistToggle.setMode(this.myEnabled, false, null);
        // take button from ToggleMaskItem
        toggleButton = keylistToggle.getToggle();
        // The ToggleMaskItem's button replaces toggleButton and runs toggleAction; unlike
        // ListFilter, no label text is copied onto it.
        toggleButton.addActionListener(event -> toggleAction());

        // Label and field take the west and center areas, as in ListFilter.
        add(keylistToggle.getLabel(), BorderLayout.WEST);
        add(keylistToggle.getField(), BorderLayout.CENTER);
    }
}
