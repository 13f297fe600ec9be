/*
 * Defines view property flags as distinct powers of two, packed into one int on a view
 * description, and reads property text stored per view in the XCNF_PROPERTY table. The flag
 * helpers test and set bits on ViewDesc.getProperties(). The two loaders share one base query and
 * match either a property name or a flag's numeric key.
 */
package xcnf.core.view;

import java.sql.SQLException;
import java.util.Arrays;

import javax.sql.DataSource;

import xcnf.core.jdbc.SqlExecutor;

public final class ViewProperties {

    public enum ViewPropertyKey {

        GENERAL(1), QUERY(2), HISTORY(4), HELP(8), FONTMAP(16),
        LOCKER(32), PIVOT(64), MENU(128),

        CMD_LEFT(256, true), AUTOINSERT(512,  true), VIEW_ONLY_TABLE(1024,  true),
        DISABLE_MULTIPLE_EDIT(2048,  true), OMIT_MULTIPLE_EDIT_TABLE(4096,  true),
        ONE_ROW_FOR_EACH_SELECTED_MASTER(8192,  true),
        FORCE_SAVE_ON_ROW_CHANGE(16384,  true);

        private final int key;
        private final boolean option;
        ViewPropertyKey(int key) {
            this(key, false);
        }
        ViewPropertyKey(int key, boolean option) {
            this.key = key;
            this.option = option;
        }
         int getKey() {
            return key;
        }
         boolean isOption() {
            return option;
        }
    }

    /**
     * Sums the keys of the constants marked as options; because every key is a distinct power of
     * two, the sum equals their bitwise OR: 256+512+1024+2048+4096+8192+16384 = 32512.
     */
    public static final Integer OPTIONS_MASK = Arrays.stream(ViewPropertyKey.values())
        .filter(ViewPropertyKey::isOption).mapToInt(ViewPropertyKey::getKey).sum();

    /**
     * Each of the five value columns is converted to CLOB and concatenated, so each matching row
     * yields one text value.
     */
    private static final String BASE_QUERY =
        "select " + "to_clob(V1)||to_clob(V2)||to_clob(V3)||to_clob(V4)||to_clob(V5)" +
            " from XCNF_PROPERTY where VIEW_NAME=?";

    private ViewProperties() {
        throw new NoSuchMethodError("XcnfProperties cannot be instantiated.");
    }

    public static String loadProperty(DataSource dataSource, String viewName, String propertyName)
            throws SQLException {
        final String sql = BASE_QUERY + " and NAME=?";
        return SqlExecutor.selectOptionalValue(dataSource, sql, String.class, viewName, propertyName)
                .orElse(null);
    }

    /**
     * Filters on the constant's numeric key in the TYPE column, and returns null when no row
     * matches.
     */
    public static String loadProperty(DataSource dataSource, String viewName, ViewPropertyKey propertyType)
            throws SQLException {
        final String sql = BASE_QUERY + " and TYPE=?";
        return SqlExecutor.selectOptionalValue(dataSource, sql, String.class, viewName, propertyType.getKey())
                .orElse(null);
    }

    /**
     * For example, properties 6 contain QUERY (2) and HISTORY (4) but not GENERAL (1).
     */
    public static boolean hasProperty(ViewDesc viewDesc, ViewPropertyKey key) {
        return (viewDesc.getProperties() & key.getKey()) != 0;
    }

    /**
     * Because this is an OR, adding a flag that is already set leaves the value unchanged.
     */
    public static void addProperty(ViewDesc viewDesc, ViewPropertyKey property) {
        viewDesc.setProperties(viewDesc.getProperties() | property.getKey());
    }

}
