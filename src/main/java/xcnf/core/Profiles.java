/*
 * Static helpers that read and maintain profile names. Lookups by type and number run through a
 * JDBC template built on a DataSource, while renames and cleanup run through SqlExecutor with a
 * ViewContext. cleanupLayoutProfile first deletes layout profiles that no app user references,
 * then deletes view layouts whose profile number no longer exists, so its second delete also
 * removes layouts orphaned by its first.
 */
package xcnf.core;

import java.sql.SQLException;

import javax.sql.DataSource;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.ExtendedJdbcTemplate;
import xcnf.core.jdbc.SqlExecutor;

public final class Profiles {
    
    private Profiles() {
        super();
    }
    
    public static String queryAccessProfileName(DataSource dataSource, int accessProfile) {
        return queryProfileName(dataSource, ProfileType.ACCESS, accessProfile);
    }

    public static String queryLayoutProfileName(DataSource dataSource, int layoutProfile) {
        return queryProfileName(dataSource, ProfileType.LAYOUT, layoutProfile);
    }

    /**
     * Returns null rather than throwing when no row matches; the type column is compared with
     * ProfileType's getType value.
     */
    private static String queryProfileName(DataSource dataSource, ProfileType type, int profile) {
        final String sql = "SELECT p_name FROM xcnf_profile WHERE type=? and profile_nr=?";
        return new ExtendedJdbcTemplate(dataSource)
                .queryForOptionalObject(sql, String.class, type.getType(), Integer.valueOf(profile)).orElse(null);
    }

    /**
     * Finds the user's layout profile for the application that ViewContexts resolves from the
     * context, and names it after the user name stored in XCNF_USR.
     */
    public static void updateProfileName(final ViewContext ctx, final Integer userId) throws SQLException {

        // The fragments join as ")where", which SQL still reads as two tokens. Placeholders bind
        // in order: user id for the name, user id, app id and layout type for the lookup, then the
        // layout type again for the renamed profile.
        final String updateLayoutProfileName = "update XCNF_PROFILE_V set P_NAME=(select USR_NAME || '-Layout' from XCNF_USR "
                + "where USR_ID=?)"
                + "where PROFILE_NR=(select PROFILE_NR from XCNF_APP_USR where USR_ID=? and APP_ID=? and TYPE=?) and TYPE=?";

        SqlExecutor.executeCmd(ctx, updateLayoutProfileName, userId, userId, ViewContexts.getAppIdFor(ctx), ProfileType.LAYOUT.getType(),
                ProfileType.LAYOUT.getType());
    }
    
    /**
     * Needs the profile number directly and does no user lookup; for example, a user name of "abc"
     * gives the name "abc-Layout".
     */
    public static void updateProfileName(final ViewContext ctx, final Integer profileNr, final String userName) throws SQLException {

        final String updateLayoutProfileName = "update XCNF_PROFILE_V set P_NAME=(? || '-Layout') where PROFILE_NR=? "
                + "and TYPE=?";
        SqlExecutor.executeCmd(ctx, updateLayoutProfileName, userName, profileNr, ProfileType.LAYOUT.getType());
    }

    public static void cleanupLayoutProfile(final ViewContext ctx) throws SQLException {

        // Profile number 0, which matches the default layout profile number, is kept even when no
        // app user references it.
        final String deleteLayoutProfile = "delete from XCNF_PROFILE_V where PROFILE_NR not in (select PROFILE_NR "
                + "from XCNF_APP_USR where TYPE=?) and TYPE=? and PROFILE_NR!=0";
        SqlExecutor.executeCmd(ctx, deleteLayoutProfile, ProfileType.LAYOUT.getType(), ProfileType.LAYOUT.getType());

        final String deleteViewLayouts = "delete from XCNF_VIEW_LAYOUT "
                + "where PROFILE_NR not in (select PROFILE_NR from XCNF_PROFILE_V where TYPE=?)";
        SqlExecutor.executeCmd(ctx, deleteViewLayouts, ProfileType.LAYOUT.getType());
    }
 }
