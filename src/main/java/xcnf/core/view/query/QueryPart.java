package xcnf.core.view.query;

import java.util.List;

/**
 * A piece of SQL together with the values bound to its parameters, in order.
 */
public interface QueryPart
{
    /**
     * @return the SQL text, with a {@code ?} for each binding
     */
    String getSQL();

    /**
     * @return the values bound to the parameters of {@link #getSQL()}, in order
     */
    List<Object> getBindings();
}
