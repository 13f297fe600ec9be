package xcnf.core.util;

import java.util.Map;

import org.apache.commons.collections4.map.AbstractMapDecorator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.core.context.ViewContext;

/**
 * A map from a key column to a value column of a database view, restricted by a where clause.
 * Lookups that are not cached go to the database, and the result is cached even when no row was
 * found (see {@link QueryMap}).
 */
public final class ViewMap extends AbstractMapDecorator<Object, Object> {

    private final ViewContext ctx;

    private final String query;

    private final String keyColumn;

    private final boolean hasWhere;

    public ViewMap(Map<Object, Object> cache, ViewContext ctx, String viewName, String whereClause, String keyColumn,
            String valueColumn) {
        // When no cache is given, UltraWeakMap.instance() backs the map.
        super(cache == null ? UltraWeakMap.instance() : cache);
        this.ctx = ctx;
        this.keyColumn = keyColumn;
        this.hasWhere = whereClause != null && !whereClause.isBlank();
        this.query = "select " + keyColumn + "," + valueColumn + " from " + viewName
                + (hasWhere ? " where (" + whereClause + ")" : "");
    }

    public void loadAll() {
        new JdbcTemplate(ctx.getDataSource()).query(query, (ResultSetExtractor<Void>) resultSet -> {
            while (resultSet.next()) {
                put(resultSet.getObject(1), resultSet.getObject(2));
            }
            return null;
        });
    }

    @Override
    public boolean containsKey(Object key) {
        if (super.containsKey(key)) {
            // misses are cached as null values
            return super.get(key) != null;
        }
        return queryAndCache(key) != null;
    }

    @Override
    public Object get(Object key) {
        if (super.containsKey(key)) {
            return super.get(key);
        }
        return queryAndCache(key);
    }

    private Object queryAndCache(Object key) {
        Object value = query(key);
        put(key, value);
        return value;
    }

    private Object query(Object key) {
        final String connector = hasWhere ? " and " : " where ";
        final String sql = query + connector + keyColumn + (key == null ? " IS NULL" : "=?");
        final Object[] args = key == null ? new Object[0] : new Object[] { key };
        return new JdbcTemplate(ctx.getDataSource()).query(sql, (ResultSetExtractor<Object>) resultSet -> {
            // Only the first matching row is read.
            return resultSet.next() ? resultSet.getObject(2) : null;
        }, args);
    }
}
