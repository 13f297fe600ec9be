package xcnf.exportPackage;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public class ExpKeyList extends PlainExportRenderer
{
    private final transient Logger logger;

    // private fields ==========================================================
    private String valueColumn;

    /**
     * creates a new ExpKeyList object
     */
    public ExpKeyList() {
        super();
        this.logger = LoggerFactory.getLogger(getClass());
    }

    /**
     * if a parameter is given it is taken as an identifier for that column of the keylist's base model which should be
     * printed. If no parameter is given the data value of the keylist is printed.
     *
     * @see xcnf.exportPackage.renderer.PlainExportRenderer#setConfigurationString(java.lang.String)
     */
    @Override
    public void setConfigurationString(final String configurationString) {
        // Once set, even to an empty string, the base-model column is read instead of the
        // keylist's data value; it is null only before configuration.
        valueColumn = configurationString.trim();
    }

    /**
     * @see xcnf.exportPackage.renderer.PlainExportRenderer#renderString(xcnf.core.view.model.SequentialViewModel, java.lang.Object, int)
     */
    @Override
    public String renderString(final SequentialViewModel model, final Object value, final int column) {
        if (value == null) {
            // null-value is OK!
            return "";
        }
        try {
            final Editor editor = model.getEditDesc(column).getEditor();
            if (!(editor instanceof KeylistEditor)) {
                // Columns without a keylist editor export the plain string form of the value.
                return value.toString();
            }
            final var keylistEditor = (KeylistEditor) editor;
            final Keylist klist = keylistEditor.getKeylist();
            // The value's row in the keylist addresses the configured column of the base model.
            final var row = klist.getRow(value);
            final ViewModel baseModel = klist.getBaseModel();
            final Object name = valueColumn != null
                    ? ViewModels.getValueAt(baseModel, row, valueColumn)
                    : klist.getValue(value);
            // A missing lookup result exports as empty text, never as "null".
            return Objects.toString(name, "");
        } catch (final RuntimeException exc) {
            Loggers.logHandledThrowable(logger, exc);
            // Any lookup failure falls back to the raw value's string form, so one bad cell does
            // not stop the export.
            return value.toString();
        }
    }
}
