/*
 * ViewQuery holding SQL text and an ordered binding list, built either from raw text and bindings
 * or from any QueryPart. Callers get a read-only view of the bindings.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public final class SimpleViewQuery implements ViewQuery
{
    private final StringBuilder sql;
    private final List<Object> bindings = new ArrayList<>();

    public SimpleViewQuery(QueryPart part)
    {
        // Takes a snapshot of the part's SQL and bindings, so later changes to the part are not
        // reflected here.
        this(part.getSQL(), part.getBindings().toArray());
    }

    public SimpleViewQuery(String sql, Object... bindings)
    {
        this.sql = new StringBuilder(sql);
        Stream.of(bindings).forEach(this.bindings::add);
    }

    @Override
    public String getSQL()
    {
        return sql.toString();
    }

    @Override
    public List<Object> getBindings()
    {
        // The view cannot be modified by callers but still reflects this query's own list.
        return Collections.unmodifiableList(bindings);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("sql", sql)
                .add("bindings", bindings)
                .toString();
    }
}
