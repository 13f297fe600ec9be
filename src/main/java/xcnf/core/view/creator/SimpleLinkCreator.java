/*
 * Inserts rows into a detail view linked to a master and fills in dependent values. On the
 * in-panel path, initValues copies each non-null master key value into the dialog column named
 * like the paired detail column. modifyColumnDescs sets editable to 0 on those same columns. While
 * the dialog runs, update events trigger repeated passes over row 0 that fill empty mask columns
 * through LOV single values. initSingleValues and setDependentValues are empty hooks called after
 * the preset.
 */
package xcnf.core.view.creator;

import javax.swing.event.TableModelEvent;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTableModelEvent;

public class SimpleLinkCreator extends SimpleCreator
{
	public SimpleLinkCreator()
	{
    }
	@Override
	public void initValues(ViewSatellite sat)
	{
		// The extern path has no linked panel or master to copy from.
		if (myExtern) {
			return;
		}
		ViewModel satM = sat.getMasterBaseModel();
		// Listeners are off while presetting so the writes do not reach tableChanged; they are
		// switched back on below on every path past this point.
		satM.setListenersDisabled(true);
        ViewModel viewModel = myViewPanel.getViewModel();
        ViewSatellite master = viewModel.getSatellite();
		// The arrays are pairs: masterIndex {2} with detailIndex {0} copies master column 2 into
		// the satellite column named like detail column 0.
		int[] masterIndex = viewModel.getMasterIndex(); // viewModel = linked View (detail)
		int[] detailIndex = viewModel.getDetailIndex(); // sat = Creator-Dialog View
		if ((masterIndex != null) && (detailIndex != null) && master != null) {
			int length = masterIndex.length;
			for (int i = 0; i < length; i++) {
				Object value = master.getValueAt(masterIndex[i]);
				// Null master values are skipped, leaving the dialog's own value.
				if (value != null) {
					AbstractColumnDesc columnDesc = viewModel.getColumnDesc(detailIndex[i]);
					int satIndex = sat.findColumn(columnDesc.columnName);
					if (satIndex != -1) {
						sat.setValueAt(value, satIndex);
					}
				}
			}
			// The hooks run only when link data and a master exist.
			initSingleValues(sat);
			setDependentValues(sat);
		}
    	satM.setListenersDisabled(false);
	}
	protected void initSingleValues(ViewSatellite sat)
	{
	}
	protected void setDependentValues(ViewSatellite sat)
	{
	}
    /**
     * Ergänzt Spalten, die von den gesetzten Master-Spalten abhängig sind.
     * @param viewModel
     * @param exclColumn wird nicht durch Abhängigkeit ergänzt.
     */
	private void updateDependentValues(ViewModel viewModel, int exclColumn)
	{
		// The listener is detached and events are disabled so the values written by setSingleValue
		// do not re-enter tableChanged.
		viewModel.removeTableModelListener(this);
		viewModel.setListenersDisabled(true);
		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
		// Abhängigkeiten, irgendwo von links nach rechts, solange (Zyklen verhindern)
		for (boolean change = true; change; ) {
			change = false;
	    	for (int k = 0; k < cds.length; k++) {
				// Only row 0 and mask columns (maskPane set) that are still null are tried, never
				// the column whose edit caused the update.
				if (k != exclColumn && cds[k].maskPane != null && viewModel.getValueAt(0, k) == null) {
					if (setSingleValue(viewModel, 0, cds[k].columnName)) {
						// Wenn noch ein null-Wert ergänzt wurde
						if(viewModel.getValueAt(0, k) != null) {
							change = true;
						}
					}
				}
	    	}
		}
    	// The event is fired, the listener reattached and the first row selected only when
    	// setListenersDisabled(false) returns true.
    	if (viewModel.setListenersDisabled(false)) {
    		viewModel.fireEvent();
    		viewModel.addTableModelListener(this);
    		Object parent = viewModel.getViewPanel();
    		if (parent instanceof ViewPanel) {
    			JTables.selectFirstRowOf(((ViewPanel)parent).getJTable());
    		}
    	}
	}
	@Override
    public void modifyColumnDescs(String viewName, AbstractColumnDesc[] cds)
	{
		if (myExtern) {
			return;
		}
        ViewModel viewModel = myViewPanel.getViewModel();
        ViewSatellite master = viewModel.getSatellite();
		int[] masterIndex = viewModel.getMasterIndex(); // viewModel = linked View (detail)
		int[] detailIndex = viewModel.getDetailIndex(); // sat = Creator-Dialog View
		if ((masterIndex != null) && (detailIndex != null) && (master != null)) {
			int length = masterIndex.length;
			for (int i = 0; i < length; i++) {
				Object value = master.getValueAt(masterIndex[i]);
				if (value != null) {
					AbstractColumnDesc columnDesc = viewModel.getColumnDesc(detailIndex[i]);
					int cdIndex = ColumnDescs.findColumnByName(cds, columnDesc.columnName);
					if (cdIndex != -1) {
						// Sets editable to 0 on each dialog column that receives a non-null master
						// value.
						cds[cdIndex].editable = 0;
					}
				}
			}
		}
	}
	// Interface  TableModelListener (Überschreibt Überladung SimpleCreator)
	@Override
	public void tableChanged(TableModelEvent event) {
		// Only ViewTableModelEvent updates lead to filling; the edited column is passed on as the
		// one to leave out.
		if (!(event instanceof ViewTableModelEvent)) {
			return;
		}
		final ViewTableModelEvent evt = (ViewTableModelEvent)event;
		if (evt.getType() != TableModelEvent.UPDATE) {
			return;
		}
		updateDependentValues((ViewModel)event.getSource(), event.getColumn());
	}
}
