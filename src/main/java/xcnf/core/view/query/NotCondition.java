/*
 * Negates a wrapped condition in SQL and keeps its bindings as they are.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Objects;

/**
 * The negation of a condition.
 */
public final class NotCondition implements Condition
{
    private final Condition condition;

    public NotCondition(Condition condition)
    {
        this.condition = Objects.requireNonNull(condition);
    }

    @Override
    public String getSQL()
    {
        // The parentheses negate the whole condition: without them, NOT a=? OR b=? would negate
        // only the first comparison.
        return "NOT (" + condition.getSQL() + ")";
    }

    @Override
    public List<Object> getBindings()
    {
        // Negation adds no placeholder, so the inner bindings still match its question marks.
        return condition.getBindings();
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("condition", condition)
                .toString();
    }
}
