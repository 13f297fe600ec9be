package xcnf.core.jdbc;

/**
 * A {@link Dbi} that loads the rows of a query batch by batch: each
 * {@link #loadViewModel(xcnf.basicPackage.IViewModelDbi)} reads the next batch.
 */
public interface SequentialDbi extends Dbi {

    /**
     * Sets the number of rows per batch.
     */
    void setRetrievalSize(int size);

    /**
     * Whether there are rows left to read.
     */
    boolean hasMore();
}
