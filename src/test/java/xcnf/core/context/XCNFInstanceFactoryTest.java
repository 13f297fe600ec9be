/*
 * Stores Groovy source for demo.Greeting in xcnf_script after login. It then asks
 * ViewContexts.newInstanceOf for that class name and calls the returned Supplier to check that the
 * compiled class runs.
 */
package xcnf.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.jdbc.SqlExecutor;

/** A class not on the class path is made from its Groovy source in xcnf_script. */
class XCNFInstanceFactoryTest {

    @Test
    void createsAGroovyClassStoredInTheDatabase() throws Exception {
        LoginDatabase.use("script");
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // The source goes in as a bound parameter, so its quotes and newline need no SQL escaping.
        SqlExecutor.executeCmdInTransaction(ctx, "insert into xcnf_script (script_name, script_source) values (?, ?)",
                "demo.Greeting.groovy",
                "package demo\nclass Greeting implements java.util.function.Supplier<String> { String get() { 'Hallo' } }");

        Supplier<?> greeting = ViewContexts.newInstanceOf(ctx, "demo.Greeting", Supplier.class);

        assertEquals("Hallo", greeting.get());
    }
}
