package xcnf.core.context;

/**
 * The login was denied: unknown user, wrong password or no profile for the application.
 */
public class XCNFDataSourceAuthenticationException extends XCNFDataSourceException {

    private static final long serialVersionUID = 1L;

    public XCNFDataSourceAuthenticationException(String message) {
        super(message);
    }
}
