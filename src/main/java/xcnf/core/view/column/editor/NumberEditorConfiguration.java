package xcnf.core.view.column.editor;

/**
 * The input rules of a number editor.
 */
public interface NumberEditorConfiguration {

  /**
   * @return true if no filter prevents wrong input
   */
  boolean isUnfiltered();

  /**
   * @return true if no sign (+ or -) is allowed
   */
  boolean isUnsigned();
}
