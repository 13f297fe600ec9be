package xcnf.core.view.query;

/**
 * A where condition: a {@link QueryPart} that can be joined with others.
 */
public interface Condition extends QueryPart
{
    /**
     * How conditions are joined.
     */
    enum Operator
    {
        AND, OR;

        /**
         * @return the SQL keyword of this operator
         */
        public String toSQL()
        {
            return name();
        }
    }
}
