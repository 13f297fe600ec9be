package xcnf.core.view.column.checker;

/**
 * A checker of a column, named with its parameters in TYPE_PARAMS ({@code {e ...}}, {@code {n ...}},
 * {@code {v ...}}).
 */
public interface LegacyColumnChecker {

  /**
   * setzt die Parameter aus der Deklaration, null ohne Parameter
   */
  void setParams(String params);
}
