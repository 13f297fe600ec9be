package xcnf.core.view.column.editor;

import java.util.NoSuchElementException;

import javax.swing.JComponent;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.panel.ViewPanel;

public final class KeylistChoiceEditor extends BasicTextEditor
{
    private static final long serialVersionUID = 1L;

    /**
     * The component which is enclosed by the editor dialog.
     */
    private final JComponent myAnchor;

    /**
     * Whether to filter only distinct values.
     */
    private final boolean myDistinct;

    /**
     * The selection dialog.
     */
    private KeylistChoiceDialog myDialog;

    /**
     * The name of the related keylist.
     */
    private String myKeylistName;

    /**
     * View panel of dialog.
     */
    private ViewPanel myViewPanel;

    /**
     * Whether to deliver the selection as text enclosed in line breaks.
     */
    private final boolean myDeliverText;

    /**
     * Constructor.
     */
    public KeylistChoiceEditor(ViewContext ctx, JComponent comp, boolean distinct)
    {
        this(ctx, comp, distinct, false);
    } // KeylistChoiceEditor.KeylistChoiceEditor()

    /**
     * Constructor.
     */
    public KeylistChoiceEditor(ViewContext ctx, JComponent comp, boolean distinct, boolean deliverText)
    {
        myAnchor = comp;
        myDeliverText = deliverText;
        myDistinct = distinct;

        setViewContext(ctx);
    } // KeylistChoiceEditor.KeylistChoiceEditor()

    /**
     * Parse parameters.
     */
    @Override
    public void parseParams(String params)
    {
        // The whole parameter string is the keylist name.
        myKeylistName = params;
    } // KeylistChoiceEditor.parseParams()

    /**
     * Edit on single click?
     */
    @Override
    public boolean editOnClick(boolean selectMode)
    {
        return true;
    } // KeylistChoiceEditor.editOnClick()

    /**
     * May switching to next cell already being edited (by commiting changes of current cell) be supported?
     */
    @Override
    public boolean supportEditNext()
    {
        return false;
    } // KeylistChoiceEditor.supportEditNext()

    /**
     * Update backed value.
     */
    @Override
    protected void updateValue()
    {
        // With text delivery, myValue already holds the wrapped text set in startCellEditing.
        // Otherwise the selection is read again from the dialog.
        myValue = myDeliverText ? myValue : myDialog.storeToValue();
        removeListeners();
    } // KeylistChoiceEditor.updateValue()

    /**
     * Generate the component which edits the text.
     */
    @Override
    public void startCellEditing()
    {
        try
        {
            boolean start = true;
            // The dialog reopens with the value just chosen for as long as stopCellEditing rejects
            // it. Cancelling ends the loop through cancelCellEditing.
            while (start)
            {
                // Generate and configure dialog.
                final Keylist myKeylist = getViewContext().getInstance(KeylistManager.class).getKeylist(myKeylistName);
                myDialog = new KeylistChoiceDialog(Global.getMainFrame(), myDistinct);
                myDialog.init(getViewContext(), myKeylist, myViewPanel, myAnchor);
                // Kept so the next dialog, whether in this loop or in a later edit, reuses the
                // panel and its model.
                myViewPanel = myDialog.getViewPanel();
                myDialog.loadFromValue(myValue);
                // Push and pop bracket the modal display. setVisible(true) below blocks until OK
                // or cancel hides the dialog.
                EditorControl.push();
                if (myDistinct)
                {
                    myDialog.selectDistinct();
                }

                // Show and dispose of dialog.
                myDialog.setVisible(true);
                myDialog.dispose();
                EditorControl.pop();
                myValue = myDialog.storeToValue();
                myValue = modifyValue(myValue);
    
                // Stop editing on success and rerun editing on failure.
                if (myDialog.isCancelled())
                {
                    cancelCellEditing();
                    start = false;
                }
                else
                {
                    if (stopCellEditing())
                    {
                        start = false;
                    }
                }
                textField.requestFocus();
            }
        }
        catch (final NoSuchElementException exc)
        {
            // The exception is logged and not rethrown.
            Global.err(getViewContext(), "probably can't find keylist " + myKeylistName, exc);
        }
        finally
        {
            // Removes the distinct selector from the shared panel so it is not carried into the
            // next edit. This is skipped when no dialog was created.
            if (myDistinct && myDialog != null)
            {
                myDialog.deselectDistinct();
            }
        }
    } // KeylistChoiceEditor.startCellEditing()

    /**
     * Modify the value to return.
     */
    private Object modifyValue(Object value)
    {
        // Only strings are wrapped, so "3 or 7" becomes "\n3 or 7\n".
        return value instanceof String && myDeliverText ? "\n" + value + "\n" : value;
    } // KeylistChoiceEditor.modifyValue()
}
