package xcnf.core.view.column.editor;

import xcnf.core.context.ViewContext;

/**
 * a text editor which returns the rendered string if value is not a string
 */
public final class RenderedTextEditor extends BasicTextEditor {
  private static final long serialVersionUID = 1L;

  @Override
  public RenderedTextEditor getEditor(ViewContext ctx, String params) {
    return Editors.initalizeEditor(ctx, new RenderedTextEditor(), params);
  }

  /**
   * get the text to edit: if value is already a string use it
   * otherwise use the rendered value
   *
   * @return string representation of the value
   */
  @Override
  protected String getTextToEdit() {
    Object value = myModel.getValueAt(myRow, myColumn);
    // Strings are edited as they are; any other value is edited as the text rendered for its
    // column.
    return value instanceof String
        ? (String) value
            : myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
  }
}
