/*
 * JdbcTemplate with queryForOptionalObject variants. Zero rows give an empty Optional instead of
 * an exception, one row gives its mapped value, and more than one row throws. The first two
 * overloads only reorder arguments and reach the third.
 */
package xcnf.core.jdbc;

import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;

public final class ExtendedJdbcTemplate extends JdbcTemplate {

    public ExtendedJdbcTemplate() {
        super();
    }

    public ExtendedJdbcTemplate(final DataSource dataSource) {
        super(dataSource);
    }

    public ExtendedJdbcTemplate(final DataSource dataSource, final boolean lazyInit) {
        super(dataSource, lazyInit);
    }

    public <T> Optional<T> queryForOptionalObject(String sql, Class<T> requiredType, Object... args) throws DataAccessException {
        // getSingleColumnRowMapper converts the first column of each row to requiredType.
        return queryForOptionalObject(sql, args, getSingleColumnRowMapper(requiredType));
    }

    public <T> Optional<T> queryForOptionalObject(String sql, RowMapper<T> rowMapper, Object... args) throws DataAccessException {
        return queryForOptionalObject(sql, args, rowMapper);
    }

    public <T> Optional<T> queryForOptionalObject(String sql, Object[] args, RowMapper<T> rowMapper) throws DataAccessException {
        // The expected count of 1 only sizes the result list, and every row is still read and
        // mapped.
        final var results = query(sql, args, new RowMapperResultSetExtractor<>(rowMapper, 1));
        if (results == null || results.isEmpty()) {
            return Optional.empty();
        }
        if (results.size() == 1) {
            // ofNullable means a single row whose mapped value is null also gives an empty
            // Optional, so callers cannot tell it apart from no rows.
            return Optional.ofNullable(results.get(0));
        }
        // Example: three rows throw with expected 1 and actual 3.
        throw new IncorrectResultSizeDataAccessException(1, results.size());
    }
}
