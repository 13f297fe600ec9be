package xcnf.core.context;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ForwardingMap;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.util.PropertyUtils;
import xcnf.core.util.CompositeMap;

/**
 * XCNF configuration data.
 *
 * <p>
 * Own entries are kept in a concurrent map; lookups fall back to the joined system and environment properties.
 * </p>
 */
public final class XCNFProperties extends ForwardingMap<Object,Object> implements ViewContextObject
{

	/**
	   * {@code Logger} for {@code XCNFProperties}.
	   */
	private static final Logger logger = LoggerFactory.getLogger(XCNFProperties.class);


	/**
	 * {@value #PROPERTY_APPLICATION}.
	 */
	public static final String PROPERTY_APPLICATION = "app";

	/**
	 * {@value #PROPERTY_USER}.
	 */
	public static final String PROPERTY_USER = "user";

	/**
	 * {@value #PROPERTY_USER_ID}.
	 */
	public static final String PROPERTY_USER_ID = "userid";


	/**
	 * {@value #PROPERTY_PASSWORD}.
	 */
	public static final String PROPERTY_PASSWORD = "password";

	/**
	 * {@value #PROPERTY_USER_ACCESS}.
	 */
	public static final String PROPERTY_USER_ACCESS = "user.access";

	/**
	 * {@value #PROPERTY_USER_ACCESS_ID}.
	 */
	public static final String PROPERTY_USER_ACCESS_ID = "user.access.id";

	/**
	 * {@value #PROPERTY_LAYOUT}.
	 */
	public static final String PROPERTY_LAYOUT = "layout";

	/**
	 * {@value #PROPERTY_USER_LAYOUT}.
	 */
	public static final String PROPERTY_USER_LAYOUT = "user.layout";

	/**
	 * {@value #PROPERTY_USER_LAYOUT_ID}.
	 */
	public static final String PROPERTY_USER_LAYOUT_ID = "user.layout.id";

	/**
	 * {@value #DIENSTSTELLE}.
	 */
	public static final String DIENSTSTELLE = "dst";

	/**
	 * {@value #DIENSTSTELLE_ID}.
	 */
	public static final String DIENSTSTELLE_ID = "dstid";

	/**
	 * {@value #PROPERTY_SUPERUSER}.
	 */
	public static final String PROPERTY_SUPERUSER = "superuser";

	/**
	 * {@value #PROPERTY_EXPERTLEVEL}.
	 */
	public static final String PROPERTY_EXPERTLEVEL = "expertlevel";

	/**
	 * The system wrapped properties, internally backed by a concurrent  HashMap, which supports concurrent access.
	 */
	private final CompositeMap<Object,Object> systemBackedProperties;

	/**
	 * No outside instantiation of type XCNFProperties is possible.
	 *
	 * <p>See {@link #of()}.</p>
	 */
	private XCNFProperties() {
        // Each instance has its own entries, while the system and environment view is shared.
        final ConcurrentHashMap<Object,Object> primaryProperties = new ConcurrentHashMap<>();
		// own entries first, then the joined system and environment properties.
		this.systemBackedProperties = new CompositeMap<>(primaryProperties,
				PropertyUtils.joinedSystemEnvironmentProperties());
	}

	/**
	 * Factory method.
	 *
	 * @see XCNFProperties#XCNFProperties()
	 */
	static XCNFProperties of() {
		return new XCNFProperties();
	}

	/**
	 * Delegate to the system backed large properties sets.
	 */
	@Override
	protected Map<Object, Object> delegate() {
		return this.systemBackedProperties;
	}



	/**
	 * Returns the String property of the given {@code key} from associated {@code delegate} Map.
	 *
	 * @param key
	 *            the key of the String property.
	 * @return the String property or {@code null} if the property isn't an instance of class String.
	 */
	public String getProperty(final String key) {
		final Object val = systemBackedProperties.get(key);
		// A value that is not a String, such as an Integer, yields null rather than its toString.
		return (val instanceof String) ? (String) val : null;
	}

	/**
	 * Returns a String property of the given {@code key} from the {@code delegate} Map or the passed {@code
	 * defaultValue}.
	 *
	 * @param key
	 *            the key of the String property.
	 * @param defaultValue
	 *            the default value.
	 * @return the String property or {@code defaultValue} if null.
	 */
	public String getProperty(final String key, final String defaultValue) {
		final String val = getProperty(key);
		// The default also applies when the stored value is not a String.
		return (val == null) ? defaultValue : val;
	}

	/**
	 * Sets {@code String} property for given {@code String} {@code key} to value.
	 *
	 * @param key
	 *            {@code String} key.
	 * @param value
	 *            {@code String} value.
	 * @return old value.
	 */
	public Object setProperty(final String key, final String value) {
		// A null value removes the key instead of storing null; the own entries sit in a
		// ConcurrentHashMap, which rejects null values.
		if (value == null) {
			logger.debug("About to remove property entry with key {} from properties.", key);
			return remove(key);
		}
		return put(key, value);
	}

	/**
	 * Calls hashCode for the currently used Map {@code delegate} (see {@link #delegate()}).
	 */
	@Override
	public int hashCode() {
		// Computed over the same delegate as equals, so the two stay consistent.
		return delegate().hashCode();
	}

	/**
	 * Calls equals() for the currently used Map {@code delegate} (see {@link #delegate()}).
	 */
	@Override
	public boolean equals(final Object other) {
		if (other == this) {
			return true;
		}
		// Requires the exact class, so a plain Map holding the same entries is never equal to
		// this.
		if (other == null || other.getClass() != this.getClass()) {
			return false;
		}
		final XCNFProperties that = (XCNFProperties) other;
		return this.delegate().equals(that.delegate());
	}

	@Override
	public String toString() {
		final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(this);
		// Iterates every entry, including the system and environment properties.
		for (final Map.Entry<Object, Object> entry : this.entrySet()) {
			// Only the exact key PROPERTY_PASSWORD is masked.
			toStringHelper.add(Objects.toString(entry.getKey()), PROPERTY_PASSWORD.equals(entry.getKey()) ? "********" : entry.getValue());
		}
		return toStringHelper.toString();
	}

}
