/*
 * Base class for ViewQuery decorators. A subclass passes the wrapped query to the constructor and
 * overrides only what it changes, while getSQL, getBindings and Guava's toString pass through.
 * delegate() is final, so subclasses cannot redirect the target.
 */
package xcnf.core.view.query;

import com.google.common.collect.ForwardingObject;

import java.util.List;

public abstract class ForwardingViewQuery
        extends ForwardingObject
        implements ViewQuery
{
    private final ViewQuery delegate;

    public ForwardingViewQuery(ViewQuery delegate)
    {
        this.delegate = delegate;
    }

    @Override
    protected final ViewQuery delegate()
    {
        return delegate;
    }

    @Override
    public String getSQL()
    {
        return delegate().getSQL();
    }

    @Override
    public List<Object> getBindings()
    {
        return delegate().getBindings();
    }
}
