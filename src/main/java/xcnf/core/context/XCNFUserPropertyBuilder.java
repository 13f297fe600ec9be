package xcnf.core.context;

import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Map;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;

import xcnf.core.Configuration;

/**
 * Builder for map of XCNF user properties arguments for creating an {@code XCNFDataSource} instance.
 *
 */

public final class XCNFUserPropertyBuilder extends DataSourceFactory implements Configuration {

	/**
	 * Binding properties map.
	 */
	private final Map<String, Object> properties = new HashMap<>();

	/**
	 * Private constructor of the builder, use {@code builder()}.
	 */
	private XCNFUserPropertyBuilder() {
		// Builder is entry point for configuration and must not be instantiated from the outside.
	}

	/**
	 * Initializes a builder from system properties.
	 *
	 * @see #builder()
	 */
	private XCNFUserPropertyBuilder init() {
		// Defaults to application 2 and Dienststelle 999 when the system properties are unset. A
		// non-numeric value makes builder() throw NumberFormatException.
		application(Integer.valueOf(System.getProperty("xcnf.application", "2")));
		dienststelle(Integer.valueOf(System.getProperty("xcnf.dienststelle", "999")));
		String accessProfile = System.getProperty("xcnf.access.profile");
		// The key is left out when the system property is unset, so initialize reads the profile
		// as null.
		if (accessProfile != null) {
			accessProfile(accessProfile);
		}
		return this;
	}

	/**
	 * Initializes the builder.
	 *
	 * @see XCNFUserPropertyBuilder#init()
	 */
	public static XCNFUserPropertyBuilder builder() {
		return new XCNFUserPropertyBuilder().init();
	}

	/**
	 * accessor method.
	 *
	 * @param applicationId
	 *            the {@code applicationId} of the target application.
	 */
	public XCNFUserPropertyBuilder application(int applicationId) {
		return application(Integer.valueOf(applicationId));
	}

	/**
	 * accessor method.
	 *
	 * @param applicationId
	 *            the {@code applicationId} of the target application.
	 * @throws NumberFormatException in case of unparseable input, for validation.
	 */
	public XCNFUserPropertyBuilder application(String applicationId) throws NumberFormatException {
		return application(Integer.valueOf(applicationId));
	}

	/**
	 * accessor method.
	 *
	 * @param applicationId
	 *            the {@code applicationId} of the target application.
	 */
	public XCNFUserPropertyBuilder application(Integer applicationId) {
		// XCNFDataSource.initialize unboxes this entry, so a null stored here fails there.
		this.properties.put("xcnf.application", applicationId);
		return this;
	}

	/**
	 * accessor method.
	 *
	 * @param dienstellenNr
	 *            the number of the Dienststelle.
	 * @throws NumberFormatException in case of unparseable input, for validation.
	 */
	public XCNFUserPropertyBuilder dienststelle(String dienstellenNr) throws NumberFormatException {
		return dienststelle(Integer.valueOf(dienstellenNr));
	}


	/**
	 * accessor method.
	 *
	 * @param dienstellenNr
	 *            the number of the Dienststelle.
	 */
	public XCNFUserPropertyBuilder dienststelle(Integer dienstellenNr) {
		this.properties.put("xcnf.dienststelle", dienstellenNr);
		return this;
	}

	/**
	 * accessor method.
	 *
	 * @param accessProfile
	 *            the profile name or id
	 */
	public XCNFUserPropertyBuilder accessProfile(String accessProfile){
		// A null argument stores a null value under the key, which initialize reads the same as an
		// absent profile.
		this.properties.put("xcnf.access.profile", accessProfile);
		return this;
	}

	/**
	 * Configuration Map.
	 *
	 * @return configured properties map with entry for user defined application parameters.
	 */
	public Map<String, Object> build() {
		// Returns the builder's own map rather than a copy, so later setter calls change maps
		// already handed out.
		return this.properties;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("properties", this.properties).toString();
	}

}
