/*
 * Holds what is known of one output column of a query. A builder fixes the alias, position, type,
 * nullability, precision and scale once. The schema, table, table alias and column name can still
 * be set after building. A caller starts with builder(alias, index), chains the optional setters
 * and calls build, which copies the builder's current values into a new description. The table
 * alias has no builder method, so it starts as null until setTableAlias is called. toString lists
 * every field, the settable ones with their current values.
 */
package xcnf.core.parser;

import com.google.common.base.MoreObjects;

/**
 * Description of an output column of an SQL query, as parsed from the query and its result-set
 * meta data.
 */
public final class SqlColumnDesc {

    private final String columnAlias;

    private final int columnIndex;

    /**
     * The four names from here on may be filled in or replaced after building, which is why,
     * unlike the other fields, they are not final.
     */
    private String schemaName;

    private String tableName;

    /**
     * No builder method sets this, so it stays null until setTableAlias is called.
     */
    private String tableAlias;

    private String columnName;

    private final int columnType;

    private final boolean nullable;

    private final int precision;

    private final int scale;

    /**
     * Copies every builder field except the table alias. Later calls on the builder do not reach
     * this object, since all copied values are strings or primitives.
     */
    private SqlColumnDesc(final SqlColumnDescBuilder builder) {
        this.columnAlias = builder.columnAlias;
        this.columnIndex = builder.columnIndex;
        this.schemaName = builder.schemaName;
        this.tableName = builder.tableName;
        this.columnName = builder.columnName;
        this.columnType = builder.columnType;
        this.nullable = builder.nullable;
        this.precision = builder.precision;
        this.scale = builder.scale;
    }

    /**
     * @param columnAlias the name of the output column
     * @param columnIndex its 0-based position in the select list
     * @return a builder for the column description
     */
    public static SqlColumnDescBuilder builder(final String columnAlias, final int columnIndex) {
        // The alias and index are the only values the builder requires; every other field keeps
        // its default of null, 0 or false unless its method is called.
        return new SqlColumnDescBuilder(columnAlias, columnIndex);
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(final String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(final String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(final String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass()).add("columnAlias", columnAlias).add("columnIndex", columnIndex)
                .add("schemaName", schemaName).add("tableName", tableName).add("tableAlias", tableAlias)
                .add("columnName", columnName).add("columnType", columnType).add("nullable", nullable)
                .add("precision", precision).add("scale", scale).toString();
    }

    /**
     * Builder of a {@link SqlColumnDesc}.
     */
    public static final class SqlColumnDescBuilder {

        private final String columnAlias;

        private final int columnIndex;

        private String schemaName;

        private String tableName;

        private String columnName;

        /**
         * Stays 0 if columnType is never called; precision and scale likewise stay 0, and nullable
         * stays false.
         */
        private int columnType;

        private boolean nullable;

        private int precision;

        private int scale;

        private SqlColumnDescBuilder(final String columnAlias, final int columnIndex) {
            this.columnAlias = columnAlias;
            this.columnIndex = columnIndex;
        }

        public SqlColumnDescBuilder schemaName(final String schemaName) {
            this.schemaName = schemaName;
            return this;
        }

        public SqlColumnDescBuilder tableName(final String tableName) {
            this.tableName = tableName;
            return this;
        }

        public SqlColumnDescBuilder columnName(final String columnName) {
            this.columnName = columnName;
            return this;
        }

        public SqlColumnDescBuilder columnType(final int columnType) {
            this.columnType = columnType;
            return this;
        }

        public SqlColumnDescBuilder nullable(final boolean nullable) {
            this.nullable = nullable;
            return this;
        }

        public SqlColumnDescBuilder precision(final int precision) {
            this.precision = precision;
            return this;
        }

        public SqlColumnDescBuilder scale(final int scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Each call gives a new, separate description, so one builder can build several from its
         * current values.
         */
        public SqlColumnDesc build() {
            return new SqlColumnDesc(this);
        }
    }
}
