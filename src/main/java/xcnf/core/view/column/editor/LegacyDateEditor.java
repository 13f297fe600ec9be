/*
 * Text cell editor for date columns. In select mode it keeps the typed text as it is; otherwise it
 * converts the edited value through the column's edit description. When the column description is
 * a date description, both the text offered for editing and the old value shown on error come from
 * its valueForEdit form of the model cell.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.EditDesc;

public class LegacyDateEditor<T extends IMaskField> extends BasicTextEditor<T>
{
	private static final long serialVersionUID = 1L;

	static private final Logger logger = LoggerFactory.getLogger(LegacyDateEditor.class);

    @Override
    public LegacyDateEditor<T> getEditor(ViewContext ctx, String params)
    {
        // Each call builds a new editor instance rather than returning this one.
        return Editors.initalizeEditor(ctx, new LegacyDateEditor<T>(), params);
    }

    @Override
    public void parseParams(String params)
    {
        // nothing
    }

    @Override
    protected void updateValue()
    {
        if (isSelectMode)
        {
            myValue = textField.getText();
        }
        else
        {
            try
            {
                // A value that fails to parse is logged and stored as null; the exception does not
                // propagate.
                myValue = getEditDesc().parseValue(myValue);
            }
            catch (final ParseException thrown)
            {
                Loggers.logMaskedThrowable(logger, thrown);
                myValue = null;
            }
        }
    }

    // enabler method for supporting special rendered values
    @Override
    protected String getTextToEdit()
    {
        final EditDesc editDesc = myModel.getEditDesc(myColumn);
        if (editDesc instanceof ColumnDescDate)
        {
            final ColumnDescDate columnDesc = (ColumnDescDate) editDesc;
            return columnDesc.valueForEdit(myModel.getValueAt(myRow, myColumn));
        }
        // Non-date descriptions fall back to the rendered form of the editor's current value.
        return myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
    }

    @Override
    public int showErr(final String errMsg, final Component component)
    {
        Object oldValue;
        final EditDesc editDesc = myModel.getEditDesc(myColumn);
        if (editDesc instanceof ColumnDescDate)
        {
            final ColumnDescDate columnDesc = (ColumnDescDate) editDesc;
            // The old value is shown in the same edit form as the text the user started from, so
            // the error display compares like with like.
            oldValue = columnDesc.valueForEdit(myModel.getValueAt(myRow, myColumn));
        }
        else
        {
            oldValue = myModel.getValueAt(myRow, myColumn);
        }

        return Editors.showErr(errMsg, component, isTableModus, myTable, myRow, myColumn, oldValue, getNewValue(), largeText);
    }
} // LegacyDateEditor()
