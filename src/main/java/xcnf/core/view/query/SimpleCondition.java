/*
 * Fixed SQL fragment with positional bindings. The varargs array is cloned, so later edits to the
 * caller's array have no effect, and each getBindings call returns a new immutable copy.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class SimpleCondition implements Condition
{
    private final String sql;
    private final Object[] bindings;

    public SimpleCondition(String sql, Object... bindings)
    {
        this.sql = sql;
        this.bindings = bindings.clone();
    }

    @Override
    public String getSQL()
    {
        return sql;
    }

    @Override
    public List<Object> getBindings()
    {
        return ImmutableList.copyOf(bindings);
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
