package xcnf.core.view.column.style;

/**
 * Creates the styler of a column from the parameters of its {@code {s ...}} tag.
 */
public interface StylerFactory {

  public Styler newStylerOf(String columnName, String params);
}
