/*
 * Lov long keylist column whose select field is a LovSelField set to multiple edit and select
 * mode. Its select editor is built by ColumnDescs.createLovOrSelectEditor from the view model,
 * editor params and column index.
 */
package xcnf.core.view.column;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.editor.Editor;

public final class ColumnDescKeylistLongLovSel extends ColumnDescKeylistLongLov {

  private static final long serialVersionUID = 1L;

  @Override
  public IMaskField createSelectField() {
    LovSelField selectField = new LovSelField();
    selectField.setMultipleEdit(true);
    selectField.setSelectMode(true);
    return selectField;
  }

  @Override
  public Editor getSelectEditor() {
    return ColumnDescs.createLovOrSelectEditor(getViewModel(), editorParams, columnIndex);
  }

}
