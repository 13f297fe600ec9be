package xcnf.core.jdbc;

import xcnf.basicPackage.IViewModelX;

/**
 * Is told by a {@link Dbi} about each row it has stored, e.g. to store further rows that depend on it.
 */
public interface DbiModifier {

    /**
     * Called after the row was stored.
     *
     * @param operation
     *            what was done with the row
     * @param viewModel
     *            the model of the row
     * @param row
     *            the row index
     * @param info
     *            further information about the operation, may be null
     */
    void addAfterStore(Dbi.OperationType operation, IViewModelX viewModel, int row, Object info);
}
