package xcnf.core.view.updater;

import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

/**
 * After the commit, reloads the master rows the saved detail rows belong to.
 */
public class RefreshMasterRowsUpdater extends UpdaterAdapter {

    @Override
    public void updateAfterCommit(final ViewModel model) throws UpdaterException {
        ViewSatellite satellite = model.getSatellite();
        // A model without a master has nothing to refresh.
        if (satellite == null || model.getMasterModel() == null) {
            return;
        }
        ViewModel masterBaseModel = satellite.getMasterBaseModel();
        for (int baseRow : satellite.getBaseRowIndizes()) {
            masterBaseModel.refreshRow(baseRow);
        }
    }
}
