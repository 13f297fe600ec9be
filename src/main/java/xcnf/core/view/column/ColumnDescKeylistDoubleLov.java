/*
 * Double keylist column that swaps in a list-of-values data field and takes its select editor from
 * a keylist editor factory, keyed by the column's keylist name.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;

/**
 * Double keylist column using a list-of-values field and a keylist select editor.
 */
public class ColumnDescKeylistDoubleLov extends ColumnDescKeylistDouble {

  private static final long serialVersionUID = 1L;

  @Override
  public IMaskField createDataField() {
    return new LovField();
  }

  @Override
  public Editor getSelectEditor() {
    // A fresh factory is built on each call, so no editor state is shared between calls.
    EditorFactoryLegacy factory = new KeylistEditor<>();
    return factory.getSelectEditor(getViewContext(), getKeylist().getKeylistName());
  }
}
