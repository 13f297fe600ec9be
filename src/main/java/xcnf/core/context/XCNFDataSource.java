package xcnf.core.context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.NamedThreadLocal;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.keylist.KeylistManagerBuilder;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewCacheBuilder;

/**
 * XCNF aware DataSource.
 *
 */
public final class XCNFDataSource extends DataSource implements PlatformTransactionManager,
        XCNFContentDataSource {

	/**
	 * Shared by all instances; the memoized product-name lookup logs its masked SQLException here.
	 */
	private static final Logger logger = LoggerFactory.getLogger(XCNFDataSource.class);

	/**
	 * Known database products.
	 */
	public enum DatabaseProduct {
		UNKNOWN, ORACLE, H2;
	}

	/**
	 * The {@code DatabaseMetaData.getDatabaseProductName} string for H2.
	 */
	public static final String H2_DATABASE_PRODUCT_NAME = "H2";

	/**
	 * The {@code DatabaseMetaData.getDatabaseProductName} string for Oracle.
	 */
	public static final String ORACLE_DATABASE_PRODUCT_NAME = "Oracle";

	/**
	 * {@code Supplier} for database product name, lazy evaluated.
	 */
	private final Supplier<Optional<String>> databaseProductNameSupplier = Suppliers.memoize(() -> {
		// Runs once per instance. The first call opens and closes a connection, and the result is
		// cached even when it is empty, so one failed lookup keeps the name absent for the life of
		// this instance.
		try (Connection conn = this.getViewContext().getDataSource().getConnection()) {
			return Optional.of(conn.getMetaData().getDatabaseProductName());
		} catch (SQLException masked) {
			Loggers.logMaskedThrowable(logger, masked);
			return Optional.empty();
		}
	});

	private final SimpleViewContext ctx;

	private final transient ThreadLocal<TransactionStatus> threadLocalTxStatus = new NamedThreadLocal<>(
			"Transactional resources");

	private final PlatformTransactionManager txm;

	/**
	 * Constructor.
	 *
	 * @see #of(String, PoolConfiguration)
	 */
	private XCNFDataSource(String contextName, PoolConfiguration poolProperties) {
		// The pool is configured first. The view context then receives this instance before txm is
		// assigned, so nothing may use the transaction methods while the context is being built.
		super(poolProperties);
		this.ctx = SimpleViewContext.of(contextName, this);
		// Properties backed by system and environment properties.
		this.ctx.register(XCNFProperties.class, XCNFProperties.of());
		// Next start a non-managed DataSourceTransactionManager.
		this.txm = new DataSourceTransactionManager(this);
		// Register  XCNFDataSource, XCNFContentDataSource to the view context.
		this.ctx.register(XCNFDataSource.class, this);
		this.ctx.register(XCNFContentDataSource.class, this);
	}

	/**
	 * Factory method.
	 *
	 * @see #XCNFDataSource(String, PoolConfiguration)
	 */
	static XCNFDataSource of(String contextName, PoolConfiguration poolProperties) {
		return new XCNFDataSource(contextName, poolProperties);
	}

	public final ViewContext getViewContext() {
		return this.ctx;
	}

	/**
	 * This returns the database product name as the evaluation of the underlying result of
	 * {@code DatabaseMetaData.getDatabaseProductName} executed on the target DataSource of an
	 * active connection of this wrapper.
	 * <p>
	 * <b>Note</b> that if the database product identifier cannot be evaluated, e.g. an active
	 * connection cannot be provided from this wrapper, an absent Optional is returned.
	 * </p>
	 */
	public final Optional<String> getDatabaseProductName() {
		return databaseProductNameSupplier.get();
	}

	public final DatabaseProduct getDatabaseProduct() {
		return getDatabaseProductName()
				.map(name -> {
					// The match is exact and case-sensitive. Any other product name, or an absent
					// one, maps to UNKNOWN.
					switch (name) {
						case ORACLE_DATABASE_PRODUCT_NAME:
							return DatabaseProduct.ORACLE;
						case H2_DATABASE_PRODUCT_NAME:
							return DatabaseProduct.H2;
						default:
							return DatabaseProduct.UNKNOWN;
					}
				})
				.orElse(DatabaseProduct.UNKNOWN);
	}

    XCNFDataSource initialize(Map<String,Object> properties, XcnfDataSourceConfiguration configuration) throws XCNFDataSourceException {
		logger.debug("initialize...");
		try {
		    // The value must be an Integer. A missing key fails on unboxing and a String fails on
		    // the cast, and neither is wrapped into XCNFDataSourceException. The builder always
		    // stores an Integer here.
		    int appId = (Integer) properties.get("xcnf.application");
		    UserLogin appUser = configuration.getAppUser();
		    // An absent profile stays null rather than becoming "null", which makes checkLogin
		    // accept any profile of type 1 or 2.
		    String accessProfile = Objects.toString(properties.get("xcnf.access.profile"), null);
			Optional<Login> optionalLogin = XCNFDataSourceHelper.checkLogin(this, appId, appUser.getUserName(), appUser.getPassword(), accessProfile);
            // An empty result covers a wrong password, an unknown user or profile, and a failed
            // connection.
            if (optionalLogin.isEmpty()) {
                throw new XCNFDataSourceAuthenticationException("Login denied!");
            }
            postLogin(optionalLogin.get());
			logger.debug("...initialized");
			return this;
		} catch (DataAccessException failure) {
			throw new XCNFDataSourceException("Login Failed!", failure);
		}
	}

	ViewContext postLogin(Login login) {
        // Login goes into the context before the ViewCache, VariableManager and KeylistManager are
        // built from that context. KeylistManager must be registered before any commit or
        // rollback, because both look it up.
        ctx.register(Login.class, login);
        ViewCache viewCache = ViewCacheBuilder.builder()
                .viewContext(this.ctx)
                .enable(XCNFSettings.getInstance().isViewCacheEnabled())
                .build();
        this.ctx.register(ViewCache.class, viewCache);
        VariableManager variableManager = VariableManagerBuilder.builder(this.ctx).build();
        this.ctx.register(VariableManager.class, variableManager);
        KeylistManager keylistManager = KeylistManagerBuilder.builder(this.ctx).build();
        this.ctx.register(KeylistManager.class, keylistManager);
		return this.ctx;
	}

	@Override
	public final TransactionStatus getTransaction(TransactionDefinition definition) throws TransactionException {
		return this.txm.getTransaction(definition);
	}

	@Override
	public void commit(TransactionStatus status) throws TransactionException {
		// Dirty keylists are reloaded only after the commit returns; if the commit throws, they
		// are left as they were.
		txm.commit(status);
        getViewContext().getInstance(KeylistManager.class).reloadDirtyKeylists();
	}

	@Override
	public void rollback(TransactionStatus status) throws TransactionException {
		// Dirty keylists are discarded only after the rollback returns.
		txm.rollback(status);
        getViewContext().getInstance(KeylistManager.class).clearDirtyKeylists();
	}

	/**
	 * Checks whether this data source has an already active transaction on the current thread.
	 *
	 * @return {@code true} if a transaction was already started and has not ended <em>on
	 *         the current thread</em>.
	 */
	public final boolean hasTransaction() {
		// The status is per thread, so a transaction begun on another thread is not seen here.
		return threadLocalTxStatus.get() != null;
	}

	/**
	 * Starts a transaction on the current thread, if there was no transaction.
	 *
	 * @see #getTransaction(org.springframework.transaction.TransactionDefinition)
	 */
	public final void beginTransaction() {
		// A second call while a transaction is open does nothing: there is no nesting, and a
		// single commit() or rollback() ends it.
		if (!hasTransaction()) {
			threadLocalTxStatus.set(getTransaction(newTransactionDefinition()));
			if (logger.isTraceEnabled()) {
				logger.trace("Begun new transaction: {}", threadLocalTxStatus.get());
			}
		}
	}

	/**
	 * Factory method for a new TransactionDefinition.
	 *
	 * <p>This generates transaction definition with propagation behavior REQUIRED.</p>
	 *
	 * @see #beginTransaction()
	 */
	private static TransactionDefinition newTransactionDefinition() {
		final DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		def.setName(XCNFDataSource.class.getSimpleName() + "Tx");
		// REQUIRED joins a transaction already bound to this DataSource on the current thread
		// instead of opening a new one.
		def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
		return def;
	}

	/**
	 * This method closes a started transaction on the executing thread. If there was no started transaction {@code
	 * this} method returns silently.
	 *
	 * <p>
	 * <b>Note</b> that this does call commit on the underlying resources.
	 * </p>
	 *
	 * @see #commit(org.springframework.transaction.TransactionStatus)
	 */
	public void commit() throws TransactionException {
		TransactionStatus pendingTransaction = threadLocalTxStatus.get();
		if (pendingTransaction == null) {
			logger.warn("Missing transaction to commit.");
			return;
		}
		// The status is removed even when the commit throws, since the transaction has completed
		// either way and the thread must be able to begin a new one.
		try {
			commit(pendingTransaction);
		} finally {
			threadLocalTxStatus.remove();
		}
	}

	/**
	 * This method rolls back a started transaction on the executing thread. If there was no started transaction {@code
	 * this} method returns silently.
	 *
	 * @see #rollback(org.springframework.transaction.TransactionStatus)
	 */
	public void rollback() throws TransactionException {
		TransactionStatus pendingTransaction = threadLocalTxStatus.get();
		if (pendingTransaction == null) {
			logger.debug("Missing transaction to rollback.");
			return;
		}
		try {
			rollback(pendingTransaction);
		} finally {
			// Cleared even when the rollback throws, so the thread can always begin a new
			// transaction afterwards.
			threadLocalTxStatus.remove();
		}
	}

	/**
	 * {@code this} destructor.
	 *
	 * <p>A transaction still pending on the current thread gets rolled back.</p>
	 *
	 * @see #rollback()
	 */
	final void destroy() throws CannotGetJdbcConnectionException, SQLException {
		// Only the calling thread's pending transaction is rolled back; transactions open on other
		// threads are not touched.
		TransactionStatus pendingTransaction = threadLocalTxStatus.get();
		if (pendingTransaction != null) {
			try (Connection txConnectionToClose = DataSourceUtils.getConnection(this)) {
				// Goes through rollback(status), so dirty keylists are cleared as well.
				this.rollback(pendingTransaction);
			} finally {
				threadLocalTxStatus.remove();
			}
		}
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("super", super.toString()).toString();
	}

}
