package xcnf.core.view.column.editor;

import java.awt.Component;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Dates;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.field.DatePickerField;

@Published
public final class DatePickerEditor implements EditorFactory<DatePickerField, EditField> {

  private static final Logger logger = LoggerFactory.getLogger(DatePickerEditor.class);

  @Override
  public xcnf.core.view.column.editor.Editor<DatePickerField> getEditor(final ViewContext ctx, final EditDesc editDesc) {
    return new DatePickerEditor.Editor(ctx);
  }

  @Override
  public xcnf.core.view.column.editor.Editor<EditField> getSelectEditor(final ViewContext ctx, final EditDesc editDesc) {
    return new LegacyDateEditor<EditField>().getSelectEditor(ctx, editDesc.editorParams);
  }


  static final class Editor extends AbstractEditor<DatePickerField> {

    private static final long serialVersionUID = 1L;
    /**
     * One listener instance for the editor's whole life, so the one added in initEditorComponent
     * is the one removed in removeListeners.
     */
    private final AbstractBasicTextEditor.KeyPressHandler keyPressHandler;
    /**
     * Assigned only by initEditorComponent; every other method dereferences it, so that method
     * must run first.
     */
    private JFormattedTextField editorComponent;


    Editor(final ViewContext ctx) {
      keyPressHandler = new AbstractBasicTextEditor.KeyPressHandler(this);
      setViewContext(ctx);
    }

    @Override
    public DatePickerField newDataField(final int pdfModifier) {
      final DatePickerField maskField = new DatePickerField();
      maskField.init();
      return maskField;
    }

    @Override
    public void setEditing(final boolean editing) {
      super.setEditing(editing);
      // Leaving edit mode closes the attached field's date picker; the null check covers the
      // standalone case, which has no attached field.
      if (!editing && (getMaskField() != null)) {
        getMaskField().closeDatePicker();
      }
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void initEditorComponent() {
      // With no attached mask field the editor builds its own text field instead of reusing the
      // picker's.
      final boolean initTableCellEditor = getMaskField() == null;
      if (initTableCellEditor) {
        // Only the formatter is taken from a newly created DatePickerField, so parsing and display
        // follow the picker's format.
        editorComponent = new JFormattedTextField(getDatePickerField().getComponent().getJFormattedTextField().getFormatter());
        editorComponent.setBackground(XCNFSettings.getInstance().getEditColor());
        myValue = myModel.getValueAt(myRow, myColumn);
        // The model stores Date but the formatter works on Calendar; any other cell value leaves
        // the field empty.
        editorComponent.setValue(myValue instanceof Date ? Dates.newCalendar((Date) myValue) : null);
      } else {
        editorComponent = getMaskField().getComponent().getJFormattedTextField();
      }
      // Added in both branches and removed again in removeListeners.
      editorComponent.addKeyListener(keyPressHandler);
    }

    private final DatePickerField getDatePickerField() {
      // Builds and initialises a new field on every call; the pdf modifier is passed but
      // newDataField does not use it.
      return newDataField(getEditDesc().getPdf());
    }

    @Override
    protected Component getEditorComponent() {
      return editorComponent;
    }

    @Override
    protected Object getNewValue() {
      final JFormattedTextField formattedTextField = editorComponent;
      try {
        // commitEdit parses the typed text into the field value first, so the returned string
        // reflects what was typed, not the last committed value; a parse failure becomes an
        // IllegalStateException.
        formattedTextField.commitEdit();
        return formattedTextField.getFormatter().valueToString(formattedTextField.getValue());
      } catch (final ParseException exc) {
        throw new IllegalStateException("Parsing of entered date value failed", exc); //$NON-NLS-1$
      }
    }

    @Override
    protected void setNewValue(final Object value) {
      final JFormattedTextField formattedTextField = editorComponent;
      try {
        // Expects a String in the formatter's format; unparsable input is logged and clears the
        // field instead of propagating.
        formattedTextField.setValue(formattedTextField.getFormatter().stringToValue((String) value));
      } catch (final ParseException exc) {
        logger.error("Parsing of new value failed", exc); //$NON-NLS-1$
        formattedTextField.setValue(null);
      }
    }

    @Override
    protected void updateValue() {
      try {
        final Calendar newValue = (Calendar) editorComponent.getFormatter().stringToValue(editorComponent.getText());
        // The parsed Calendar is stored as a Date, and a null parse result stays null.
        myValue = newValue == null ? null : newValue.getTime();
      } catch (final ParseException exc) {
        // myValue is cleared before throwing so a failed parse never leaves the previous date
        // behind.
        myValue = null;
        throw new IllegalStateException("Can not parse entered value", exc); //$NON-NLS-1$
      }
    }

    @Override
    protected void startCellEditing() {
      editorComponent.requestFocusInWindow();
    }

    @Override
    public boolean supportEditNext() {
      // Returning true makes Editors.unsupportedEditor report false for this editor.
      return true;
    }

    @Override
    public void restoreCellEditing() {
    }

    @Override
    protected void removeListeners() {
      editorComponent.removeKeyListener(keyPressHandler);
    }

    @SuppressWarnings("unchecked")
    @Override
    public int showErr(final String errMsg, final Component component) {
      final EditDesc editDesc = myModel.getEditDesc(myColumn);
      final Object oldValue;
      if (editDesc instanceof ColumnDescDate) {
        final ColumnDescDate columnDesc = (ColumnDescDate) editDesc;
        // For date columns the stored value goes through valueForEdit, so a Cancel restores it in
        // edit form rather than raw model form.
        oldValue = columnDesc.valueForEdit(myModel.getValueAt(myRow, myColumn));
      } else {
        oldValue = myModel.getValueAt(myRow, myColumn);
      }
      // largeText is passed as the onlyOk flag, so it decides whether the dialog shows OK alone or
      // OK and Cancel.
      return Editors.showErr(errMsg, component, isTableModus, myTable, myRow, myColumn, oldValue, editorComponent.getText(), largeText);
    }

  }

}
