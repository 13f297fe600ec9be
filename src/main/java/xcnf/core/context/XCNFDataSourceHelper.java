/*
 * Checks a login for the XCNF data source and, on success, writes the user's settings into its
 * view context. checkLogin appends username, application and profile filters to the fixed user
 * query, runs it with a JdbcTemplate and Login.LoginResultSetExtractor, then compares the supplied
 * password with the stored one. When the stored password is null and a password was supplied, a
 * direct DBMS connection with the user's own credentials decides instead. On that path, the expiry
 * warnings or password errors named by the constants open Swing dialogs, and a changed password is
 * retried. Once authorized, adoptUserSettingsFromLogin copies the Login's values into the shared
 * XCNFProperties and sets Global.appName.
 */
package xcnf.core.context;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.CannotGetJdbcConnectionException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import xcnf.core.Global;
import xcnf.core.app.AppPasswordChangeDialog;
import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XLogin;

/**
 * {@code XCNFDataSourceHelper} checks logins against the XCNF user administration and the DBMS.
 */
public final class XCNFDataSourceHelper {


	/**
	 * Default {@code Logger} for {@code XCNFDataSourceHelper}.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(XCNFDataSourceHelper.class);

	/**
	 * {@code ErrorCode} raised if the password has expired.
	 */
	private static final int ORA_28001 = 28001;

	/**
	 * {@code Warning} raised until password expiration.
	 */
	private static final int ORA_28002 = 28002;

	/**
	 * {@code SQLException} raised if a specified password is invalid.
	 */
	private static final int ORA_28003 = 28003;

	/**
	 * {@code Warning} raised if the password will expire soon.
	 */
	private static final int ORA_28011 = 28011;

	/**
	 * Message asking the user to change the password via the following dialog.
	 */
	private static final String MSG_CHANGE_PASSWORD = "Bitte \u00e4ndern Sie das Kennwort jetzt \u00fcber den nachfolgenden Dialog.";

	/**
	 * SQL-String enclosing retrieval of certain user data.
	 */
	private static final String SQL = "select U.USR_ID,U.USR_NAME,U.SUPER_USER,U.USR_PASSWD,U.DST_NR,P.TYPE,AU.PROFILE_NR,AU.EXPERT_LEVEL,DST.KURZNAME,P.P_NAME,A.APP_NAME from XCNF_USR_V U,XCNF_APP_USR_V AU,XCNF_PROFILE_V P,XCNF_DST_V DST,XCNF_APPLICATION_V A where U.USR_ID=AU.USR_ID and AU.PROFILE_NR=P.PROFILE_NR and AU.TYPE=P.TYPE and AU.APP_ID=A.APP_ID and U.DST_NR=DST.DST_NR";

	private XCNFDataSourceHelper() {
		// Suppress instantiation.
	}

	/**
	 * Checks login password which is provided in plain text code.
	 */
	public static Optional<Login> checkLogin(XCNFDataSource dataSource, int application, String username, String passwordInPlainText, String profile) {
		String sql;
		final List<Object> parameters = new ArrayList<>();
		StringBuilder sqlBuilder = new StringBuilder();
		String format = "%s(%s)=%s(%s)";
		sqlBuilder.append(SQL);
		// Boolean.getBoolean reads the system property "xcnf.user.ignorecase". When it is true,
		// both sides become "lower(U.USR_NAME)=lower(?)". Otherwise translateCase is empty and the
		// format yields "(U.USR_NAME)=(?)".
		String translateCase = Boolean.getBoolean("xcnf.user.ignorecase") ? "lower" : "" ;
		String compareUsername = String.format(format, translateCase, "U.USR_NAME", translateCase, "?");
		sqlBuilder.append(" and ").append(compareUsername);
		// The parameters list must follow the order of the "?" placeholders appended to
		// sqlBuilder: username, then application, then the profile value if there is one.
		parameters.add(username);
		sqlBuilder.append(" and AU.APP_ID=?");
		parameters.add(application);
		sqlBuilder.append(" and ");
		if(profile==null){
			// Without a profile, rows of profile type 1 or 2 qualify.
			sqlBuilder.append("P.TYPE BETWEEN 1 AND 2");
		} else {
			Object nrOrNameProfileColumnValue;
			String nrOrNameProfileColumnName;
			try{
				// a numeric profile is taken as profile number, anything else as profile name
				nrOrNameProfileColumnValue = Integer.valueOf(profile);
				nrOrNameProfileColumnName = "P.PROFILE_NR";
			}catch(NumberFormatException nfe){
				nrOrNameProfileColumnValue = profile;
				nrOrNameProfileColumnName = "P.P_NAME";
			}
			// The profile filter restricts only type 1 rows; type 2 rows match whatever profile
			// was given.
			sqlBuilder.append("((P.TYPE=1 and ").append(nrOrNameProfileColumnName).append("=?)or(P.TYPE=2))");
			parameters.add(nrOrNameProfileColumnValue);
		}
		sql = sqlBuilder.toString();
		Optional<Login> optionalResult;
		try {
			// Only a failed connection is logged and turned into an empty result. Other
			// DataAccessExceptions propagate, and XCNFDataSource.initialize wraps them as
			// XCNFDataSourceException.
			optionalResult = executeLoginQuery(dataSource, application, sql, parameters.toArray());
		} catch (CannotGetJdbcConnectionException exc) {
			LOG.error("Failed to get JDBC connection.", exc);
			return Optional.empty();
		}
		if (!optionalResult.isPresent()) {
			// no user/user bias found
			LOG.info("Login failed.");
			return Optional.empty();
		}
		// A null or empty supplied password counts as matching only when no password is stored;
		// every other case goes to XCNFPasswordEncoder.passwordMatches.
		boolean authorized = (Strings.isNullOrEmpty(passwordInPlainText) && (optionalResult.get().getPassword() == null))
				|| XCNFPasswordEncoder.passwordMatches(passwordInPlainText, optionalResult.get().getPassword());
		// This may be replaced by a password changed in a DBMS dialog, so the changed value is the
		// one memorized in the properties.
		String authenticationPasswordInPlainText = passwordInPlainText;
		// The DBMS check runs, whatever the first check gave, only when the stored
		// password is null, and only when a password was supplied.
		if (!authenticatedAgainstXcnfUserAdministration(optionalResult.get()) && authenticationPasswordInPlainText != null) {
			// The application's user data holds no password, so we try to authenticate
			// against the DBMS itself
			if (!Boolean.getBoolean("xcnf.login.ora.disabled")) {
				// The DBMS result overwrites the earlier authorized value completely; this branch
				// is skipped when the system property "xcnf.login.ora.disabled" is true.
				AuthenticationResult result = authenticateAgainstDBMS(username, authenticationPasswordInPlainText);
				authorized = result.isSuccess();
                authenticationPasswordInPlainText = result.getPassword();
			}
		}
		if (authorized) {
			// The view context's properties are only modified after authorization succeeds, so a
			// failed login leaves them untouched.
			adoptUserSettingsFromLogin(dataSource.getViewContext(), optionalResult.get(), authenticationPasswordInPlainText);
			LOG.info("Login succeeded.");
			return optionalResult;
		} else {
			LOG.info("Login failed.");
			return Optional.empty();
		}
	}

	private static Optional<Login> executeLoginQuery(DataSource dataSource, int applicationId, String loginQuerySql, Object[] loginQueryArgs) {
		// The application id is handed to the extractor as well as bound as a query argument.
		return new JdbcTemplate(dataSource).query(loginQuerySql, loginQueryArgs, new Login.LoginResultSetExtractor(applicationId));
	}

	private static boolean authenticatedAgainstXcnfUserAdministration(Login login) {
		// A non-null stored password makes the XCNF user administration the authority; a null one
		// routes authentication to the DBMS.
		return login.getPassword() != null;
	}

	/**
	 * Pairs the password last tried with whether the DBMS connection succeeded, so a password
	 * changed through a dialog reaches the caller.
	 */
	private final static class AuthenticationResult {
		String password;
		boolean success;
		AuthenticationResult(String password, boolean success) {
			this.password = password;
			this.success = success;
		}

		public String getPassword() {
			return password;
		}

		public boolean isSuccess() {
			return success;
		}
	}

	private static AuthenticationResult authenticateAgainstDBMS(String username, String passwordInPlainText) {
		// A new, unpooled DriverManagerDataSource is built from XLogin's driver and URL with the
		// user's credentials; opening the connection is the authentication itself.
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName(XLogin.getJdbcDriver());
		dataSource.setUrl(XLogin.getJdbcUrl());
		dataSource.setUsername(username);
		dataSource.setPassword(passwordInPlainText);
		LOG.info("Force authentification via Oracle DBMS.");
		try (Connection conn = dataSource.getConnection()) {
			// A successful connection can still carry expiry warnings. If the user changes the
			// password in the dialog, authentication recurses with the new one, and that password
			// is what is returned.
			Optional<String> changedPassword = proactivelyPromptToChangePasswordOnAppropriateWarning(XLogin.getJdbcUrl(), username, conn.getWarnings());
			if (changedPassword.isPresent()) {
				// attempt to retry authentication with new password
				return authenticateAgainstDBMS(username, changedPassword.get());
			}
			return new AuthenticationResult(passwordInPlainText, true);
		} catch (SQLException exception) {
			// Only the expired or invalid password codes offer a change dialog; any other
			// SQLException ends as a failed result.
			Optional<String> changedPassword = promptToChangePasswordOnAppropriateException(XLogin.getJdbcUrl(), username, exception);
			if (changedPassword.isPresent()) {
				// attempt to retry authentication with new password
				return authenticateAgainstDBMS(username, changedPassword.get());
			}
			LOG.error("Authentification against DBMS aborted.", exception);
			// On failure the returned password is the one last tried, which may be a password from
			// an earlier dialog round.
			return new AuthenticationResult(passwordInPlainText, false);
		}
	}

	public static Optional<String> proactivelyPromptToChangePasswordOnAppropriateWarning(String jdbcUrl, String username, SQLWarning warnings) {
		// Walks the warning chain; the first warning with a matching code decides, and later
		// warnings are never examined. A null chain returns empty at once.
		for (SQLWarning warning = warnings; warning != null; warning = warning.getNextWarning()) {
			String message = null;
			int errorCode = warning.getErrorCode();
			if (errorCode == ORA_28002 || errorCode == ORA_28011) {
				message = "Das Kennwort wird bald ablaufen.\n" + MSG_CHANGE_PASSWORD;
				JOptionPane.showMessageDialog(null, buildFailedMessage(message, warning), "Warnung", JOptionPane.WARNING_MESSAGE);
				AppPasswordChangeDialog changeDialog = new AppPasswordChangeDialog(null, jdbcUrl, username, false);
				changeDialog.setVisible(true);
				return changeDialog.getChangedPassword();
			}
		}
		return Optional.empty();
	}

	public static Optional<String> promptToChangePasswordOnAppropriateException(String jdbcUrl, String username, SQLException exception) {
		String message = null;
		boolean showChangePasswordDialog = false;
		int errorCode = exception.getErrorCode();
		// Each other error code leaves showChangePasswordDialog false, so no dialog appears and an
		// empty Optional comes back.
		if (errorCode == ORA_28001) {
			message = "Das Kennwort ist abgelaufen.\n" + MSG_CHANGE_PASSWORD;
			showChangePasswordDialog = true;
		} else if (errorCode == ORA_28003) {
			message = "Das Kennwort ist ung\u00fcltig.\n" + MSG_CHANGE_PASSWORD;
			showChangePasswordDialog = true;
		}
		if (showChangePasswordDialog) {
			JOptionPane.showMessageDialog(null, buildFailedMessage(message, exception), "Datenbank nicht verbunden", JOptionPane.WARNING_MESSAGE);
			AppPasswordChangeDialog changeDialog = new AppPasswordChangeDialog(null, jdbcUrl, username, false);
			changeDialog.setVisible(true);
			return changeDialog.getChangedPassword();
		}
		return Optional.empty();
	}

	private static String buildFailedMessage(String msg, Throwable failure) {
		// With a null failure only the message is returned; otherwise the failure's toString is
		// appended after a "Grund:" heading.
		return (failure == null) ? msg : (msg + "\n\nGrund:\n" + failure);
	}

	private static void adoptUserSettingsFromLogin(ViewContext ctx, Login login, String passwordInPlainText) {
		LOG.debug("adopt user settings...");
		// application name of the current log-in process.
		Global.appName = login.appName;

		XCNFProperties props = ctx.getInstance(XCNFProperties.class);
		props.setProperty(XCNFProperties.PROPERTY_APPLICATION, login.appId.toString());
		props.setProperty(XCNFProperties.PROPERTY_USER_ID, login.userId.toString());
		props.setProperty(XCNFProperties.PROPERTY_USER, login.userName);
		// The raw password is only stored when the setting allows it; if it is not stored, an
		// earlier "password" entry is left as it was.
		if (passwordInPlainText != null && XCNFSettings.getInstance().isMemorizeRawUserPassword()) {
			props.setProperty(XCNFProperties.PROPERTY_PASSWORD, passwordInPlainText);
		}
		props.setProperty(XCNFProperties.PROPERTY_SUPERUSER, String.valueOf(login.superUser));
		/*
		 * with application == 0 an already set, non-blank dstId is kept instead of the Login's dstId.
		 */
		if ("0".equals(props.getProperty(XCNFProperties.PROPERTY_APPLICATION)) && props.containsKey(XCNFProperties.DIENSTSTELLE_ID)
				&& !props.getProperty(XCNFProperties.DIENSTSTELLE_ID, "").isBlank()) {
			// PROPERTY_APPLICATION was just set from login.appId, so this branch depends on the
			// login's application. Example: application 0 with "dstid" already "7" keeps 7, logs
			// the login's dstId, and leaves "dst" unchanged as well.
			LOG.warn("skipped DST settings from login: DST {} is overridden with {}!", login.dstId, props.getProperty(XCNFProperties.DIENSTSTELLE_ID));
		} else {
			// Otherwise both the DST id and its name are taken from the login, overwriting any
			// previous values.
			props.setProperty(XCNFProperties.DIENSTSTELLE_ID, login.dstId.toString());
			props.setProperty(XCNFProperties.DIENSTSTELLE, login.dstName);
		}

		// Example: access profile id 5 with a null name sets both "user.access.id" and
		// "user.access" to "5"; the layout profile below follows the same rule.
		String userAccessId = String.valueOf(login.getAccessProfile().getId());
		props.setProperty(XCNFProperties.PROPERTY_USER_ACCESS_ID, userAccessId);
		props.setProperty(XCNFProperties.PROPERTY_USER_ACCESS, Objects.requireNonNullElse(login.getAccessProfile().getName(), userAccessId));

		props.setProperty(XCNFProperties.PROPERTY_EXPERTLEVEL, String.valueOf(login.expertLevel));

		String userLayoutId = String.valueOf(login.getLayoutProfile().getId());
		// The layout id is written under both "layout" and "user.layout.id".
		props.setProperty(XCNFProperties.PROPERTY_LAYOUT, userLayoutId);
		props.setProperty(XCNFProperties.PROPERTY_USER_LAYOUT_ID, userLayoutId);
		props.setProperty(XCNFProperties.PROPERTY_USER_LAYOUT, Objects.requireNonNullElse(login.getLayoutProfile().getName(), userLayoutId));

		LOG.debug("adopted user settings: {}", props);
	}
}
