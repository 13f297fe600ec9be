/*
 * Mask field backed by a date picker whose UtilDateModel holds the column's Date. It overrides the
 * click handling so that a click on an editable picker starts editing directly. DateLabelFormatter
 * converts between text and Calendar using the configured date format.
 */
package xcnf.core.view.column.field;

import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;

import org.apache.commons.lang3.StringUtils;
import org.jdatepicker.DateModel;
import org.jdatepicker.impl.UtilDateModel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJDatePicker;
import xcnf.core.util.Dates;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.EditorControl;

@SuppressWarnings("javadoc")
public final class DatePickerField extends AbstractMaskField {

    private final UtilDateModel dateModel = new UtilDateModel();
    private final XJDatePicker datePicker = new XJDatePicker((DateModel) dateModel,
        new DateLabelFormatter(XCNFSettings.getDateFormat()));

    @Override
    public boolean isEditable() {
        return datePicker.isEditable();
    }

    @Override
    protected void setEditable(boolean editable) {
        datePicker.setEditable(editable);
    }

    @Override
    public XJDatePicker getComponent() {
        return datePicker;
    }

    @Override
    protected void updateComponent(Object value) {
        // The value is cast to Date: null clears the picker, and a value of another type throws
        // ClassCastException.
        dateModel.setValue((Date) value);
    }

    @Override
    protected void onMousePressed(MouseEvent evt) {
        // Unlike the base class, this skips the Alt+Shift column display and the editor's
        // editOnClick and row checks. Editing is still blocked while locked, or when another edit
        // refuses to stop.
        if (AbstractEditor.locked || !isEditing() && !EditorControl.stopEditing()) {
            return;
        }
        if (!isEditable()) {
            return;
        }
        setEditing(true);
        doEdit();
    }

    public void closeDatePicker() {
        datePicker.hidePopup();
    }

    static final class DateLabelFormatter extends JFormattedTextField.AbstractFormatter {
        private static final long serialVersionUID = 1L;
        private final DateFormat dateFormatter;

        DateLabelFormatter(DateFormat dateFormatter) {
            super();
            this.dateFormatter = dateFormatter;
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // Blank text yields null; other text is parsed with the configured format and wrapped
            // into a Calendar, and text that does not parse throws ParseException.
            return StringUtils.isBlank(text) ? null : Dates.newCalendar((Date) dateFormatter.parseObject(text));
        }

        @Override
        public String valueToString(Object value) {
            // Only Calendar values are formatted; null and other types, including Date, give null.
            return value instanceof Calendar ? dateFormatter.format(((Calendar) value).getTime()) : null;
        }
    }
}
