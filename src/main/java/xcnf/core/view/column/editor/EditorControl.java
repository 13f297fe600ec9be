package xcnf.core.view.column.editor;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Holds the editor that is currently editing (there is at most one at a time) and the listeners
 * that are told when editing ended. A modal dialog opened by an editor pushes the current editor
 * away and pops it back when it closes.
 */
public final class EditorControl {

  private static Editor<?> current;

  private static final Deque<Editor<?>> editors = new LinkedList<>();

  private static final Deque<EditorListener> listeners = new LinkedList<>();

  private EditorControl() {
  }

  public static Editor<?> getCurrent() {
    return current;
  }

  public static void setCurrent(final Editor<?> editor) {
    current = editor;
  }

  /**
   * stoppt das aktuelle Editieren; liefert false, wenn der Wert nicht übernommen werden konnte
   */
  public static boolean stopEditing() {
    if (AbstractEditor.locked) {
      return false;
    }
    final Editor<?> editor = current;
    if (editor == null) {
      return true;
    }
    return editor.stopCellEditing();
  }

  /**
   * stoppt das aktuelle Editieren beim Verlassen mit Tab
   */
  public static boolean stopEditingByTab() {
    if (AbstractEditor.locked) {
      return false;
    }
    final Editor<?> editor = current;
    if (editor == null) {
      return true;
    }
    return editor.transferCellEditing();
  }

  /**
   * bricht das aktuelle Editieren ab
   */
  public static void cancelEditing() {
    final Editor<?> editor = current;
    if (editor != null) {
      editor.cancelCellEditing();
    }
    current = null;
  }

  /**
   * merkt sich den aktuellen Editor (z.B. vor dem Öffnen eines modalen Dialogs)
   */
  public static void push() {
    editors.push(current);
    current = null;
  }

  /**
   * stellt den mit push gemerkten Editor wieder her
   */
  public static void pop() {
    current = editors.poll();
    if (current != null) {
      current.restoreCellEditing();
    }
  }

  public static void pushListener(final EditorListener listener) {
    listeners.push(listener);
  }

  public static void popListener() {
    listeners.poll();
  }

  /**
   * teilt dem obersten Listener mit, dass das Editieren beendet wurde
   */
  public static void notifyListeners(final boolean ok) {
    final EditorListener listener = listeners.peek();
    if (listener != null && (current == null || !current.skipNotification())) {
      listener.editingStopped(ok);
    }
  }

  /**
   * liefert die Zeile des aktuellen Editors, -1 ohne Editor
   */
  public static int getEditingRow() {
    final Editor<?> editor = current;
    return editor == null ? -1 : editor.getEditingRow();
  }
}
