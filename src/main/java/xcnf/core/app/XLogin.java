package xcnf.core.app;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.Credentials;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.XCNFDataSourceAuthenticationException;
import xcnf.core.context.XCNFUserPropertyBuilder;
import xcnf.core.util.Throwables;

/**
 * JDBC-Verbindungsdaten aus System-Properties und Anmeldung an der Anwendung.<br>
 * JDBC connection settings from system properties and login to the application.
 *
 */
public final class XLogin {

    private static final Logger LOGGER = LoggerFactory.getLogger(XLogin.class);

    /**
     * Throws even when the constructor is reached through reflection. The class only offers static
     * methods.
     */
    private XLogin() {
        throw new NoSuchMethodError("XLogin cannot be instantiated.");
    }

    /**
     * Determines the default JDBC-Driver.
     *
     * @return Klasse des JDBC Treibers
     */
    public static String getJdbcDriver() {
        // A missing property falls back to the Oracle driver class.
        String driverclass = System.getProperty("xcnf.jdbc.driver");
        if (null == driverclass) {
            driverclass = "oracle.jdbc.OracleDriver";
            LOGGER.info("Driver property '{}' not set. Internally set to: {}", "xcnf.jdbc.driver", driverclass);
            // The default is written back, so later reads of "xcnf.jdbc.driver", here or
            // elsewhere, see the same value.
            System.setProperty("xcnf.jdbc.driver", driverclass);
        }
        return driverclass;
    }

    /**
     * Determines the Jdbc URL used to connect to the database.
     *
     * @return The Jdbc URL used to connect.
     */
    public static String getJdbcUrl() {
        String url = System.getProperty("xcnf.jdbc.url");
        if (url == null) {
            // Only absence is rejected. An empty string is returned as is.
            throw new IllegalArgumentException("The database connection url must not be null. System property 'xcnf.jdbc.url' has not been set!");
        }
        return url;
    }

    /**
     * Determines the user name for the connection to the database.
     *
     * @return The user name.
     */
    public static String getJdbcUser() {
        String user = System.getProperty("xcnf.jdbc.user");
        if (user == null) {
            throw new IllegalArgumentException("The database user must not be null. System property 'xcnf.jdbc.user' has not been set!");
        }
        return user;
    }

    /**
     * Determines the password for the connection to the database.
     *
     * @return The password.
     */
    public static String getJdbcPassword() {
        String password = System.getProperty("xcnf.jdbc.password");
        if (password == null) {
            throw new IllegalArgumentException("The database password must not be null. System property 'xcnf.jdbc.password' has not been set!");
        }
        return password;
    }

    /**
     * Meldet den Benutzer an der Anwendung an und setzt den erhaltenen ViewContext global.
     * <p>
     * Fehler werden protokolliert; Fehler, die nicht auf eine fehlgeschlagene Authentifizierung zurückgehen, werden
     * zusätzlich gemeldet.
     *
     * @param application         Id der Anwendung
     * @param username            Benutzername
     * @param passwordInPlaintext Passwort
     * @return ViewContext, wenn Authentifizierung erfolgreich war, andernfalls null
     */
    public static ViewContext doLogin(int application, String username, String passwordInPlaintext) {
        // Only ViewContextSupplierException is caught. Any other exception from building
        // credentials, properties or the supplier propagates to the caller.
        try {
            Credentials userLogin = Credentials.of(username, passwordInPlaintext);
            Map<String, Object> userProperties = XCNFUserPropertyBuilder.builder().application(application).build();
            ViewContextSupplier supplier = ViewContextSupplier.on(userLogin, userProperties);
            ViewContext loginContext = supplier.get();
            // The global ViewContext is set only on success. A failed login leaves the previous
            // value in place.
            Global.setViewContext(loginContext);
            return loginContext;
        } catch (ViewContextSupplierException failure) {
            final String msg = "Bei der Anmeldung ist ein Fehler aufgetreten.";
            LOGGER.error(msg, failure);
            // Authentication failures are only logged. All other supplier failures are also
            // reported through Global.err.
            if (!isCausedByAuthenticationFailure(failure)) {
                Global.err(msg, failure);
            }
            // Callers must handle null, which means the login failed for any reason.
            return null;
        }
    }

    /**
     * Checks the cause chain via Throwables.isCausedBy, so a wrapped
     * XCNFDataSourceAuthenticationException also counts as an authentication failure.
     */
    private static boolean isCausedByAuthenticationFailure(ViewContextSupplierException failure) {
        return Throwables.isCausedBy(failure, XCNFDataSourceAuthenticationException.class);
    }

}
