/*
 * A checked exception raised when an XCNFDataSource cannot be initialized; it carries a message
 * and, optionally, the underlying cause.
 */
package xcnf.core.context;

/**
 * An {@link XCNFDataSource} could not be initialized.
 */
public class XCNFDataSourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public XCNFDataSourceException(String message) {
        super(message);
    }

    public XCNFDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
