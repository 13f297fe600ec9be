/*
 * Before store, clears V1 through V5 for each new row and each row whose VALUE changed, then
 * spreads VALUE over those columns in 4000-character pieces.
 */
package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class PropertyUpdater extends ConfigurableUpdaterAdapter {

    @Override
    public void updateBeforeStore(final ViewModel model)
            throws UpdaterException {
        int rows = model.getRowCount();
        int valueIndex = model.findColumn("VALUE");

        for (int i = 0; i < rows; ++i) {
            if (model.isNew(i))
                update(model, i);
            else if (model.isModified(i, valueIndex))
                update(model, i);
        }
    }

    private static void update(final ViewModel model, final int row) {
        int v5Index = model.findColumn("V5");
        int column;
        // Assumes V1 through V5 are consecutive column indices with V1 first; every column in that
        // range is cleared.
        for (column = model.findColumn("V1"); column <= v5Index; ++column)
            model.setValueAt(null, row, column);

        String value = (String) ViewModels.getValueAt(model, row, "VALUE");
        if (value == null)
            return;

        // spread the value over V1..V5 in chunks of 4000 characters; V5 takes the rest
        column = model.findColumn("V1");
        while (value.length() > 4000) {
            model.setValueAt(value.substring(0, 4000), row, column);
            value = value.substring(4000);
            // Stops one column before V5 so that V5 receives whatever is left, however long.
            // Example: 9000 characters fill V1 and V2 with 4000 each and leave 1000 for V3.
            if (++column >= v5Index)
                break;
        }
        model.setValueAt(value, row, column);
    }


}
