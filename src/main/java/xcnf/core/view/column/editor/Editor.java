/*
 * Contract for mask and table cell editors. It extends Swing's TableCellEditor with a view
 * context, model binding, click and edit-mode control, and a factory for the editor's data field
 * of type T.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;
import xcnf.core.view.model.ViewModel;

public interface Editor<T extends IMaskField> extends TableCellEditor {

  public static enum Status {
    CLOSED, FOCUSED, OPEN;
  }

  default void parseParams(final String params) {
    // NOP
  }

  public ViewContext getViewContext();

  default T newDataField(final int pdfModifier) {
    // The default supplies a plain EditField with an unchecked cast to T; editors with a more
    // specific field type override it, as the date picker editor does.
    return (T) new EditField();
  }

  public void setViewModel(ViewModel viewModel);

  public void setClickCount(int clickCount);

  public int getClickCount();

  public boolean editOnClick(boolean isSelected);

  public Component getMaskCellEditorComponent(IDataModel model, Object value, boolean isSelected, int row, int column, T instance);

  public Component getMaskCellEditorComponent(IDataModel model, Object value, boolean isSelected, int row, int column);

  public void setEditing(boolean editing);

  public void setMultipleEdit(boolean multipleEdit);

  public void refresh();

  public boolean skipNotification();

  public void setSelectMode();

  public boolean transferCellEditing();

  public void restoreCellEditing();

  public int getEditingRow();

  default boolean supportEditNext() {
    // Read by Editors.unsupportedEditor; an implementation opts in by returning true.
    return false;
  }
}
