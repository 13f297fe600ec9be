/*
 * Logs in through XLogin.doLogin against the database that LoginDatabase.use prepares. A good
 * password gives a context that is published globally and carries its services, a wrong one gives
 * null, and a user with no stored password is checked against the database account of that name.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.Global;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.Login;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.generator.ViewCache;

/** XLogin.doLogin against H2 with the shipped schema: user xcnf, password xcnf, application 1. */
class XLoginTest {

    @BeforeAll
    static void database() {
        // Set up once for the class, so all tests share the database "xlogin", and rows added by
        // one test stay visible to the others.
        LoginDatabase.use("xlogin");
    }

    @Test
    void logsInWithTheRightPassword() {
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");

        assertNotNull(ctx);
        // A successful login also becomes the global view context.
        assertSame(ctx, Global.getViewContext());
        assertNotNull(ctx.getInstance(Login.class));
        assertNotNull(ctx.getInstance(ViewCache.class));
        assertNotNull(ctx.getInstance(VariableManager.class));
        assertNotNull(ctx.getInstance(KeylistManager.class));
        assertEquals("xcnf", ViewContexts.getUserNameFor(ctx));
        // The application is passed as int 1 and read back as the string "1".
        assertEquals("1", ViewContexts.getAppIdFor(ctx));
        assertEquals("XCNF", Global.appName);
    }

    @Test
    void refusesAWrongPassword() {
        assertNull(XLogin.doLogin(1, "xcnf", "falsch"));
    }

    /** A user with no stored password is checked against the database account of the same name. */
    @Test
    void userWithoutStoredPasswordLogsInWithTheDatabasePassword() throws SQLException {
        // Connects as sa, using the URL held in the xcnf.jdbc.url system property, to add the
        // account and rows the login will look up.
        try (Connection con = DriverManager.getConnection(System.getProperty("xcnf.jdbc.url"), "sa", "");
                Statement st = con.createStatement()) {
            // A real H2 account whose password the login must check, because XCNF_USR gets no
            // password for this user.
            st.execute("create user DBUSR password 'geheim' admin");
            st.execute("insert into XCNF_USR(USR_ID,USR_NAME,DST_NR) values(3,'DBUSR',1)");
            // Two application rows for user 3: TYPE 1 with profile 1 and TYPE 2 with profile 0.
            st.execute("insert into XCNF_APP_USR(USR_ID,APP_ID,TYPE,PROFILE_NR) values(3,1,1,1)");
            st.execute("insert into XCNF_APP_USR(USR_ID,APP_ID,TYPE,PROFILE_NR) values(3,1,2,0)");
        }

        // The wrong password fails on this path too.
        assertNull(XLogin.doLogin(1, "DBUSR", "falsch"));
        assertNotNull(XLogin.doLogin(1, "DBUSR", "geheim"));
    }
}
