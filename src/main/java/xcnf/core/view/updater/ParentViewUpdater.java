/*
 * After a store with changes, sets the master-refresh flag on the tabbed panel of the model's
 * master panel, provided the model has a view panel and that tabbed panel exists.
 */
package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

public final class ParentViewUpdater extends UpdaterAdapter {

    @Override
    public void updateAfterStore(ViewModel model)
            throws UpdaterException {
        if (!model.isModified())
            return;

        ViewPanel parent = model.getViewPanel();
        if (parent == null)
            return;

        TabbedViewPanel tvp = parent.getMaster().getTabbedViewPanel();
        if (tvp == null)
            return;

        tvp.setMasterRefresh(true);
    }

}
