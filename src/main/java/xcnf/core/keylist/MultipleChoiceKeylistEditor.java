/*
 * A keylist editor that writes the chosen value to every selected row of the panel's table, not
 * just to the edited cell.
 */
package xcnf.core.keylist;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class MultipleChoiceKeylistEditor extends KeylistEditor {
    private static final long serialVersionUID = 1L;

    @Override
    protected final void valueToModel(final Object newValue) {
        if (myModel == null) return;

        // Continues only when neither myRow nor myColumn is -1.
        if (myRow == -1 || myColumn == -1) return;

        // This path applies only when the model is a ViewModel whose view panel is a ViewPanel;
        // otherwise the base class writes the single cell.
        if (myModel instanceof ViewModel) {
            final ViewModel viewModel = (ViewModel) myModel;
            final Object    viewPanel = viewModel.getViewPanel();
            if (viewPanel instanceof ViewPanel) {
                ViewPanel vp = (ViewPanel) viewPanel;

                final int[] selection = JTables.selectedModelRowsOf(vp.getJTable());
                // Each row returned by JTables.selectedModelRowsOf gets the value in the edited
                // column, and editing then stops without calling the base class.
                for (final int element : selection) {
                    myModel.setValueAt(newValue, element, myColumn);
                }

                stopCellEditing();
                return;
            }
        }

        super.valueToModel(newValue);
    }
}
