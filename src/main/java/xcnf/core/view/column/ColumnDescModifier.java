package xcnf.core.view.column;

/**
 * Modifies the column descriptions of a view after they were loaded.
 */
@FunctionalInterface
public interface ColumnDescModifier {

  public void modifyColumnDescs(String viewName, AbstractColumnDesc[] columnDescs);
}
