package xcnf.core.view.updater;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;

/**
 * The RefreshMasterViewUpdater is applied with registered masterModel to its detailModel/satellite-setup.
 *
 * It refreshes its master-model after a commit.
 */

public class RefreshMasterViewUpdater extends UpdaterAdapter {

    @Override
    public void updateAfterCommit(final ViewModel model)
            throws UpdaterException {
        ViewModel masterModel = model.getMasterModel();
        // A model without a master has nothing to refresh.
        if (masterModel == null) {
            return;
        }

        try {
            // The selection is saved before the refresh and restored after it, so the user's
            // selection survives the reload.
            masterModel.getViewPanel().saveSelection();
            masterModel.refresh(null);
            masterModel.getViewPanel().restoreSelection();
        } catch (IOException exc) {
            throw new UpdaterException(exc, true);
        }
    }


}
