package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.Objects;

/**
 * {@code @PARAMETER(name, type, default, label)}: a parameter {@code ${xcnf.<name>}} of the
 * query; type is one of String, Integer, Long, Double, Date; default is SQL.
 */
public final class ParameterAnnotation extends Annotation
{
    private final String name;
    private final Class<?> valueType;
    private final String defaultValue;
    private final String label;

    public ParameterAnnotation(String name, Class<?> valueType, String defaultValue, String label)
    {
        super(Type.PARAMETER);
        this.name = Objects.requireNonNull(name);
        this.valueType = Objects.requireNonNull(valueType);
        this.defaultValue = defaultValue;
        this.label = (label == null) ? name : label;
    }

    /**
     * @param typeName String, Integer, Long, Double or Date
     * @return the class of that name
     */
    static Class<?> valueTypeOf(String typeName)
    {
        switch (typeName) {
            case "String":
                return String.class;
            case "Integer":
                return Integer.class;
            case "Long":
                return Long.class;
            case "Double":
                return Double.class;
            case "Date":
                return Date.class;
            default:
                throw new IllegalArgumentException("Unknown parameter type: " + typeName);
        }
    }

    public String getName()
    {
        return name;
    }

    public Class<?> getValueType()
    {
        return valueType;
    }

    public String getDefault()
    {
        return defaultValue;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("valueType", valueType)
                .add("default", defaultValue)
                .add("label", label)
                .toString();
    }
}
