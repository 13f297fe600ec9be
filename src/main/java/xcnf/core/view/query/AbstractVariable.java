/*
 * Holds the name and default that variables share, and leaves the value to subclasses; by default
 * the label is the name and the type is String.
 */
package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * A variable with a name and a default.
 */
public abstract class AbstractVariable implements Variable
{
    private final String name;
    private final String defaultValue;

    protected AbstractVariable(String name, String defaultValue)
    {
        // A null name fails here with NullPointerException, at construction, while the default may
        // be null.
        this.name = Objects.requireNonNull(name);
        this.defaultValue = defaultValue;
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final String getDefault()
    {
        return defaultValue;
    }

    /**
     * Label and type can be overridden, but name and default are final.
     */
    @Override
    public String getLabel()
    {
        return name;
    }

    @Override
    public Class<?> getType()
    {
        return String.class;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("default", defaultValue)
                .toString();
    }
}
