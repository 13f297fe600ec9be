package xcnf.core.context;

/**
 * Helpers about {@link XCNFDataSource}s.
 */
public final class XCNFDataSources {

    private XCNFDataSources() {
    }

    /**
     * Whether a running transaction of {@code dataSource} may be cancelled by interrupting its
     * thread. Only Oracle is taken to cancel the statement and keep the connection usable.
     */
    public static boolean isInterruptingTransactionsSupported(XCNFDataSource dataSource) {
        return dataSource != null && dataSource.getDatabaseProduct() == XCNFDataSource.DatabaseProduct.ORACLE;
    }
}
