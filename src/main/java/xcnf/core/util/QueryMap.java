/*
 * Caches key-to-value lookups read from a query that returns the columns IKEY and IVAL, as a Map
 * decorator over a supplied or default backing map. Lookups check the backing map first and query
 * the database only on a miss, storing the result, null included. A key is therefore queried once
 * until the backing map drops it. loadAll fills the map from the whole query in one pass.
 */
package xcnf.core.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.collections4.map.AbstractMapDecorator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.core.context.ViewContext;

public final class QueryMap extends AbstractMapDecorator<Object,Object> {

	//=======================================================================//

	private static final String KEY_COLUMN_NAME		= "IKEY";
	private static final String VAL_COLUMN_NAME		= "IVAL";

	private static final int KEY_COLUMN_NAME_INDEX	= 1;
	private static final int VAL_COLUMN_NAME_INDEX	= 2;

	//=======================================================================//

	private final ViewContext ctx;

	private final String query;

	//=======================================================================//

	public QueryMap(ViewContext ctx, Map<Object,Object> cache, String query) {
		super(cache == null ? UltraWeakMap.instance() : cache);
		this.ctx		= ctx;
		// Wraps the caller's query as a subselect so that query(Object) can append a where clause
		// on IKEY, which means the caller's query must yield columns named IKEY and IVAL.
		this.query	= "select "+KEY_COLUMN_NAME+","+VAL_COLUMN_NAME+" from (" + query + ")";
	}

	public void loadAll() {
		new JdbcTemplate(ctx.getDataSource()).query(query, new ResultSetExtractor<Void>(){

			@Override
			public Void extractData(ResultSet resultSet) throws SQLException {
				while(resultSet.next()) {
					Object key	= resultSet.getObject(KEY_COLUMN_NAME_INDEX);
					Object value = resultSet.getObject(VAL_COLUMN_NAME_INDEX);
					put(key,value);
				}
				return null;
			}});
	}

	@Override
	public boolean containsKey(Object key) {
		if(super.containsKey(key)) {
			// misses are cached as null values
			return super.get(key) != null;
		}
		return queryAndCache(key) != null;
	}

	@Override
	public Object get(Object key) {
		// A cached null is returned as is, without querying again.
		if(super.containsKey(key)) {
			return super.get(key);
		}
		return queryAndCache(key);
	}

	private Object queryAndCache(Object key) {
		Object value = query(key);
		put(key,value);
		return value;
	}

	private Object query(Object key) {
		// SQL comparison with = never matches NULL, so a null key needs IS NULL and no bind
		// argument.
		String sql = query + " where "+KEY_COLUMN_NAME+(key == null ? " IS NULL" : "=?");
		Object[] args = key == null ? new Object[0] : new Object[] {key};
		return new JdbcTemplate(ctx.getDataSource()).query(sql, args, new ResultSetExtractor<Object>(){
			@Override
			public Object extractData(ResultSet resulSet) throws SQLException {
				Object value = null;
				// Only the first matching row is read; an empty result leaves null, which
				// queryAndCache stores as a miss.
				if(resulSet.next()) {
					value = resulSet.getObject(VAL_COLUMN_NAME_INDEX);
				}
				return value;
			}});
	}
}
