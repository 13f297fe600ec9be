/*
 * Builds one user's login for an application from a joined result set, and offers static helpers
 * to read a user's access profile names and to change a password. A Spring `ResultSetExtractor`
 * creates a fresh `Login` and calls `load`, which walks every row. Rows of type 1 supply access
 * profiles and other rows supply the layout profile. The extractor yields the login only if at
 * least two rows were read and both kinds of profile appeared. Until then, the constructor's
 * default access and layout profiles stay in place.
 */
package xcnf.core.context;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.core.Profile;
import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Loggers;

public final class Login implements ViewContextObject {

	private static final Logger LOGGER = LoggerFactory.getLogger(Login.class);
	/**
	 * Selects profile names of type 1 for an application id and user name, joining the `_V` views.
	 */
	private static final String USER_ACCESS_PROFILE_QUERY = //
		//@formatter:off
		"select P.P_NAME"+
		" from XCNF_APP_USR_V  ZT join XCNF_PROFILE_V P on"+
		" ZT.TYPE=P.TYPE and ZT.PROFILE_NR=P.PROFILE_NR join"+
		" XCNF_USR_V USR on ZT.USR_ID=USR.USR_ID"+
		" where ZT.TYPE=1 and APP_ID=? and USR_NAME=?";
	//@formatter:on

	/**
	 * @deprecated	As of release 11.1, replaced by {@link #USER_ACCESS_PROFILE_QUERY}
	 */
	@Deprecated(forRemoval = true, since = "11.1")
	private static final String LEGACY_USER_ACCESS_PROFILE_QUERY = USER_ACCESS_PROFILE_QUERY.replace("_V", "");

	/**
	 * Filled with one entry per type-1 row in row order; the getter hands out an immutable copy,
	 * so callers cannot change this list.
	 */
	private final ArrayList<Profile> accessProfiles;
	private Profile accessProfile;
 	private Profile layoutProfile;
	private String password;

	/**
	 * Package-private state set by `load`; `superUser`, `dstName` and `appName` hold the values of
	 * the last row read.
	 */
	Integer appId;
	String appName;
	Integer userId;
	String userName;
	boolean superUser;
	Integer dstId;
	String dstName;
	int expertLevel;

	private Login() {
		this.accessProfiles = new ArrayList<>();
		accessProfile = Profile.defaultAccessProfile();
		layoutProfile = Profile.defaultLayoutProfile();
	}

	public final ImmutableList<Profile> getAccessProfiles() {
		return ImmutableList.copyOf(accessProfiles);
	}

	public final Profile getAccessProfile() {
		return this.accessProfile;
	}

	public final Profile getLayoutProfile() {
		return this.layoutProfile;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * @deprecated	As of release 11.1
	 */
	@Deprecated(forRemoval = true, since = "11.1")
	public static String[] getProfiles(ViewContext ctx, int appId, String usrName) {
		// Tries the view query first; on `SQLException` it logs and retries against the base
		// tables, and if that also fails it returns an empty array.
		try {
			return SqlExecutor.selectList(ctx, USER_ACCESS_PROFILE_QUERY, String.class, appId, usrName).toArray(String[]::new);
		} catch (SQLException e) {
			Loggers.logHandledThrowable(LOGGER, e);
			try {
				// The legacy query is the same text with every `_V` removed, so it reads the base
				// tables instead of the views.
				return SqlExecutor.selectList(ctx, LEGACY_USER_ACCESS_PROFILE_QUERY, String.class, appId, usrName).toArray(String[]::new);
			} catch (SQLException e1) {
				Loggers.logHandledThrowable(LOGGER, e1);
				return new String[0];
			}
		}
	}

	/**
	 * The result is true on failure: it is false only when the update changes exactly one row, and
	 * true when the user is missing, the old password does not match, or SQL fails.
	 */
	public static boolean changePasswd(ViewContext viewContext, String username, String oldPasswd, String newPasswd) {
		String translateCase = Boolean.getBoolean("xcnf.user.ignorecase") ? "lower" : "";
        String format = "%s(%s)=%s(%s)";
		// With `xcnf.user.ignorecase` true this yields `lower(U.USR_NAME)=lower(?)`; otherwise the
		// empty function name gives `(U.USR_NAME)=(?)`.
		String compareUsername = String.format(format, translateCase, "U.USR_NAME", translateCase, "?");
		try {
			Optional<String> optionalPassword = SqlExecutor.selectOptionalValue(viewContext, "SELECT usr_passwd FROM xcnf_usr_v u WHERE " + compareUsername, String.class, username);
			// The stored value is checked against the old password before anything is written, and
			// the new password is encoded before it is stored.
			if (optionalPassword.isPresent() && XCNFPasswordEncoder.passwordMatches(oldPasswd, optionalPassword.get())) {
				String cmd = "UPDATE xcnf_usr_v u SET usr_passwd=? WHERE " + compareUsername;
				// Zero or several updated rows both count as failure and return true.
				return SqlExecutor.executeCmdInTransaction(viewContext, cmd, XCNFPasswordEncoder.encode(newPasswd), username) != 1;
			}
		} catch (SQLException updateFailed) {
			LOGGER.error("Update failed.", updateFailed);
			return true;
		}
		return true;
	}

	/**
	 * Spring hands over the whole result set once; each extraction builds a new `Login`, so no
	 * state carries over between queries.
	 */
	static class LoginResultSetExtractor implements ResultSetExtractor<Optional<Login>> {

		private final int applicationId;

		LoginResultSetExtractor(int applicationId) {
			this.applicationId = applicationId;
		}

		@Override
		public Optional<Login> extractData(ResultSet rs) throws SQLException {
			Login result = new Login();
			return result.load(applicationId, rs) ? Optional.of(result) : Optional.empty();
		}

	}

	/**
	 * Columns are read by position in a fixed order: user id, user name, superuser flag, password,
	 * dst id, type, profile id, expert level, dst name, profile name, app name.
	 */
	private boolean load(int appId, ResultSet rs) throws SQLException {
		if (!rs.next()) {
			LOGGER.info("Loading of profiles failed.");
			return false;
		}
		int row = 0;
		// The value -1 marks "no profile of this kind seen yet". With several access rows, the
		// last one becomes `accessProfile`, while all of them stay in the list.
		int accessId = -1;
		String accessName = null;
		// A successful load needs a type-1 row, and that row overwrites this default.
		int expertLevel = 4;
		int layoutId = -1;
		String layoutName = null;
		int userId, dstId;
		String userName;
		do {
			row++;
            int start = 1;
			userId = rs.getInt(start++);
			userName = rs.getString(start++);
			superUser = SqlTools.getXcnfEncodedBooleanFrom(rs, start++);
			password = rs.getString(start++);
			dstId = rs.getInt(start++);
			int type = rs.getInt(start++);
			if (type == 1) {
				accessId = rs.getInt(start++);
				LOGGER.info("Acess profile id {} encountererd.", accessId);
				expertLevel = rs.getInt(start++);
				LOGGER.info("Expert level {} encountererd.", expertLevel);
			} else {
				layoutId = rs.getInt(start++);
				LOGGER.info("Layout profile id {} encountererd.", layoutId);
				// A layout row also carries an expert level; it is read only to keep the column
				// position and is then dropped.
				rs.getInt(start++); // expertlevel
			}
			dstName = rs.getString(start++);
			if (type == 1) {
				accessName = rs.getString(start++);
				LOGGER.info("Acess profile name '{}' encountererd.",  accessName);
				accessProfiles.add(Profile.accessProfileOf(accessId, accessName));
			} else {
				layoutName = rs.getString(start++);
				LOGGER.info("Layout profile name '{}' encountererd.", layoutName);
			}
			appName = rs.getString(start++);
		} while (rs.next());
		// For example, one access row plus one layout row gives row=2 and succeeds, while two
		// access rows fail because `layoutId` stays -1.
		if (row < 2 || accessId == -1 || layoutId == -1) {
			LOGGER.info("Loading of profiles failed.");
			return false;
		}
		// These fields are set only after the check passes, although `superUser`, `password`,
		// `dstName`, `appName` and the profile list were already written in the loop.
		this.appId = appId;
		this.userId = userId;
		this.userName = userName;
		this.dstId = dstId;
		this.accessProfile = Profile.accessProfileOf(accessId, accessName);
		final String systemLayoutProfile = System.getProperty("xcnf.layout.profile");
		// The system property `xcnf.layout.profile` replaces the layout id but keeps the name from
		// the result set; a non-numeric value makes `parseInt` throw.
		this.layoutProfile = Profile.layoutProfileOf((systemLayoutProfile == null) ? layoutId : Integer.parseInt(systemLayoutProfile), layoutName);
		this.expertLevel = expertLevel;
		LOGGER.info("Loading of profiles succeeded.");
		return true;
	}
	
	@Override
	public String toString() {
		//@formatter:off
		return MoreObjects.toStringHelper(this)
				.add("appId", appId)
				.add("appName", appName)
				.add("userId", userId)
				.add("userName", userName)
				.add("superUser", superUser)
				.add("dstId", dstId)
				.add("dstName", dstName)
				.toString();
		//@formatter:on
	}
}
