/*
 * Shared empty condition with empty SQL and no bindings, used to mean no condition instead of
 * null. CompositeCondition drops it from combinations, and LinkConditionVariable treats it as
 * having no link. Callers detect it with instanceof.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;

public final class VoidCondition implements Condition
{
    private static final VoidCondition SINGLETON = new VoidCondition();

    private VoidCondition() {}

    public static VoidCondition get()
    {
        return SINGLETON;
    }

    @Override
    public String getSQL()
    {
        return "";
    }

    @Override
    public List<Object> getBindings()
    {
        return Collections.emptyList();
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).toString();
    }
}
