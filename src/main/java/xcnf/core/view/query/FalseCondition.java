/*
 * Shared condition that is never true, rendered as 1 = 0 with no bindings and reachable only
 * through get().
 */
package xcnf.core.view.query;

import java.util.Collections;
import java.util.List;

public final class FalseCondition implements Condition
{
    private static final FalseCondition SINGLETON = new FalseCondition();

    private FalseCondition() {}

    public static FalseCondition get()
    {
        return SINGLETON;
    }

    @Override
    public String getSQL()
    {
        return "1 = 0";
    }

    @Override
    public List<Object> getBindings()
    {
        return Collections.emptyList();
    }
}
