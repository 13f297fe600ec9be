package xcnf.core.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * MassDbi extends the {@link SimpleDbi} with growing fetch sizes.
 *
 */
public final class MassDbi extends SimpleDbi {

    /**
     * Constructor.
     *
     * @param uninterruptible set whether a request is {@code interruptible} or not.
     */
    public MassDbi(final boolean uninterruptible) {
        super(uninterruptible);
    }

    @Override
    protected void setFetchSize(final ResultSet resultSet, final int fetchSize) throws SQLException {
        // Fetch size grows tenfold: 10 becomes 100 and 100 becomes 1000. Any other size leaves the
        // result set untouched.
        if (fetchSize == 10) {
            resultSet.setFetchSize(100);
        } else if (fetchSize == 100) {
            resultSet.setFetchSize(1000);
        }
    }
}
