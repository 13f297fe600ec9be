package xcnf.core.parser;

import com.google.common.base.MoreObjects;

/**
 * Table description<br>
 * <br>
 * Table description class representing a description of a database table as
 * parsed from the SQL query.
 *
 */
public final class SqlTableDesc {

    private final String schemaName;

    private final String tableName;

    private final String tableAlias;

    /**
     * @param schemaName schema name
     * @param tableName  table name
     * @param tableAlias table alias
     */
    public SqlTableDesc(final String schemaName, final String tableName, final String tableAlias) {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.tableAlias = tableAlias;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    @Override
    public String toString() {
        // The alias is labelled "tableSynonym" in the output.
        return MoreObjects.toStringHelper(getClass()).add("schemaName", schemaName).add("tableName", tableName)
                .add("tableSynonym", tableAlias).toString();
    }
}
