package xcnf.core.context;

import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.sql.SQLException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.util.PropertyUtils;
import xcnf.core.Configuration;
import xcnf.core.ProfileType;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.UncheckedFunctionException;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewGeneratorFactory;

/**
 * This class is a kind of 'facade' that bundles some common commands that need to be 'executed'
 * in context of (related to) its 'viewContext'.
 */
public final class ViewContexts {
	private static final Logger LOGGER = LoggerFactory.getLogger(ViewContexts.class);

	private ViewContexts() {
	}

	/**
     * "factory class" method to create a {@link ConfigurableFactory} instance from the given {@link ViewContext}.
     * This method allows to compose instances using a (fully qualified) class name combined with a json configuration.
     */
    public static ConfigurableFactory newConfigurableFactoryFrom(ViewContext viewContext) {
        // Instances that are not Configurable are returned without configuration. Reflection
        // failures surface as ConfigurationException.
        return (className, config, runtimeContext, editContext) -> {
            try {
                final Object newInstance = newInstanceOf(viewContext, className, Object.class);
                if (newInstance instanceof Configurable) {
                    @SuppressWarnings("unchecked")
                    final Configurable<Object,Object> configurableInstance = (Configurable<Object,Object>)newInstance;
                    // The fourth configure argument is always null here.
                    configurableInstance.configure(config, runtimeContext, editContext, null);
                }
                return newInstance;
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
                throw new ConfigurationException(failure);
            }
        };
    }

	/**
	 * Creates a new instance of 'designatedClassType' with (fully qualified) 'className' from
	 * 'viewContext's {@link XCNFInstanceFactory} instance.
	 */
	public static <T> T newInstanceOf(final ViewContext ctx, final String className,
			final Class<T> designatedClassType, final Object... constructorParameters)
					throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The designated type also serves as the class whose class loader is used.
		return newInstanceOf(ctx, designatedClassType, className, designatedClassType, constructorParameters);
	}

	/**
     * Creates a new instance of 'designatedClassType' with (fully qualified) 'className' from
     * the underlying 'viewContext's {@link XCNFInstanceFactory} instance. However, only if
     * 'viewContext' is not {@code null}. Otherwise an instance is created by reflection (fallback):<br>
     *
     * return {@code
     * (T) ClassLoaderUtils.newInstanceOf(genesisClassLoaderClass, className, designatedClassType, constructorParameters);
     * }
     *
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstanceOf(ViewContext ctx, final Class<?> genesisClassLoaderClass, final String className,
            final Class<T> designatedClassType, final Object...constructorParameters)
                    throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // A null context falls back to plain reflection, so no XCNFInstanceFactory is needed.
        if (ctx == null) {
            LOGGER.trace("Fallback to old-style instantiation:-(");
            return ClassLoaderUtils.newInstanceOf(genesisClassLoaderClass, className, designatedClassType, constructorParameters);
        }
        return ctx.getInstance(XCNFInstanceFactory.class).newInstanceOf(genesisClassLoaderClass, className, designatedClassType, constructorParameters);
    }

	public static List<String> applicationViewsOf(final ViewContext context) throws SQLException {
		return SqlExecutor.selectList(context, "select v.VIEW_NAME from XCNF_VIEW v where RELEVANT_NR=22 order by 1",
				String.class);
	}

	/**
	 * Ein View darf eingefügt werden?
	 */
	public static boolean isInsertAllowed(final ViewContext context, final String viewName)
			throws IllegalStateException {
		try {
			// Uses the capability row with the highest absolute profile number among "0" and the
			// current access profile. 'x' counts as 1, null as 0, and no row means false. Example:
			// with profile "5" and rows for 0 and 5, the row for 5 decides.
			final String cmd =
					  "select nvl(decode(insert_right,'x',1,insert_right),0) "
					+ "from xcnf_view_cap_v c where view_name=? "
					+ "and profile_nr=(select max(abs(profile_nr)) from xcnf_view_cap cc "
					+ "where cc.view_name=c.view_name and profile_nr in (?,?))";
			return SqlExecutor.selectOptionalValue(context,cmd,Boolean.class,viewName,"0",getAccessProfileFor(context)).orElse(false);
		} catch (final SQLException exc) {
			throw new IllegalStateException(exc);
		}
	}

	/**
	 * Ein View darf angezeigt werden?
	 */
	public static boolean isViewableAllowed(final ViewContext context, final String viewName) throws IllegalStateException {
		try {
			final String cmd =
					  "select nvl(decode(viewable,'x',1,viewable),0) "
					+ "from xcnf_view_cap_v c where view_name=? "
					+ "and profile_nr=(select max(abs(profile_nr)) from xcnf_view_cap cc "
					+ "where cc.view_name=c.view_name and profile_nr in (?,?))";
			// Same profile selection as isInsertAllowed, applied to the viewable column.
			return SqlExecutor.selectOptionalValue(context,cmd,Boolean.class,viewName,"0",getAccessProfileFor(context)).orElse(false);
		} catch (final SQLException exc) {
			throw new IllegalStateException(exc);
		}
	}

	public static String getAppIdFor(final ViewContext ctx) {
		return ctx.getInstance(XCNFProperties.class).getProperty("app");
	}

	public static int getUserIdFor(final ViewContext ctx) {
		final String userId = ctx.getInstance(XCNFProperties.class).getProperty("userid");
		LOGGER.trace("Resolved user id for view context {}: {}", ctx, userId);
		// Throws NumberFormatException when "userid" is unset or not numeric.
		return Integer.parseInt(userId);
	}

	public static String getUserNameFor(final ViewContext ctx) {
		return ctx.getInstance(XCNFProperties.class).getProperty("user");
	}

	public static String getUserPasswordFor(final ViewContext ctx) {
		return ctx.getInstance(XCNFProperties.class).getProperty("password");
	}

	public static void setAccessProfileFor(final ViewContext ctx, final String accessProfile) {
		// Only a real change updates the expert level and clears the view cache, so views are
		// rebuilt for the new profile. If the expert-level query fails, "user.access.id" is
		// already changed and the cache is not cleared.
		if (!getAccessProfileFor(ctx).equals(accessProfile)) {
			ctx.getInstance(XCNFProperties.class).setProperty("user.access.id", accessProfile);
			ctx.getInstance(XCNFProperties.class).setProperty("expertlevel",
					getExpertLevelForAccessProfil(ctx, accessProfile));
			ctx.getInstance(ViewCache.class).clear();
		}
	}

	private static String getExpertLevelForAccessProfil(final ViewContext ctx, final String accessProfile) {
		try {
			// App id and access profile are parsed to Integer; a non-numeric value throws
			// NumberFormatException before the query runs.
			return SqlExecutor.selectSingleValue(ctx,
					"select EXPERT_LEVEL from XCNF_APP_USR_V where USR_ID=? and APP_ID=? and PROFILE_NR=? and TYPE=?",
					String.class, Integer.valueOf(getUserIdFor(ctx)), Integer.valueOf(getAppIdFor(ctx)),
					Integer.valueOf(accessProfile), ProfileType.ACCESS.getType());
		} catch (final SQLException exc) {
			throw new IllegalStateException(exc);
		}
	}

	public static String getAccessProfileFor(final ViewContext ctx) {
		// Unset means "0", the same literal the capability queries pass as their first profile.
		return ctx.getInstance(XCNFProperties.class).getProperty("user.access.id", "0");
	}

	public static boolean isAccessProfileAnyOf(final ViewContext ctx, final int... accessProfiles) {
		final String accessProfileString = getAccessProfileFor(ctx);

		// Compares strings, so a stored "05" does not match 5.
		return IntStream.of(accessProfiles).mapToObj(Integer::toString).anyMatch(accessProfileString::equals);
	}

	public static String getDienststelleNrFor(final ViewContext ctx) {
		final String dienststelleId = ctx.getInstance(XCNFProperties.class).getProperty("dstid");
		LOGGER.trace("Resolved 'Dienststelle' id from view context {}: {}", ctx, dienststelleId);
		return dienststelleId;
	}

	public static void setLayoutProfileFor(final ViewContext ctx, final String layoutProfileId) {
		// Compares against the effective layout, including the user-layout fallback. Setting the
		// value that is already in effect therefore stores nothing and keeps the cache.
		if (!getLayoutProfileFor(ctx).equals(layoutProfileId)) {
			ctx.getInstance(XCNFProperties.class).setProperty("layout", layoutProfileId);
			ctx.getInstance(ViewCache.class).clear();
		}
	}

	/**
	 * Liefert das XCNF-Property 'layout'; ist es nicht gesetzt, wird das Layout-Profil
	 * des Benutzers verwendet.
	 */
	public static String getLayoutProfileFor(final ViewContext ctx) {
		final String layoutProfile = ctx.getInstance(XCNFProperties.class).getProperty("layout");
		return layoutProfile == null ? getUserLayoutProfileFor(ctx) : layoutProfile;
	}

	public static void setUserLayoutProfileFor(final ViewContext ctx, final String layoutProfileId) {
		if (!getUserLayoutProfileFor(ctx).equals(layoutProfileId)) {
			ctx.getInstance(XCNFProperties.class).setProperty("user.layout.id", layoutProfileId);
			ctx.getInstance(ViewCache.class).clear();
		}
	}

	public static String getUserLayoutProfileFor(final ViewContext ctx) {
		return ctx.getInstance(XCNFProperties.class).getProperty("user.layout.id",
				Configuration.DEFAULT_LAYOUT_PROFILE);
	}

	/**
     * Marks whether this user has full permission to do anything.
     */
    public static void setSuperUser(final ViewContext ctx, final boolean isSuperUser) {
        ctx.getInstance(XCNFProperties.class).setProperty("superuser", String.valueOf(isSuperUser));
    }

    /**
     * Ermittlung, ob ein Benutzer Superuser-Rechte hat.
     */
    public static boolean isSuperUser(final ViewContext ctx) {
        final String superUser = ctx.getInstance(XCNFProperties.class).getProperty("superuser");
        // Only "true", in any letter case, yields true. Unset or any other text gives false.
        return superUser != null && Boolean.parseBoolean(superUser);
    }

	public static int getExpertLevelFor(final ViewContext ctx) {
		final String expertLevel = ctx.getInstance(XCNFProperties.class).getProperty("expertlevel");
		// Unset gives the default level's bit mask. A non-numeric value throws
		// NumberFormatException.
		return expertLevel == null ? ExpertLevel.Level.DEFAULT.getBitMask() : Integer.parseInt(expertLevel);
	}

	public static String expandProperty(final ViewContext ctx, final String value) {
		return PropertyUtils.replaceProperties(value, ctx.getInstance(XCNFProperties.class));
	}

	public static Keylist getKeylist(final ViewContext ctx, final String keylistName) throws NoSuchElementException {
		return ctx.getInstance(KeylistManager.class).getKeylist(keylistName);
	}

	public static ViewGeneratorFactory getViewGeneratorFactory(final ViewContext ctx) {
		return ctx.getInstance(ViewGeneratorFactoryReference.class).get();
	}

	public static void setViewGeneratorFactory(final ViewContext ctx, final ViewGeneratorFactory viewGeneratorFactory) {
		// A null factory is rejected before the reference is replaced.
		ctx.getInstance(ViewGeneratorFactoryReference.class).getAndSet(Objects.requireNonNull(viewGeneratorFactory));
	}

	/**
	 * {@link FunctionThatThrows} implementation that allows execution of a 'block' within
	 * a single database transaction. After successful execution the transaction gets committed.
	 * It gets rolled back on any encountered failure (execution exception).
	 */
	public static abstract class TransactionalFunction<T, R> implements FunctionThatThrows<T, R, Exception> {
		/**
		 * Runs applyInTransaction, then commits, then calls applyOnSuccess. On any exception it
		 * rolls back and throws whatever applyOnFailure returns.
		 */
		private final XCNFDataSource xcnfDataSource;

		protected TransactionalFunction(final ViewContext viewContext) {
			this(viewContext.getDataSource());
		}

		protected TransactionalFunction(final XCNFDataSource xcnfDataSource) {
			this.xcnfDataSource = xcnfDataSource;
		}

		public final XCNFDataSource getDataSource() {
			return xcnfDataSource;
		}

		@SuppressWarnings({ "squid:S1162", "squid:S1165" })
		@Override
		public final R apply(final T input) {
			// Final so callers cannot bypass the transaction handling in applyThrows.
			return FunctionThatThrows.super.apply(input);
		}

		@Override
		public final R applyThrows(final T input) throws Exception {
			// An already open transaction is reused, but commit or rollback below still runs on
			// it.
			if (this.xcnfDataSource.hasTransaction()) {
				LOGGER.warn("Potential unsupported nested transaction encountered.");
			} else {
				this.xcnfDataSource.beginTransaction();
			}

			try {
				final R result = applyInTransaction(input);
				// Commit happens before applyOnSuccess. If the commit or the success hook throws,
				// rollback and applyOnFailure still run.
				this.xcnfDataSource.commit();
				return applyOnSuccess(input, result);
			} catch (final Exception exc) {
				this.xcnfDataSource.rollback();
				// Throws the exception applyOnFailure returns, which may differ from the original.
				throw applyOnFailure(input, exc);
			}
		}

		public abstract R applyInTransaction(T input) throws Exception;

		/**
		 * If desired one can override this default implementation of {@link #applyOnSuccess(Object, Object)}
		 * in order to do things also after (successful) transaction commit.
		 */
		@SuppressWarnings({ "unused", "squid:S1172" })
		public R applyOnSuccess(final T input, final R result) {
			return result;
		}

		/**
		 * If desired one can override this default implementation of {@link #applyOnFailure(Object, Exception)} in
		 * order to do things also after (or rather in case of) transaction failure (rollback).
		 */
		@SuppressWarnings({ "unused", "squid:S1172" })
		public Exception applyOnFailure(final T input, final Exception failure) {
			return failure;
		}

	}

    /**
     * All code to be executed within one 'transaction' shall implement this type.
     */
    @FunctionalInterface
    public interface TransactionalTask<R> extends FunctionThatThrows<XCNFDataSource, R, Exception> {

        /**
         * The implementation (method) has direct (pure) database access by means of the given parameter 'dataSource'
         * and should return something typed 'R' to the caller context.
         */
        @Override
        R applyThrows(XCNFDataSource dataSource) throws Exception;
    }

    /**
     * Applies {@code transactionalTask} on {@code ctx}.
     *
     */
    @SuppressWarnings("unchecked")
    public static <R> R applyInTransaction(final ViewContext ctx, final TransactionalTask<R> transactionalTask)
            throws Exception {
        try {
            // Input is null because the function's input type is Void.
            return newTransactionalFunctionOf(ctx, transactionalTask).applyThrows(null);
        } catch(final UncheckedFunctionException uncheckedFunctionException) {
            LOGGER.debug("unwrap", uncheckedFunctionException);
            // Callers see the cause of an UncheckedFunctionException rather than the wrapper.
            throw (Exception)uncheckedFunctionException.getCause();
        }
    }

	public static <R> TransactionalFunction<Void, R> newTransactionalFunctionOf(final ViewContext ctx,
			final TransactionalTask<R> transactionalTask) {
		class LocalTransactionalFunction extends TransactionalFunction<Void, R> {
			protected LocalTransactionalFunction(ViewContext viewContext) {
				super(viewContext);
			}

			@Override
			public R applyInTransaction(Void input) {
				// Uses apply because this override declares no checked exceptions.
				return transactionalTask.apply(getDataSource());
			}
		}

		return new LocalTransactionalFunction(ctx);
	}

}
