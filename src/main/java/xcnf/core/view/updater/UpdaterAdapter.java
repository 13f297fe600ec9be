package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

/**
 * An {@link Updater} that does nothing; subclasses override what they need.
 */
public abstract class UpdaterAdapter implements Updater {

    @Override
    public void parseParams(String params) {
        // no parameters
    }

    @Override
    public void updateBeforeStore(ViewModel model) throws UpdaterException {
        // nothing to do
    }

    @Override
    public void updateAfterStore(ViewModel model) throws UpdaterException {
        // nothing to do
    }

    @Override
    public void updateAfterCommit(ViewModel model) throws UpdaterException {
        // nothing to do
    }
}
