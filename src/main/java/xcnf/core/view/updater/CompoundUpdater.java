/*
 * Configurable updater that forwards each store phase to a configured list of child updaters, in
 * list order.
 */
package xcnf.core.view.updater;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.util.Collections;
import java.util.List;

import xcnf.core.view.model.ViewModel;

/**
 * Updater that applies a list of child Updaters in order.
 */
public final class CompoundUpdater extends ConfigurableUpdaterAdapter {

    /**
     * Bound to the configuration key "updaters" and restricted to Updater implementations; the
     * empty default means every phase does nothing until a list is configured.
     */
    @EditorSubclass.EdOptsSubclass(iface = Updater.class)
    @ConfigurableField(editor = EditorList.class, optional = false, jsonField = "updaters", label = "Updaters", description = "Liste von Updatern, die in der angegebenen Reihenfolge angewendet werden.")
    @EditorList.EdOptsList(editor = EditorSubclass.class)
    private final List<Updater> updaters = Collections.emptyList();

    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {
        // The first UpdaterException stops the loop, so later updaters skip this phase; the other
        // two phases behave the same.
        for (Updater updater : updaters) {
            updater.updateBeforeStore(model);
        }
    }

    @Override
    public void updateAfterStore(ViewModel model) throws UpdaterException {
        for (Updater updater : updaters) {
            updater.updateAfterStore(model);
        }
    }

    @Override
    public void updateAfterCommit(ViewModel model) throws UpdaterException {

        for (Updater updater : updaters) {
            updater.updateAfterCommit(model);
        }
    }

}
