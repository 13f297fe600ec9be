/*
 * Turns an application name and an `XcnfDataSourceConfiguration` into a `ViewContext` backed by a
 * Tomcat JDBC pool. Pool properties start from fixed defaults built from the driver, URL, user and
 * decoded password. Configured setting entries then override them, and the inherited
 * `parsePoolProperties` turns the result into a `PoolConfiguration`. `XCNFDataSource` builds,
 * initializes and returns the context from that configuration. Creating a factory also installs a
 * JVM-wide default uncaught-exception handler.
 */
package xcnf.core.context;

import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;

import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;
import xcnf.core.DefaultUncaughtExceptionHandler;
import xcnf.core.Global;
import xcnf.core.app.Password;

final class ViewContextFactory extends DataSourceFactory {

	private final Map<String, Object> properties;

	ViewContextFactory(Map<String, Object> properties) {
		// A null map becomes an empty one, so `initialize` always receives a map.
		this.properties = properties != null ? properties : new HashMap<>();
		// The handler is set JVM-wide every time a factory is constructed.
		Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
	}

	ViewContext createDataSourceViewContext(String appName, XcnfDataSourceConfiguration configuration) throws XCNFDataSourceException {
		// Each missing part fails fast with a `NullPointerException` whose message names the
		// application.
		Objects.requireNonNull(appName, "Application name required.");
		Objects.requireNonNull(configuration, "Configuration required.");
		DatabaseConfiguration dbConfig = Objects.requireNonNull(configuration.getDatabase(),
			"Incomplete configuration provided (Database missing for app/context name '" + appName + "').");
		UserLogin userLogin = Objects.requireNonNull(dbConfig.getDbUser(),
			"Incomplete configuration provided (Database-User missing for app/context name '" + appName + "').");
		PoolConfiguration poolConfig = newPoolConfiguration(dbConfig, userLogin);
		return XCNFDataSource.of(appName, poolConfig).initialize(properties, configuration).getViewContext();
	}

	private static PoolConfiguration newPoolConfiguration(DatabaseConfiguration dbConfig, UserLogin userLogin) {
		Properties poolProperties = newDefaultPoolProperties(dbConfig, userLogin);
		// Custom entries are applied after the defaults, so a key such as `maxActive=20` replaces
		// the default 5.
		overridePoolPropertiesWithCustomSettings(poolProperties, dbConfig.getSettings());
		return parsePoolProperties(poolProperties);
	}

	private static void overridePoolPropertiesWithCustomSettings(Properties poolProperties, DatabaseConfiguration.Settings customSettings) {
		if (customSettings != null)
			for (DatabaseConfiguration.Settings.Entry entry : customSettings.getEntry())
				poolProperties.put(entry.getKey(), entry.getValue());
	}

	private static Properties newDefaultPoolProperties(DatabaseConfiguration dbConfig, UserLogin userLogin) {
		String rawPassword = userLogin.getPassword();
		// Only the `CIPHER_XCNF` codec is decoded through `Password.decValue`; any other codec
		// uses the configured text as it is.
		String plainPassword = userLogin.getCodec() == Codec.CIPHER_XCNF ? Password.decValue(rawPassword) : rawPassword;
		return newPoolProperties(dbConfig.getJdbcDriverClassName(), dbConfig.getJdbcUrl(), userLogin.getUserName(), plainPassword);
	}

	/**
	 * Returns pool properties, optionally configured for JDBC trace.
	 * <p> 
	 * JDBC trace is enabled by setting the system property {@code xcnf.jdbc.trace} to {@code 1} or {@code true}.
	 * <p>
	 * If JDBC trace is enabled, the {@code driverClassName} pool property is set to the value of the system property
	 * {@code xcnf.jdbc.trace.driver} (default log4jdbc {@code net.sf.log4jdbc.sql.jdbcapi.DriverSpy}) and the
	 * configured {@code jdbcUrl} is prefixed with <b>{@code jdbc:log4}</b>
	 * 
	 * @return JDBC pool properties
	 */
	public static Properties newPoolProperties(String jdbcDriverClassName, String jdbcUrl, String jdbcUsername, String jdbcPassword) {
		// For example, with trace on, `jdbc:h2:mem:x` becomes `jdbc:log4jdbc:h2:mem:x`.
		final boolean spy = jdbcTraceEnabled();
		Properties basicPoolProperties = new Properties();
		basicPoolProperties.setProperty("driverClassName", spy ? System.getProperty("xcnf.jdbc.trace.driver", "net.sf.log4jdbc.sql.jdbcapi.DriverSpy") : jdbcDriverClassName);
		basicPoolProperties.setProperty("url", spy ? "jdbc:log4" + jdbcUrl : jdbcUrl);
		basicPoolProperties.setProperty("username", jdbcUsername);
		basicPoolProperties.setProperty("password", jdbcPassword);
		//@formatter:off
		basicPoolProperties.setProperty("defaultAutoCommit", Boolean.FALSE.toString());
		basicPoolProperties.setProperty("connectionProperties", "SetBigStringTryClob=true;");
		basicPoolProperties.setProperty("jmxEnabled", Boolean.TRUE.toString());
		basicPoolProperties.setProperty("testWhileIdle", Boolean.FALSE.toString());
		// With `testOnBorrow` true and `validationInterval` 0, a connection is validated on every
		// borrow.
		basicPoolProperties.setProperty("testOnBorrow", Boolean.TRUE.toString());
		basicPoolProperties.setProperty("testOnReturn", Boolean.FALSE.toString());
		basicPoolProperties.setProperty("validationInterval", "0");
		basicPoolProperties.setProperty("timeBetweenEvictionRunsMillis", "60000");
		// The pool holds at most 5 active connections, opens 1 at start, keeps 1 idle, and waits
		// up to 60000 ms to borrow one.
		basicPoolProperties.setProperty("maxActive", "5");
		basicPoolProperties.setProperty("initialSize", "1");
		basicPoolProperties.setProperty("maxWait", "60000");
		basicPoolProperties.setProperty("removeAbandonedTimeout", "120");
		basicPoolProperties.setProperty("minEvictableIdleTimeMillis", "60000");
		basicPoolProperties.setProperty("minIdle", "1");
		basicPoolProperties.setProperty("maxIdle", "1");
		basicPoolProperties.setProperty("logAbandoned", Boolean.TRUE.toString());
		basicPoolProperties.setProperty("removeAbandoned", Boolean.FALSE.toString());
		// `ConnectionState` tracks connection settings, and `StatementFinalizer` closes statements
		// left open when the connection is returned.
		basicPoolProperties.setProperty("jdbcInterceptors", "org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer");
		//@formatter:on
		return basicPoolProperties;
	}

	private static boolean jdbcTraceEnabled() {
		String spy = Global.getSystemProperty("xcnf.jdbc.trace", "TRACES");
		// Only `1` or `true` (any case) enables trace; any other value leaves it off.
		return "1".equals(spy) || "true".equalsIgnoreCase(spy);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("properties", properties).toString();
	}

}
