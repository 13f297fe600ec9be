package xcnf.core.view;

/**
 * Changes the query of a view before the user's conditions are appended.
 */
public interface WhereModifier
{
    /**
     * @param query the query so far, changed in place
     * @param containsWhere whether the query already has a where clause
     * @return whether the query has a where clause afterwards
     */
    boolean modifyWhere(StringBuilder query, boolean containsWhere);
}
