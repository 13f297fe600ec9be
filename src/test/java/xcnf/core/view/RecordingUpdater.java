/*
 * Appends the name of each save hook (before store, after store, after commit) to the static list
 * CALLS as it runs, so a test can clear the list and then assert the order.
 */
package xcnf.core.view;

import java.util.ArrayList;
import java.util.List;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterAdapter;

/** An updater named in a test view's definition: records when it runs. */
public final class RecordingUpdater extends UpdaterAdapter {

    static final List<String> CALLS = new ArrayList<>();

    @Override
    public void updateBeforeStore(ViewModel model) {
        CALLS.add("beforeStore");
    }

    @Override
    public void updateAfterStore(ViewModel model) {
        CALLS.add("afterStore");
    }

    @Override
    public void updateAfterCommit(ViewModel model) {
        CALLS.add("afterCommit");
    }
}
