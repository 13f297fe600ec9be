package xcnf.core.context;

import com.google.common.base.MoreObjects;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xcnf.auth.Credentials;
import xcnf.auth.client.AuthServerDataSourceLookupInfo;
import xcnf.auth.client.DataSourceLookupInfo;
import xcnf.auth.service.JdbcConnectionConfiguration;
import xcnf.auth.service.OptionalPoolProperties;
import xcnf.auth.service.XCNFDataSourceConfigurationProvider;
import xcnf.authentication.generated.DatabaseConfiguration;

/**
 * Creates one ViewContext per context name on first request and caches it until it is invalidated
 * or replaced. A JVM shutdown hook destroys every cached context and stops the background
 * executor.
 */
public final class ViewContextSupplier implements ViewContextObject {
	private final ExecutorService backgroundExecutorService;
	private final String mainContextName;
	private final LoadingCache<String, ViewContext> viewContextCache;

	private ViewContextSupplier(DataSourceLookupInfo dataSourceLookup, String mainContextName,
			Map<String, Object> userProperties) {
		// Cached thread pool with no size limit. It is stopped only by destroy(), which runs from
		// the shutdown hook.
		this.backgroundExecutorService = Executors.newCachedThreadPool();
		this.mainContextName = mainContextName;
		this.viewContextCache = newLoadingCache(dataSourceLookup, userProperties);
		/*
		 * Destroys all cached view contexts and stops the background executor when the JVM shuts down.
		 */
		Runtime.getRuntime().addShutdownHook(new Thread(this::destroy));
	}

	/**
	 * This "XCNF" {@link #on(Credentials)} implementation looks up the data source via
	 * "xcnf.auth.client.AuthServerDataSourceLookupInfo" and uses the default user properties.
	 */
	public static ViewContextSupplier on(final Credentials userLogin) {
		return on(userLogin, XCNFUserPropertyBuilder.builder().build());
	}

	/**
	 * This "XCNF" {@link #on(Credentials, Map)} implementation looks up the data source via
	 * "xcnf.auth.client.AuthServerDataSourceLookupInfo". The main context name is read from the
	 * system property "xcnf.context".
	 */
	public static ViewContextSupplier on(Credentials userLogin, Map<String, Object> userProperties) {
		// When "xcnf.context" is not set, the main context name is the empty string, and get()
		// then uses it as the cache key.
		return new ViewContextSupplier(new AuthServerDataSourceLookupInfo(userLogin),
				System.getProperty("xcnf.context", ""), userProperties);
	}

	/**
	 * This implementation avoids the dependency to 'xcnf.auth.client.AuthServerDataSourceLookupInfo'
	 * and resides on 'xcnf.auth.service' classes only. Connection parameters are therefore given
	 * by 'jdbcConnectionConfiguration'.
	 */
	public static ViewContextSupplier on(final Credentials userLogin, JdbcConnectionConfiguration jdbcConnectionConfiguration) {
		return on(userLogin, jdbcConnectionConfiguration, OptionalPoolProperties.readFromConfigurationFile(), System.getProperty("xcnf.context", ""), XCNFUserPropertyBuilder.builder().build());
	}

	public static ViewContextSupplier on(final Credentials userLogin, JdbcConnectionConfiguration jdbcConnectionConfiguration, Properties optionalPoolProperties, String viewContextName, Map<String, Object> xcnfUserProperties) {
		// The lookup ignores appName, so every context name gets the same database configuration.
		// That configuration is built again on each cache load.
		return new ViewContextSupplier(appName -> {
			DatabaseConfiguration database = XCNFDataSourceConfigurationProvider.buildDatabaseConfigurationFromProperties(jdbcConnectionConfiguration, optionalPoolProperties);
			return XCNFDataSourceConfigurationProvider.newXcnfDataSourceConfiguration(userLogin.getUserLogin(), database);
		}, viewContextName, xcnfUserProperties);
	}

	private LoadingCache<String, ViewContext> newLoadingCache(final DataSourceLookupInfo dataSourceLookup,
			Map<String, Object> properties) {
		final ViewContextFactory factory = new ViewContextFactory(properties);

		class ViewContextCacheLoader extends CacheLoader<String, ViewContext> {
			@Override
			public ViewContext load(final String appName) throws Exception {
				// The cast below requires the factory to return an AbstractViewContext; any other
				// type throws ClassCastException and nothing is cached.
				final ViewContext viewContext =
						factory.createDataSourceViewContext(appName, dataSourceLookup.get(appName));
				/*
				 * Every newly created ViewContext gets a reference back to this supplier.
				 */
				((AbstractViewContext) viewContext).register(ViewContextSupplier.class, ViewContextSupplier.this);
				return viewContext;
			}
		}

		// No size or time bound, so entries stay until invalidate or put removes them.
		return CacheBuilder.newBuilder().build(new ViewContextCacheLoader());
	}

	private void destroy() {
		// Only contexts still cached are destroyed. Contexts removed by invalidate or replaced by
		// put are not destroyed here.
		for (final ViewContext ctx : this.viewContextCache.asMap().values()) {
			ctx.destroy();
		}
		// Interrupts running background tasks and drops queued ones.
		backgroundExecutorService.shutdownNow();
	}

	public ViewContext get() throws ViewContextSupplierException {
		return get(this.mainContextName);
	}

	public ViewContext get(final String viewContextName) throws ViewContextSupplierException {
		try {
			return this.viewContextCache.get(viewContextName);
		} catch (final ExecutionException failure) {
			throw new ViewContextSupplierException("Failed to supply '" + viewContextName + "' view context.",
					failure);
		}
	}

	/**
	 * Puts/Replaces the given 'viewContext' into the internal lookup cache of the current
	 * context supplier instance.
	 *
	 * @param viewContextName The "viewContextName" that the XCNF library accesses the "viewContext"
	 * @param viewContext The "viewContext" to be used (replace the existing one)
	 */
	public void put(final String viewContextName, final ViewContext viewContext) {
		// The replaced context is not destroyed.
		this.viewContextCache.put(viewContextName, viewContext);
	}

	public void invalidate(final String viewContextName) {
		final ViewContext evicted = this.viewContextCache.asMap().remove(viewContextName);
		if (evicted != null) {
			evicted.destroy();
		}
	}

	public ExecutorService getBackgroundExecutorService() {
		return backgroundExecutorService;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("mainContextName", this.mainContextName)
				.add("viewContextCache", this.viewContextCache).toString();
	}

}
