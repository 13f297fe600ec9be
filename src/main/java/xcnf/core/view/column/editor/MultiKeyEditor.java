package xcnf.core.view.column.editor;

import java.util.StringJoiner;
import java.util.StringTokenizer;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.KeylistField;

/**
 * Keylist editor for several keys (e.g. in a filter): each value picked from the list is added to
 * the text, and the value is the blank separated list of their keys.
 */
public final class MultiKeyEditor extends KeylistEditor<KeylistField> {

  private static final long serialVersionUID = 1L;

  @Override
  public void closeList(final boolean requestFocus) {
    final String before = editorComponent.getText().trim();
    super.closeList(requestFocus);
    final String picked = editorComponent.getText().trim();
    // The picked value is added to the values already there instead of replacing them.
    if (!before.isEmpty() && !picked.isEmpty() && !before.equals(picked)) {
      editorComponent.setText(before + " " + picked);
    }
  }

  /**
   * liefert die Schlüssel der Werte im Text, durch Leerzeichen getrennt; Texte ohne Schlüssel
   * bleiben stehen
   */
  @Override
  protected Object getNewValue() {
    final StringJoiner keys = new StringJoiner(" ");
    final StringTokenizer tokenizer = new StringTokenizer(editorComponent.getText());
    while (tokenizer.hasMoreTokens()) {
      final String token = tokenizer.nextToken();
      final Object key = getKeylist().getKey(token);
      keys.add(key != null ? key.toString() : token);
    }
    return keys.length() == 0 ? null : keys.toString();
  }
}
