package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

/**
 * Runs with the saving of a view: the class named in {@code XCNF_VIEW.UPDATER}, followed by its
 * parameters (or its JSON configuration).
 */
public interface Updater {

    /**
     * @param params the whole updater text, class name first
     */
    void parseParams(String params);

    /**
     * Runs before the model's changes are stored.
     */
    void updateBeforeStore(ViewModel model) throws UpdaterException;

    /**
     * Runs after the model's changes are stored, before the commit.
     */
    void updateAfterStore(ViewModel model) throws UpdaterException;

    /**
     * Runs after the commit.
     */
    void updateAfterCommit(ViewModel model) throws UpdaterException;
}
