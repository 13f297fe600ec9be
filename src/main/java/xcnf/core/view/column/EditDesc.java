package xcnf.core.view.column;

import java.awt.Color;
import java.text.ParseException;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingConstants;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IValueParser;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.ConfigTypeIEditorFactory;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.LexException;
import xcnf.core.util.XColourUtils;
import xcnf.core.view.SqlSave;
import xcnf.core.view.column.checker.LegacyChoiceValueChecker;
import xcnf.core.view.column.checker.LegacyEditChecker;
import xcnf.core.view.column.checker.LegacyNotNullChecker;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactory;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.column.style.Styler;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.Selector;

/**
 * Base view column description.
 */
public abstract class EditDesc extends SqlSave implements Selector, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Bits 6 to 8 of align, 7 << 6 = 448. For example, align 133 & 448 = 128, which maps to RIGHT.
     */
    public static final int MASK_ALIGN	    = 7 << 6;

    private ViewContext context;

    public static enum Editable {
        VIEW_ONLY, ON_INSERT, EDITABLE;
    };

    private Optional<Styler> styler = Optional.empty();

    transient LegacyEditChecker editChecker;
    transient LegacyNotNullChecker notNullChecker;
    transient LegacyValueChecker valueChecker;

    protected transient int myPdf;

    public String viewName;
    public int columnIndex;
    public String columnName;

    public String columnLabel;
    public String maskLabel;
    public String dbColumn;
    private String columnExpression;
    public Integer dataSize;
    public Integer dataPrecision;
    public Integer dataScale;
    boolean notNull;
    boolean usrNotNull;
    public boolean selectEnabled;
    public String initSelect;
    public String editorType;
    public String editorParams;
    public int maskColourNr;
    public int tableColourNr;
    public int align;
    public transient int alignment = SwingConstants.LEFT;
    public transient boolean selectNegated;
    public transient String modifier;
    public boolean selectable;
    public int editable; /** @see Editable */
    protected boolean meditable;
    public int writeable;
    protected transient Editor<?> editor;

    private transient CellRenderer cellRenderer;

    private transient ViewModel viewModel;

    public Object selectValue;  // in select mode not same as value

    public final void setViewContext(ViewContext ctx) {
        this.context = ctx;
    }

    /**
     * Returns the ViewContext in which this EditDesc is used. If no context has been set, the
     * default ViewContext is returned.
     *
     * @return The ViewContext
     */
    public final ViewContext getViewContext() {
        return context == null ? Global.getViewContext() : context;
    }

    /**
     * Returns the column expression related to this EditDesc.
     *
     * @return Column expression.
     */
    public final String getColumnExpression() {
        return columnExpression;
    }

    final void setColumnExpression(String columnExpression) {
        this.columnExpression = columnExpression;
    }

    public final Optional<Integer> getDataSize() {
        return Optional.ofNullable(dataSize);
    }

    public final void setDataSize(Integer dataSize) {
        this.dataSize = dataSize;
    }

    public final  Optional<Integer> getDataPrecision() {
        return Optional.ofNullable(dataPrecision);
    }

    public final void setDataPrecision(Integer dataPrecision) {
        this.dataPrecision = dataPrecision;
    }

    public final Optional<Integer> getDataScale() {
        return Optional.ofNullable(dataScale);
    }

    public final void setDataScale(Integer dataScale) {
        this.dataScale = dataScale;
    }

    /**
     * Returns whether a value has to be defined for this column.
     * @return true, if a value is necessary.
     */
    public final boolean isNotNull() {
        return notNull;
    }

    /**
     * @deprecated only for legacy views - use {@link #isNotNull(IDataModel, int)}
     *  @param notNull the notNull to set
     */
    @Deprecated(forRemoval = false)
    public final void setNotNull(boolean notNull) {
        this.notNull = notNull;
    }

    public final boolean isUsrNotNull() {
        return this.usrNotNull;
    }


    protected final void setStyler(Styler styler) {
        this.styler = Optional.ofNullable(styler);
    }

    public final boolean isMeditable() {
        return meditable;
    }

    public final void setMeditable(boolean meditable) {
        this.meditable = meditable;
    }

    /**
     * Returns the first match, or -1 if none. Every entry must have a non-null columnName.
     */
    public static int getIndexByName(EditDesc[] descArray, String name) {
        for (int i = 0; i < descArray.length; i++)
            if (descArray[i].columnName.equals(name))
                return i;
        return -1;
    }

    public Object checkValue(Object value) throws Exception {
        return value;
    }

    /**
     * Parses a value. Will ask its renderer if the renderer is instanceof {@link IValueParser}.
     *
     * @param value The value to parse.
     * @param parser The data model
     * @param row The row index
     * @param column The column index
     * @return The parsed value.
     */
    public Object checkValue(Object value, IDataModel parser, int row, int column) throws Exception {
        // If the renderer is also a parser, it does the job.
        if (getCellRenderer() instanceof IValueParser)
            return ((IValueParser)getCellRenderer()).parseValue(value, parser, row, column);
        return value;
    }

    /**
     * Provides a SQL fragment to be executed in the context of the current select value. Note: This is no real parsing or
     * lexing as the expression might not be finished but depends on the value.
     * @return A partial SQL expression
     * @throws LexException If for some reason the SQL can not be generated.
     */
    protected abstract String getSql() throws LexException;

    /**
     * Checks the value by generating the SQL with it as the select value.
     * @param value The value to check
     * @throws LexException If parsing failed.
     */
    public Object checkSelectValue(Object value) throws LexException {
        // A null value is returned unchecked.
        if (value == null)
            return null;
        // getSql() reads selectValue, so the candidate is swapped in temporarily. The finally
        // block restores the old value even when lexing throws.
        Object save = selectValue;
        selectValue = value;
        try {
            getSql(); // get the column expression and test if lexer is willing to parse it with the selectValue.
        } finally {
            selectValue = save;
        }
        return value;
    }

    public Object parseValue(Object val) throws ParseException {
        return val;
    }

    public Object parseSelectValue(Object val) {
        return val;
    }

    public abstract Class<?> getColumnClass();

    public final String getColumnName() {
        return columnName;
    }

    public final void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public final void setRenderer(CellRenderer r) {
        setCellRenderer(r);
    }

    public Editor<?> getEditor() {
        // The editor is created once and cached. clone() clears the cache.
        if (editor == null) {
            final EditorFactoryLegacy<?, ?> editorFactory = createEditorFactory();
            // No factory from editorParams or editorType, so the subclass default is used.
            if (editorFactory == null)
                editor = newEditor();
            else {
                // Using the EditDesc to setup the editor has higher priority
                editor = editorFactory instanceof EditorFactory
                        ? ((EditorFactory<?, ?>)editorFactory).getEditor(getViewContext(), this)
                                : editorFactory.getEditor(getViewContext(), editorParams);
            }
        }
        return editor;
    }

    /**
     * Not cached: each call builds a new select editor. Unlike getEditor(), a null editorType
     * skips the factory lookup entirely, even if editorParams is set.
     */
    public Editor<? extends IMaskField> getSelectEditor() {
        if (editorType == null)
            return newSelectEditor();
        EditorFactoryLegacy<?, ?> editorFactory = createEditorFactory();
        if (editorFactory == null)
            return newSelectEditor();
        return editorFactory instanceof EditorFactory
                ? ((EditorFactory<?, ?>)editorFactory).getSelectEditor(getViewContext(), this)
                        : editorFactory.getSelectEditor(getViewContext(), editorParams);
    }

    protected EditorFactoryLegacy<?, ?>  createEditorFactory() {
        try {
            EditorFactoryLegacy<?, ?> factory = ConfigTypeIEditorFactory.initFrom(getViewContext(), editorParams);
            // A factory configured through editorParams takes precedence over one named by
            // editorType.
            return factory != null ? factory : tryToCreateEditorFactory();
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            // Reflection failures surface unchecked as IllegalArgumentException.
            throw new IllegalArgumentException(exc);
        }
    }

    private EditorFactoryLegacy<?, ?> tryToCreateEditorFactory() throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // A null or empty editorType means no factory.
        return editorType == null || editorType.isEmpty() ? null : ViewContexts.newInstanceOf(getViewContext(), editorType, EditorFactoryLegacy.class);
    }

    /**
     * Called when no editor factory is available for this column.
     * Subclasses can override this method to provide default data editor.
     */
    protected Editor<? extends IMaskField> newEditor() {
        return Editors.createBasicTextEditor(getViewContext(), null);
    }

    /**
     * Called when no editor has been specified by the {@link EditDesc#editorType} field for a select editor.
     * Subclasses can override this method to provide default select editor.
     */
    protected Editor<? extends IMaskField> newSelectEditor() {
        return Editors.createBasicTextEditor(getViewContext(), null);
    }

    public IMaskField createDataField() {
        return getEditor().newDataField(myPdf);
    }

    @Override
    public IMaskField createSelectField() {
        // The select field is always a plain EditField, whatever editor the column uses.
        EditField selectField;
        selectField = new EditField();
        selectField.setMultipleEdit(true);
        selectField.setSelectMode(true);
        return selectField;
    }

    @Override
    public Object getSelectValue() {
        return selectValue;
    }

    @Override
    public void setSelectValue(Object value) {
        selectValue = value;
    }

    @Override
    public boolean isEnabled() {
        return selectEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        selectEnabled = enabled;
    }

    @Override
    public String getModifier() {
        return modifier;
    }

    @Override
    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    @Override
    public boolean isNegated() {
        return selectNegated;
    }

    @Override
    public void setNegated(boolean negated) {
        selectNegated = negated;
    }

    public String getRenderedValue(IDataModel model, int row, Object value) {
        CellRenderer renderer = getRenderer();
        // Without a renderer, null renders as empty text.
        return renderer != null ? renderer.getText(model, value, row, columnIndex) : Objects.toString(value, "");
    }

    public boolean ignoreEnter() {
        return false;
    }

    @Override
    public CellRenderer getRenderer() {
        return getCellRenderer();
    }

    /**
     * @return true, if a user defined value is necessary
     */
    public final boolean isNotNull(IDataModel model, int row) {
        // Either static flag forces true. Otherwise the checker, if set, decides per row.
        return notNull || usrNotNull || (notNullChecker != null && notNullChecker.isNotNull(getViewContext(), model, row, columnIndex));
    }

    /**
     * Returns whether the user can use the editor for the given row.
     * Asks the edit checker if one is set, otherwise returns the configured value.
     * @param model model, which contains value
     * @param row index of row
     * @return the editability of the cell
     */
    public int getEditable(IDataModel model, int row) {
        return editChecker != null ? editChecker.getEditable(getViewContext(), model, row, columnIndex) : editable;
    }

    public Object checkValue(Object value, IDataModel model, int row) throws Exception {
        return valueChecker != null ? valueChecker.checkValue(getViewContext(), value, model, row, columnIndex) : value;
    }

    public int maskAlignToSwing() {
        return maskAlignToSwing(align);
    }

    /**
     * 64 is 1 << 6 and 128 is 2 << 6. Any other value of the masked bits, including 0, gives LEFT.
     */
    private static int maskAlignToSwing(int maskAlign) {
        switch (maskAlign & EditDesc.MASK_ALIGN) {
        case 64:
            return SwingConstants.CENTER;
        case 128:
            return SwingConstants.RIGHT;
        default:
            return SwingConstants.LEFT;
        }
    }

    public final int getPdf() {
        return myPdf;
    }

    public final void setPdf(int pdf) {
        myPdf = pdf;
    }

    public Color getTableColor(int rowIndex) {
        Color color;
        // A styler, if set, overrides the colour numbers. A colour number of 0 means no colour is
        // configured.
        if (styler.isPresent())
            color = styler.get().styleOf(getViewModel(), rowIndex).getTableBackgroundColor();
        else
            color = tableColourNr != 0 ? XColourUtils.getColor(tableColourNr) : XcnfRenderer.NONE_COLOR;

        return color;
    }

    public Color getMaskColor(int rowIndex) {
        Color color;
        if (styler.isPresent())
            color = styler.get().styleOf(getViewModel(), rowIndex).getBackgroundColor();
        else
            color = maskColourNr != 0 ? XColourUtils.getColor(maskColourNr) : getMaskColorByEditability(rowIndex);

        return color;
    }

    private Color getMaskColorByEditability(int rowIndex) {
        // Reads the viewModel field directly, so setViewModel must have been called before the
        // first use.
        return viewModel.isCellEditable(rowIndex, columnIndex) ? XCNFSettings.getInstance().getEnabledColor() : XCNFSettings.getInstance().getReadonlyBackgroundColor();
    }

    public Optional<Color> getForegroundColor(int rowIndex) {
        if (styler.isPresent())
            return styler.get().styleOf(getViewModel(), rowIndex).getForegroundColor();

        return Optional.empty();
    }

    public final LegacyValueChecker getValueChecker() {
        return valueChecker;
    }

    /**
     * @param valueChecker the valueChecker to set
     */
    public final void setValueChecker(LegacyValueChecker valueChecker) {
        this.valueChecker = valueChecker;
    }

    public void setLastValue(Object value) {
        // Ignored unless the value checker is a choice checker.
        if (valueChecker instanceof LegacyChoiceValueChecker)
            ((LegacyChoiceValueChecker)valueChecker).setLastValue(value);
    }

    public final ViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public final CellRenderer getCellRenderer() {
        return cellRenderer;
    }

    public final void setCellRenderer(CellRenderer renderer) {
        this.cellRenderer = renderer;
    }

    public final void setEditor(Editor editor) {
        this.editor = editor;
    }


    public final boolean isWriteable() {
        // Any non-zero value counts as writeable.
        return writeable != 0;
    }

    @Override
    protected Object clone() {
        try {
            // A shallow copy: renderer, checkers, styler and view model are shared with the
            // original.
            EditDesc clone = (EditDesc) super.clone();
            // The clone builds its own editor lazily and does not share the cached one.
            clone.editor = null;
            return clone;
        } catch (CloneNotSupportedException dead) {
            throw new IllegalStateException(dead); // should never happen
        }
    }
}
