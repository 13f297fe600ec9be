/*
 * Placeholder editor that never edits: it reports each cell as not editable, shows an empty panel
 * and hands back its value untouched. Both factory methods set the view context on this same
 * instance and return it. As a result, normal and select lookups share one editor, and the
 * parameter string is ignored.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;

public final class DummyEditor extends AbstractEditor<EditField> implements EditorFactoryLegacy<EditField, EditField> {

  private static final long serialVersionUID = 1L;

  @Override
  public final EditField newDataField(int pdfModifier) {
    return super.newDataField(pdfModifier);
  }


  @Override
  public Editor<EditField> getEditor(ViewContext ctx, String params) {
    setViewContext(ctx);
    return this;
  }

  @Override
  public Editor<EditField> getSelectEditor(ViewContext ctx, String params) {
    return getEditor(ctx, params);
  }

  @Override
  public boolean isCellEditable(final EventObject anEvent) {
    // JTable asks this before starting an edit, so editing never begins with this editor.
    return false;
  }

  @Override
  public Component getEditorComponent() {
    // A new empty panel per call; nothing in it is read back.
    return new JPanel();
  }

  @Override
  protected void initEditorComponent() {
    // NOP
  }

  @Override
  protected void updateValue() {
    // NOP
  }

  @Override
  protected String checkValue() {
    return null;
  }

  @Override
  protected Object getNewValue() {
    // The value passes through unchanged, since there is no input component to read.
    return myValue;
  }

  @Override
  protected void setNewValue(final Object value) {
    // NOP
  }

  @Override
  protected void startCellEditing() {
    // NOP
  }

  @Override
  public void restoreCellEditing() {
    // NOP
  }

  @Override
  protected void removeListeners() {
    // NOP
  }


  @Override
  public void parseParams(final String params) {
    // NOP
  }


  @Override
  public void refresh() {
    // NOP
  }

}
