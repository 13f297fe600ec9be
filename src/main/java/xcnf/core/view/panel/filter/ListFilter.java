/*
 * Provides a table filter panel for keylist-backed columns, where a toggle button switches the
 * filter on and a field picks the key to match. The three-argument parseParams runs first and
 * reads the filter rule tokens into the keylist, an optional rule-supplied editor, the start value
 * and the start flag. setModel must follow, since it registers the selector with the FilterModel,
 * builds the SingleValueModel and ToggleMaskItem and chooses which editor the field shows. After
 * that, field edits reach the filter through doSelect, and doToggle enables or disables the
 * selector; both push myValue into the selector and re-evaluate the FilterModel.
 */
package xcnf.core.view.panel.filter;

import com.google.common.base.Joiner;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.SingleValueModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.Configurables;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.DynamicKeylistEditor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistLov;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.column.editor.MultiKeyEditor;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractDynamicSelector;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctListSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * filter component with keylist
 */
public class ListFilter extends AbstractFilter
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ListFilter.class);

    /**
     * Message prefix; MChoiceFilter appends the class name that could not be turned into an
     * editor.
     */
    protected static final String CREATE_EDITOR_FAILED = "Editor konnte nicht erzeugt werden: ";

    /**
     * Combines toggle button, label and value field; it is created in setModel, so initValue and
     * reset need setModel to have run first.
     */
    protected ToggleMaskItem keylistToggle;

    /**
     * editor for entering or selecting values
     */
    protected Editor<?> myEditor;
    /**
     * optional keylist
     */
    protected Keylist myKeylist;
    /**
     * filter value for matching rows
     */
    protected Object myValue;
    /**
     * value from creation time to restore previous state
     */
    private Object initialValue;
    /**
     * handles the search value for filtering
     */
    protected SingleValueModel singleValueModel;

    public ListFilter(String label)
    {
        super(label);
    }

    /**
     * Returns the flag taken from the rule by parseParams, so it only means something after
     * parsing.
     */
    @Override
    protected boolean isInitiallyEnabled()
    {
        return myEnabled;
    }

    /**
     * Reads the rule tokens in one of four shapes: none, which takes keylist and editor from the
     * column description; a brace form naming an editor factory; the '{i' form, which sets
     * nothing; or a plain form, which is either a short rule 'value flag' or a complete rule
     * 'class params [value [flag]]'. A flag counts as on only when its first character is '1'.
     * Every token read here is cast to String.
     */
    protected void parseParams(List<?> params, ViewModel model, int columnIndex)
    {
        String value = null;
        // Cleared before parsing, so any rule without a '1' flag leaves the filter disabled.
        myEnabled = false;

        if (params.isEmpty()) {
            // no rule -> set keylist, no value
            AbstractColumnDesc mcd = model.getColumnDesc(columnIndex);
            if (mcd instanceof ColumnDescKeylist) {
                ColumnDescKeylist columnDesc = (ColumnDescKeylist) mcd;
                myKeylist = columnDesc.getKeyList();
                // A LOV column gives only its keylist; its editor is not taken as the filter
                // editor.
                if (!(columnDesc instanceof ColumnDescKeylistLov)) {
                    myEditor = columnDesc.getEditor();
                }
            } else if (mcd instanceof ColumnDescKeylistString) {
                myKeylist = ((ColumnDescKeylistString) mcd).getKeyList();
            }
        } else if ("{".equals(params.get(0))) {
            // new style editor definition in filter rule
            String className = (String) params.get(1);

            // Tokens from index 2 up to the next-to-last are joined with single spaces, and the
            // final token is not appended; for example ["{", "C", "a", "b", "x"] gives class C
            // with params "a b".
            StringBuilder editorParams = new StringBuilder((String) params.get(2));
            int size = params.size();
            for (int i = 3; i < size - 1; i++) {
                editorParams.append(' ').append((String) params.get(i));
            }

            try {
                makeEditor(className, editorParams.toString(), model, columnIndex);
            } catch (IllegalAccessException
                    | InstantiationException
                    | ClassNotFoundException
                    | IOException failure) {
                // Editor creation failures abort parsing here as unchecked exceptions, whereas
                // MChoiceFilter only reports them.
                throw new IllegalStateException(failure);
            }
        } else if ("{i".equals(params.get(0))) {
                // {i code}: nothing to parse
        } else {
            // A single plain token matches neither rule and leaves keylist, editor and value
            // unset.
            if (params.size() > 1) {
                int size = params.size();
                String secondParameter = (String) params.get(1);
                // Short rule: exactly two tokens, the second starting with '1' or '0'. For ["7",
                // "1"] the value is "7" and the filter starts enabled; for ["7", "0"] it starts
                // disabled.
                if (size == 2 && (secondParameter.charAt(0) == '1' || secondParameter.charAt(0) == '0')) {
                    // short rule without editor
                    value = (String) params.get(0);
                    if (secondParameter.charAt(0) == '1') {
                        myEnabled = true;
                    }
                    // The short rule needs a ColumnDescKeylist column, since this cast has no type
                    // check.
                    myKeylist = ((ColumnDescKeylist) model.getColumnDesc(columnIndex)).getKeyList();

                } else {
                    // complete rule
                    String className = (String) params.get(0);
                    // Complete rule: for ["C", "p", "3", "1"] the editor comes from factory C with
                    // params "p", the value is 3 and the filter starts enabled; with only two
                    // tokens there is no value.
                    String editorParams = secondParameter;
                    if (size > 2) {
                        value = (String) params.get(2);
                    }
                    if (size > 3 && ((String) params.get(3)).charAt(0) == '1') {
                        myEnabled = true;
                    }
                    try {
                        makeEditor(className, editorParams, model, columnIndex);
                    } catch (IllegalAccessException
                            | InstantiationException
                            | ClassNotFoundException
                            | IOException failure) {
                        throw new IllegalStateException(failure);
                    }
                }
            }
        }

        // A numeric value is used directly as the key; anything else goes through
        // myKeylist.getKey, so the keylist must have been set above. For example "3" gives 3,
        // while "ABC" gives myKeylist.getKey("ABC").
        if (value != null) {
            try {
                myValue = Integer.parseInt(value);
            } catch (NumberFormatException handled) {
                Loggers.logHandledThrowable(logger, handled);
                // new key
                myValue = myKeylist.getKey(value);
            }
        } else {
            myValue = null;
        }
        // Kept so reset can go back to the parsed value; later initValue calls do not change it.
        initialValue = myValue;
        // initControl here only stores the flag; the controls are built later in setModel.
        initControl(myEnabled);
    }

    /**
     * Generates instance of an editor GUI element.
     *
     * @param className class of the editor factory to be instantiated
     * @param params    editor parameters
     */
    protected void makeEditor(String className, String params, ViewModel model, int columnIndex) throws InstantiationException,
            IllegalAccessException, ClassNotFoundException, IOException
    {
        // The factory class is loaded by name through the view context and must be an
        // EditorFactoryLegacy; its editor replaces any editor set earlier.
        EditorFactoryLegacy factory = ViewContexts.newInstanceOf(model.getViewContext(), className, EditorFactoryLegacy.class);
        myEditor = factory.getEditor(model.getViewContext(), params);

        // A keylist editor supplies the keylist later used to resolve non-numeric values.
        if (myEditor instanceof KeylistEditor) {
            myKeylist = ((KeylistEditor<?>) myEditor).getKeylist();
        }
        if (myEditor instanceof DynamicKeylistEditor) {
            DynamicKeylistEditor editor = ((DynamicKeylistEditor) myEditor);
            // Dynamic keylist editors are bound to the view panel and this column index.
            editor.setDataPanel(model.getViewPanel(), columnIndex);
        }
    }

    @Override
    protected int addSelector()
    {
        // Registers a selector for this column and returns the index that later enable, disable
        // and replace calls refer to.
        return filterModel.addSelector(columnIndex, 3, null);
    }

    @Override
    public void initValue(String initValue)
    {
        // Writes to singleValueModel and keylistToggle, so setModel must have run. Numeric strings
        // become Integer keys; other strings go through myKeylist.getKey.
        if (initValue != null) {
            try {
                myValue = Integer.valueOf(initValue);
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
        // The selector is updated only when hasFilterStatus holds; otherwise the value is only
        // shown in the field.
        if (hasFilterStatus()) {
            filterModel.enableSelector(selectorIndex, myValue);
        }
    }

    @Override
    public void setModel(JTable table, FilterModel model, EditDesc editDesc, List<Object> filterParams)
    {
        super.setModel(table, model, editDesc, filterParams);
        // A rule flagged '1' activates the selector with the parsed value right away, unless
        // selectorIndex is -1.
        if (myEnabled && selectorIndex != -1) {
            model.enableSelector(selectorIndex, myValue);
        }

        singleValueModel = new SingleValueModel(model.getViewContext());
        singleValueModel.setColumnDesc(model.getColumnDesc(editDesc.columnIndex));
        singleValueModel.setValueAt(myValue, 0, 0);
        // confirm marks the start value as unmodified, so doSelect ignores events until the field
        // really changes.
        singleValueModel.confirm();
        singleValueModel.addTableModelListener(event -> doSelect());

        // keylist as JComboBox or JCheckBox
        keylistToggle = new ToggleMaskItem(new KeylistField(), true);
        keylistToggle.setModel(singleValueModel, 0);

        AbstractColumnDesc columnDesc = model.getColumnDesc(editDesc.columnIndex);
        // Params containing '*' switch to distinct mode, and editor params are checked before type
        // params; with editorParams null and typeParams "K *", distinctParams is "K *".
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
        Editor<?> editor = model.getColumnDesc(editDesc.columnIndex).getEditor();
        // A column KeylistEditor on a keylist column is replaced by a fresh KeylistEditor. With
        // filter params it is configured from the keylist name followed by ' :' and the params;
        // otherwise it uses the distinct params or the edit params.
        if (editor instanceof KeylistEditor &&
                (columnDesc instanceof ColumnDescKeylist || columnDesc instanceof ColumnDescKeylistString)) {
            if (filterParams != null) {
                String keylistName = columnDesc instanceof ColumnDescKeylist ?
                        ((ColumnDescKeylist) columnDesc).getKeyList().getKeylistName() :
                        ((ColumnDescKeylistString) columnDesc).getKeyList().getKeylistName();

                // For keylist name K and filter params [a, b] the configuration string is "K :a
                // b".
                StringBuilder keylistConfiguration = new StringBuilder().append(keylistName).append(" :");
                Joiner.on(' ').appendTo(keylistConfiguration, filterParams);

                editor = new KeylistEditor().getEditor(ctx, keylistConfiguration.toString(), false);

                // The new editor's dynamic selector is bound to the filter model and the edited
                // column.
                AbstractDynamicSelector dynamicSelector = ((KeylistEditor<?>) editor).getDynamicSelector();
                dynamicSelector.setEditModel(model);
                dynamicSelector.setEditColumn(editDesc.columnIndex);

            } else {
                String params = distinctParams != null ? distinctParams : editDesc.editorParams;
                editor = new KeylistEditor().getEditor(ctx, params, true);
            }
        } else if (editor instanceof LovEditor) {
            // lov editor definition replaced by a keylist editor (editor params copied from lov)
            String params = distinctParams != null ? distinctParams : columnDesc.typeParams;
            editor = new KeylistEditor().getEditor(ctx, params, true);
        }

        // Editor priority: a rule-supplied dynamic or multi-key editor first, then the
        // column-derived keylist editor when not in distinct mode, then myEditor, which is created
        // below if the rule gave none.
        if (myEditor instanceof DynamicKeylistEditor || myEditor instanceof MultiKeyEditor) {
            // XML supplied editor overrides fitting editor from the FilterDesc
            keylistToggle.setEditor(myEditor);
        } else {
            if (editor instanceof KeylistEditor && distinctParams == null) {
                keylistToggle.setEditor(editor);
            } else {
                if (myEditor == null) {
                    // In distinct mode the editor's keylist becomes myKeylist, and the selector
                    // registered earlier is replaced at the same index; this happens only when the
                    // rule supplied no editor.
                    if (distinctParams != null) {
                        myEditor = new KeylistEditor().getEditor(ctx, distinctParams, true);
                        ((KeylistEditor<?>) myEditor).setDistinctModusOn();
                        myKeylist = ((KeylistEditor<?>) myEditor).getKeylist();
                        // replace old filter with distinct list selector
                        AbstractSelector sel = new DistinctListSelector(myKeylist);
                        filterModel.replaceSelector(selectorIndex, sel);
                    } else if (editor instanceof LovEditor) {
                        myEditor = new KeylistEditor().getEditor(ctx, columnDesc.typeParams);
                    } else if (editor instanceof TreeEditor) {
                        myEditor = new TreeEditor().getEditor(ctx, columnDesc.editorParams);
                    } else {
                        myEditor = new KeylistEditor().getEditor(ctx, getParamsForKeylistEditor(columnDesc));
                    }
                }
                keylistToggle.setEditor(myEditor);
            }
        }
        keylistToggle.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        keylistToggle.loadValue(0);
        // The toggle starts selected or not according to the parsed flag.
        keylistToggle.setMode(myEnabled, false, null);

        // The label text is read before toggleButton is replaced by the ToggleMaskItem's own
        // button and is then copied onto it.
        String label = toggleButton.getText();
        // take button from ToggleMaskItem
        toggleButton = keylistToggle.getToggle();
        toggleButton.setText(label);
        toggleButton.addActionListener(event -> toggleAction());

        // Label and field take the west and center areas of the panel's BorderLayout.
        add(keylistToggle.getLabel(), BorderLayout.WEST);
        add(keylistToggle.getField(), BorderLayout.CENTER);
    }

    /**
     * Check if editor parameters should be used or type parameters.
     * @param columnDesc column description to check for parameters
     * @return editor parameters if valid, type parameters if not.
     */
    private static String getParamsForKeylistEditor(AbstractColumnDesc columnDesc)
    {
        // Type params are used when editorParams is a configurable specification or null; for
        // example editorParams null and typeParams "K" gives "K", and editorParams "E" gives "E".
        return Configurables.isConfigurableSpecification(columnDesc.editorParams)
                ? columnDesc.typeParams
                : Objects.requireNonNullElse(columnDesc.editorParams, columnDesc.typeParams);
    }

    /**
     * Runs on every table model event of singleValueModel; the isModified check and the confirm at
     * the end make each change take effect once.
     */
    protected void doSelect()
    {
        if (!singleValueModel.isModified()) {
            // nothing changed since the last confirm
            return;
        }
        myValue = singleValueModel.getValueAt(0, 0);

        // refresh filter
        if (toggleButton.isSelected()) {
            // When the toggle is off, the new value is only kept in myValue and applies once the
            // toggle is selected; the evaluation gets the table's selected model row.
            filterModel.enableSelector(selectorIndex, myValue);
            filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
        }
        singleValueModel.confirm();
    }

    @Override
    protected void initControl(boolean enabled)
    {
        // Only stores the flag; no component changes here.
        myEnabled = enabled;
    }

    @Override
    public void setFocus()
    {
        // doClick flips the button and fires its action listeners, so a focus request switches the
        // filter on or off.
        toggleButton.doClick();
    }

    @Override
    protected int doToggle()
    {
        // The field value is read first, so a key picked while the toggle was off takes effect.
        // Selected enables the selector and evaluates with its index; deselected disables it and
        // evaluates with -1. The result of evaluate is returned.
        myValue = singleValueModel.getValueAt(0, 0);
        if (toggleButton.isSelected()) {
            filterModel.enableSelector(selectorIndex, myValue);
            return filterModel.evaluate(selectorIndex, JTables.selectedModelRowOf(myJTable));
        } else {
            filterModel.disableSelector(selectorIndex);
            return filterModel.evaluate(-1, JTables.selectedModelRowOf(myJTable));
        }
    }

    @Override
    public void reset()
    {
        // After the superclass reset, the field goes back to the value parsed from the rule, not
        // one set later by initValue.
        super.reset();
        singleValueModel.setValueAt(initialValue, 0, 0);
        keylistToggle.loadValue(0);
    }

    @Override
    public void parseParams(List<Object> params)
    {
        // This overload has no model and only leaves the filter disabled; rule parsing is done by
        // the three-argument overload.
        initControl(false);
    }
}
