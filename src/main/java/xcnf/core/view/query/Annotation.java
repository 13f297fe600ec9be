package xcnf.core.view.query;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * An annotation of a view's query: a line {@code @TYPE} or {@code @TYPE(arguments)} of its own in
 * the query text (see {@link Annotations}).
 */
public class Annotation
{
    /**
     * The kinds of annotation.
     */
    public enum Type
    {
        /** The query places the user's conditions itself: {@code ${xcnf.ADDITIONAL_WHERE_CONDITIONS}}. */
        NO_ADDITIONAL_WHERE_CONDITIONS,
        /** The query places the link condition itself: {@code ${xcnf.LINK_CONDITION}}. */
        NO_LINK_CONDITION,
        /** The query places the row limit itself: {@code ${xcnf.ROWNUM_LIMIT}}. */
        NO_ROWNUM_LIMIT,
        /** A parameter {@code ${xcnf.<name>}}: {@code @PARAMETER(name, type, default, label)}. */
        PARAMETER,
        /** Each {@code #{expression}} in the query is replaced by its value, computed in the database. */
        FUNCTION
    }

    private final Type type;

    public Annotation(Type type)
    {
        this.type = Objects.requireNonNull(type);
    }

    public final Type getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .toString();
    }
}
