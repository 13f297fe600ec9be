/*
 * Reads keylist definitions from the XCNF_KEYLIST table through Spring JDBC. Both queries share
 * baseSql and map each row through toKeylistDescription, which reads the six selected columns by
 * position. queryForPreloadKeyListDescriptions returns the rows not excluded by their ON_DEMAND
 * value, sorted by name. queryKeylistDescriptionFor returns the row for one name, or a placeholder
 * when none exists. Key and value column names are required, while view name, valid column and
 * package are optional.
 */
package xcnf.core.keylist;

import com.google.common.base.MoreObjects;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFContentDataSource;
import xcnf.core.jdbc.ExtendedJdbcTemplate;
import xcnf.core.jdbc.SqlTools;

final class KeylistDescription {

	/**
	 * The order of the select list must match the index constants below, since rows are read by
	 * position.
	 */
	private final static String baseSql = "select SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,VALID_COLUMN,SRC_PACKAGE from XCNF_KEYLIST";
			
	/**
	 * These JDBC positions are 1-based: SL_NAME is 1 and SRC_PACKAGE is 6.
	 */
	private final static int SL_NAME_COLUMN_INDEX = 1;
	private final static int VIEW_NAME_COLUMN_INDEX = 2;
	private final static int KEY_COLUMN_COLUMN_INDEX = 3;
	private final static int VALUE_COLUMN_COLUMN_INDEX = 4;
	private final static int VALID_COLUMN_COLUMN_INDEX = 5;
	private final static int SRC_PACKAGE_COLUMN_INDEX = 6;

	private final String keylistName;
	private final Optional<String> viewName;
	private final String keyColumnName;
	private final String valueColumnName;
	private final Optional<String> validColumnName;
	private final Optional<String> packageName;

	KeylistDescription(final String keylistName, final String viewName, final String keyColumnName, final String valueColumnName, final String validColumnName, final String packageName) {
		this.keylistName = keylistName;
		this.viewName = Optional.ofNullable(viewName);
		// A row with a null key or value column makes mapping throw NullPointerException with this
		// message, which aborts the whole query.
		this.keyColumnName = Objects.requireNonNull(keyColumnName, "key column name must not be null");
		this.valueColumnName = Objects.requireNonNull(valueColumnName, "value column name must not be null");
		this.validColumnName = Optional.ofNullable(validColumnName);
		this.packageName = Optional.ofNullable(packageName);
	}

	final String getKeylistName() { return keylistName; }

	final Optional<String> getViewName() { return viewName; }
	
	final String getKeyColumnName() { return keyColumnName; }
	
	final String getValueColumnName() { return valueColumnName; }
	
	final Optional<String> getValidColumnName() { return validColumnName; }
	
	final Optional<String> getPackage() { return packageName; }

	static List<KeylistDescription> queryForPreloadKeyListDescriptions(final ViewContext ctx) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(ctx.getInstance(XCNFContentDataSource.class));
		// DECODE turns an ON_DEMAND of 'x' into 1 and leaves other values unchanged. Rows whose
		// result equals the value SqlTools gives for TRUE are excluded, and rows with a NULL
		// ON_DEMAND drop out too, since NULL <> ? is never true. ORDER BY 1 sorts positionally by
		// SL_NAME.
		return jdbcTemplate.query(baseSql + " WHERE decode(ON_DEMAND,'x',1,ON_DEMAND)<>? ORDER BY " + SL_NAME_COLUMN_INDEX,
										new RowMapper<KeylistDescription>() {
											@Override
											public KeylistDescription mapRow(final ResultSet resultSet, int rowNum) throws SQLException {
												return toKeylistDescription(resultSet);
											}
										 },
										SqlTools.toUniversalBooleanValue(Boolean.TRUE));
	}
	
	static KeylistDescription queryKeylistDescriptionFor(final ViewContext ctx, final String keylistName) {
		ExtendedJdbcTemplate jdbcTemplate = new ExtendedJdbcTemplate(ctx.getInstance(XCNFContentDataSource.class));
		Optional<KeylistDescription> keylistDescription = jdbcTemplate.queryForOptionalObject(baseSql + " WHERE SL_NAME=?", 
					new RowMapper<KeylistDescription>() {
						@Override
						public KeylistDescription mapRow(final ResultSet resultSet, int rowNum) throws SQLException {
							return toKeylistDescription(resultSet);
						}
					},
					keylistName);
		// When no row matches, the placeholder has "<built-in>" as its key and value column names
		// and empty view name, valid column and package.
		return keylistDescription.orElseGet(() -> new KeylistDescription(keylistName, null, "<built-in>", "<built-in>", null, null));
	}

	/**
	 * The value columns are read by index, so changing baseSql requires updating the constants.
	 */
	static KeylistDescription toKeylistDescription(final ResultSet resultSet) throws SQLException {
		return new KeylistDescription(resultSet.getString(SL_NAME_COLUMN_INDEX),
										resultSet.getString(VIEW_NAME_COLUMN_INDEX),
										resultSet.getString(KEY_COLUMN_COLUMN_INDEX),
										resultSet.getString(VALUE_COLUMN_COLUMN_INDEX),
										resultSet.getString(VALID_COLUMN_COLUMN_INDEX),
										resultSet.getString(SRC_PACKAGE_COLUMN_INDEX));
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("keylistName", keylistName)
				.add("viewName", viewName)
				.toString();
	}
	
}
