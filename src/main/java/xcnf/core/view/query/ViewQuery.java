package xcnf.core.view.query;

/**
 * The query of a view: the select statement with its bindings.
 */
public interface ViewQuery extends QueryPart
{
}
