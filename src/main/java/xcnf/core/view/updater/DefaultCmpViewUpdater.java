package xcnf.core.view.updater;

import xcnf.importPackage.AbstractCmpViewUpdater;

/**
 * Default implementation that does nothing on update and insert.
 */
public final class DefaultCmpViewUpdater extends AbstractCmpViewUpdater {

    /**
     * Both hooks are empty, so update and insert leave the rows unchanged.
     */
    @Override
    protected void processUpdate(Object[][] value, int rowIndex) {
    }

    @Override
    protected void processInsert(Object[][] value, int rowIndex) {
    }
}
