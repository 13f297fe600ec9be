package xcnf.core.view;

/**
 * Configuration of how a view shall be displayed.
 */
public interface ViewConfiguration {
  /**
   * @return title used for export
   */
  String getExportTitle();
}
