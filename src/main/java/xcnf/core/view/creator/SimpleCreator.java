/*
 * Inserts a row whose values come from a dialog. parseParams stores the whole parameter string as
 * the dialog view name. getValues builds a satellite for that view, lets initValues preset it and,
 * unless myComplete is set, opens the dialog. The dialog gets this object as view modifier, column
 * modifier and table listener, and a null result aborts. doInsert adds a row and copies each
 * satellite value into the model column of the same name. openAndCreate first checks insert
 * permission and builds a frame; create refuses when the master has several rows selected.
 */
package xcnf.core.view.creator;

import java.awt.Component;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.Functions;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public class SimpleCreator extends DefaultCreator implements ViewDescModifier, ColumnDescModifier, TableModelListener
{
    /**
     * Created per instance from the runtime class, so subclasses log under their own name.
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    protected String myDialogView;
	protected ViewContext context;
    protected ViewPanel myViewPanel;
    /**
     * Index of the row added by the last create call, as returned by doInsert.
     */
    protected int myNewRow;
    /**
     * When true, getValues uses the preset satellite as it is and opens no dialog.
     */
    protected boolean myComplete;
    
	public SimpleCreator() {}

    @Override
	public void parseParams(String params)
    {
    	myDialogView = params;
    }
	@Override
    public void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod)
            throws CreatorException
    {
		// Stored first because checkAllowed and getValues both read the field.
		this.context = context;
		// checkAllowed returns true when inserting is denied, so true means stop here.
		if (checkAllowed(viewName)) {return;}
		myExtern = true;
		// The dialog runs before any frame is built, so a null result ends the call without
		// creating a frame.
		ViewSatellite sat = getValues(Global.getMainFrame()); // open dialog
		if (sat == null) {
			return;
		}
		try {
			final ViewFrame viewFrame = makeFrame(viewName, icon, viewMod, context);
			myViewPanel = viewFrame.getViewPanel();
			doInsert(myViewPanel, sat);
			viewFrame.setVisible(true);
		}
		catch (PropertyVetoException exc) {
			throw new CreatorException(exc);
		}
	}
    protected boolean checkAllowed(String viewName)
    {
        // The result is the negation of the permission, and a warning is shown only on denial.
        boolean result = !ViewContexts.isInsertAllowed(context, viewName);
        if (result) {
            JOptionPane.showMessageDialog(null, "Keine Berechtigung zum Einf\u00fcgen!", "Unerlaubter Zugriff",
            		JOptionPane.WARNING_MESSAGE);
        }
        return result;
    }
    protected ViewSatellite getValues(Component locator)
    {
    	// The satellite is created before the dialog so initValues can preset it; the dialog's
    	// return value replaces it and may be null.
    	ViewSatellite sat = XViewDialogs.createSatellite(
            context, myDialogView);
    	initValues(sat);
    	if (!myComplete) {
    		sat = XViewDialogs.openDialog(context,
                Functions.getWindow(locator),
                locator,
                myDialogView, 
                sat, this, this, this);
    	}
    	return sat;
    }
    /**
     * Empty hook for presetting dialog values before the dialog opens; SimpleLinkCreator fills it
     * from the master row.
     */
    public void initValues(ViewSatellite sat)
    {
    }
	@Override
	public void create(ViewPanel panel)
    {
        logger.debug("Start creator backed create for view panel '{}'.", panel);

        myViewPanel = panel;
        ViewModel viewModel = myViewPanel.getViewModel();
        ViewSatellite master = viewModel.getSatellite();
        // More than one selected master base row blocks the insert with a notice; no master, null
        // indices or a single row go on.
        if (master != null) {
            int[] indizes = master.getBaseRowIndizes();
            if (indizes != null && indizes.length > 1) {
            	NotifyDialog.open(Global.getMainFrame(),
                      "Hinweis!", "Neu bei Mehrfach-Selektion nicht m\u00f6glich");
                return;
            }
        }
        myExtern = false;
        // The context is taken from the panel here because getValues reads the field.
        context = panel.getViewContext();
        ViewSatellite sat = getValues(panel.getComponent()); // open dialog
		if (sat == null) {
			return;
		}
		myNewRow = doInsert(panel, sat);
		return;
    }
    protected int doInsert(ViewPanel panel, ViewSatellite sat)
    {
    	// Satellite column k is matched by name against the model; with satellite columns [A, B]
    	// and the model holding only B at index 3, just B's value is written into column 3 of the
    	// new row.
    	int newRow = panel.doInsert();
    	ViewModel viewModel = panel.getViewModel();
    	AbstractColumnDesc[] cds = sat.getAllColumnDescs();
    	for (int k = 0; k < cds.length; k++) {
    		int mIndex = viewModel.findColumn(cds[k].columnName);
    		if (mIndex != -1) {
    			Object value = sat.getValueAt(k);
    			viewModel.setValueAt(value, newRow, mIndex);
    		}
    	}
    	// After the values are written, the panel's selection is saved, cleared and restored.
    	panel.saveSelection();
    	panel.clearSelection();
    	panel.restoreSelection();
    	return newRow;
    }
	protected boolean setSingleValue(ViewSatellite sat, String column)
	{
		// Works on row 0 of the satellite's master base model.
		return setSingleValue(sat.getMasterBaseModel(), 0, column);
    }
	protected boolean setSingleValue(ViewModel model, int row, String column)
	{
        // Only a column with an LOV editor can be filled; the result is the LOV editor's own
        // answer, and false for any other editor.
        int columnIndex = model.findColumn(column);
        final AbstractColumnDesc colDesc = model.getColumnDesc(columnIndex);
        final Editor editor = colDesc.getEditor();
        if (editor instanceof LovEditor) {
        	LovEditor lovEditor = (LovEditor )editor;
            return lovEditor.setSingleValue(model, row, columnIndex);
        }
        return false;
    }
	//  Interface  ViewDescModifier
	@Override
	public void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc) {
	}

	//  Interface  ColumnDescModifier
	@Override
	public void modifyColumnDescs(String viewName, AbstractColumnDesc[] cds) {
	}

	//  Interface  TableModelListener
	@Override
	public void tableChanged(TableModelEvent event) {
		// leer init (für SimpleLinkCreator)
	}
}
