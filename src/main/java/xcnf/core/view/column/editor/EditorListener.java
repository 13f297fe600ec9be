package xcnf.core.view.column.editor;

/**
 * Is told when the editing of a cell or mask field ended; {@code ok} is true when it ended with a
 * confirmation (Enter).
 */
public interface EditorListener {

  public void editingStopped(boolean ok);
}
