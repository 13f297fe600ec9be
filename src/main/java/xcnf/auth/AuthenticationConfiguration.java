package xcnf.auth;

/**
 * Configuration keys of the authentication; {@link xcnf.core.Configuration} adds those of the
 * application.
 */
public interface AuthenticationConfiguration {

    /** File of optional pool properties (see {@link xcnf.auth.service.OptionalPoolProperties}). */
    String PROP_POOL_PROPERTIES = "xcnf.jdbc.pool.properties";//$NON-NLS-1$
}
