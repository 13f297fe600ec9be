package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;
import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * A editor that gets a text via a large text edit dialog.
 * In select mode the normal text editing is used.
 * This editor uses a line count and a column count for defining the big dialogs size. This parameters may be 
 * supplied via the initParams. The first value, separated by space from the second, is the line count, the second
 * is the column count.
 */
public class LargeTextEditor extends TextEditor
{
	private static final long serialVersionUID = 1L;

	// enclosed dialog
    protected LargeTextDialog textEditDialog;

    // standard values for the enclosed dialogs scrollable text area
    private int myLines = 10;
    private int myColumns = 40;

    /**
     * Initializes this instance itself rather than a new one.
     */
    @Override
    public LargeTextEditor getEditor(ViewContext ctx, String params)
    {
        return Editors.initalizeEditor(ctx, this, params);
    }

    @Override
    public void parseParams(String params)
    {
        // "15 60" gives 15 lines and 60 columns. A single token sets only the lines, and null
        // keeps the 10 by 40 defaults. A non-numeric token throws NumberFormatException.
        if (params != null)
        {
            final StringTokenizer tokenizer = new StringTokenizer(params);

            if (tokenizer.hasMoreTokens())
            {
                // parse and set the first token
                myLines = Integer.parseInt(tokenizer.nextToken());
            }
            if (tokenizer.hasMoreTokens())
            {
                // parse and set the second token
                myColumns = Integer.parseInt(tokenizer.nextToken());
            }
        }
    }

    @Override
    public boolean editOnClick(boolean selectMode)
    {
        // Outside select mode a single click always opens the dialog.
        return !selectMode || super.editOnClick(selectMode);
    }

    @Override
    public boolean supportEditNext()
    {
        return false;
    }

    @Override
    protected void updateValue()
    {
        if (isSelectMode)
        {
            super.updateValue();
        }
        else
        {
            myValue = textEditDialog.getText();
            // Empty text is stored as null, as in getNewValue, so both methods agree.
            if (((String) myValue).isEmpty())
            {
                myValue = null;
            }

            removeListeners();
        }
    }

    @Override
    protected Object getNewValue()
    {
        Object newValue;
        if (isSelectMode)
        {
            newValue = super.getNewValue();
        }
        else
        {
            newValue = textEditDialog.getText();
            if (((String) newValue).isEmpty())
            {
                newValue = null;
            }
        }
        return newValue;
    }

    @Override
    public void startCellEditing()
    {
        // Set in both modes.
        largeText = true;

        if (isSelectMode)
        {
            super.startCellEditing();
        }
        else
        {
            // create and initialize the dialog
            textEditDialog = new LargeTextDialog(myLines, myColumns);
            // Called after the dialog exists so that overrides can work on textEditDialog.
            setHeader();
            textEditDialog.setText(Objects.toString(myValue, ""));

            // center on the cells view panel, which holds this editor
            if (myModel instanceof ViewModel)
            {
                final Object parent = ((ViewModel) myModel).getViewPanel();
                if (parent instanceof ViewPanel)
                {
                    final Component comp = ((ViewPanel) parent).getComponent();
                    Utilities.centerDialogToReference(textEditDialog, comp);
                }
            }

            // show the dialog again until editing can be stopped
            textEditDialog.setVisible(true);
            boolean added = false;
            // The dialog is shown again until stopCellEditing accepts the text.
            while (!stopCellEditing())
            {
                // The listener is added only once, so repeated showings do not stack listeners.
                if (!added)
                {
                    added = true;

                    // set focus (more precisely: the caret into the large text area) when shown again
                    textEditDialog.addWindowListener(new WindowAdapter()
                    {
                        @Override
                        public void windowActivated(WindowEvent we)
                        {
                            textEditDialog.setFocus();
                        }
                    });
                }
                textEditDialog.setVisible(true);
            }
            // Disposed only after the value has been accepted.
            textEditDialog.dispose();

            // return focus to table
            if (textField != null)
            {
                textField.requestFocus();
            }
        }
    }

    protected void setHeader()
    {
        // override to add a header
    }
} // LargeTextEditor()
