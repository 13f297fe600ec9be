package xcnf.core.api.view.column;

/**
 * A column of a view, as the published API names it; {@code AbstractColumnDesc} is the one kind.
 */
public interface Column {
}
