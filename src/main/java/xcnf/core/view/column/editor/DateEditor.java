/*
 * A text editor for date cells that passes dates through a Conversion on the way between the model
 * and the editor. getTextToEdit converts the model date and formats it through the column's
 * ColumnDescDate. updateValue parses the edited text and reconverts it, so the model gets
 * unconverted dates. In select mode, parsing and conversion are skipped and the raw text is kept.
 * showErr formats the old value the same way for the error dialog.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.value.Conversion;

/**
 * Text-Editor für Datumsfelder. Umrechungsoperationen werden über ein Umwandlungsobjekt formuliert.
 */
public final class DateEditor extends AbstractBasicTextEditor<EditField> implements Converter<Date> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(DateEditor.class);

    /**
     * A null conversion becomes the identity conversion, so the public constructor edits dates
     * unchanged.
     */
    private final transient Conversion<Date> dateConversion;


    public DateEditor() {
        this(null);
    }

    DateEditor(final Conversion<Date> dateConversion) {
        this.dateConversion = Objects.requireNonNullElseGet(dateConversion, Conversion::identity);
    }

    @Override
    public final void parseParams(String params) {
        // Dieser Editor sieht keine Parameter vor
    }

    @Override
    protected void updateValue() {
        if (isSelectMode) {
            myValue = textField.getText();
        } else {
            try {
                // This parses whatever myValue holds at this point, then reconverts the result. On
                // a parse failure the error is logged and myValue becomes null.
                myValue = convertEditedValue((Date) getEditDesc().parseValue(myValue));
            } catch (ParseException masked) {
                Loggers.logMaskedThrowable(logger, masked);
                myValue = null;
            }
        }
    }

    @Override
    protected String getTextToEdit() {
        final EditDesc editDesc = myModel.getEditDesc(myColumn);
        if (!(editDesc instanceof ColumnDescDate)) {
            // Editing needs a ColumnDescDate, because that is where the formatting comes from; any
            // other description fails at once.
            throw new IllegalStateException();
        }
        return ((ColumnDescDate) editDesc).valueForEdit(convertValueToEdit((Date) myModel.getValueAt(myRow, myColumn)));
    }

    @Override
    public int showErr(String errMsg, Component component) {
        final EditDesc editDesc = myModel.getEditDesc(myColumn);
        final Object oldValue;
        // Unlike getTextToEdit, showErr falls back to the raw model value for other descriptions
        // instead of throwing.
        if (editDesc instanceof ColumnDescDate) {
            final ColumnDescDate columnDesc = (ColumnDescDate) editDesc;
            oldValue = columnDesc.valueForEdit(convertValueToEdit((Date) myModel.getValueAt(myRow, myColumn)));
        } else {
            oldValue = myModel.getValueAt(myRow, myColumn);
        }

        return Editors.showErr(errMsg, component, isTableModus, myTable, myRow, myColumn, oldValue, getNewValue(), largeText);
    }

    @Override
    public Date convertValueToEdit(Date date) {
        return dateConversion.convert(date);
    }

    @Override
    public Date convertEditedValue(Date date) {
        return dateConversion.reconvert(date);
    }

}
