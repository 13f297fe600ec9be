package xcnf.core.view.column;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.IntegerEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

/**
 * Integer column on top of the decimal column. Values are loaded, parsed and edited as Integer,
 * and shown without grouping separators or decimals.
 */
public class ColumnDescInteger extends ColumnDescDecimal {
  private static final long serialVersionUID = 1L;

  public ColumnDescInteger() {
    this(null);
  }

  public ColumnDescInteger(String columnName) {
    super(columnName);
  }

  @Override
  public final Class<?> getColumnClass() {
    return Integer.class;
  }

  @Override
  public Editor<?> newEditor() {
    // A configured data precision is handed to the editor. Without one the editor's default
    // precision applies.
    return Editors.initalizeEditor(getViewContext(), getDataPrecision().isPresent()
        ? new IntegerEditor(getDataPrecision().get())
        : new IntegerEditor(), null);
  }

  @Override
  public boolean check() {
    return check(Integer.class.getSimpleName());
  }

  @Override
  public CellRenderer getRenderer() {
    return new IntegerRenderer();
  }

  @Override
  public Object loadValue(Object value) {
    return value == null ? null : loadIntegerValueOf(value);
  }

  @Override
  public Integer parseValue(Object value) {
    // The value must be a String, or a ClassCastException is thrown. Non-numeric text throws
    // NumberFormatException.
    String myString = (String) value;
    return Integer.valueOf(myString);
  }

  private static class IntegerRenderer extends XcnfDefaultRenderer {

    public IntegerRenderer() {
      super();
    }

    protected IntegerRenderer(IntegerRenderer original) {
      super(original);
    }

    @Override
    public CellRenderer makeClone() {
      return new IntegerRenderer(this);
    }

    /**
     * Sets the String object for the cell being rendered to <code>value</code>.
     *
     * @param value the string value for this cell; if value is <code>null</code> it sets the text value to an empty
     *        string
     * @see JLabel#setText
     */
    @Override
    public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
      setText(renderValue(value));
      return getLabel();
    }

    /**
     * Formats a value of type Integer without grouping separators and decimals.
     *
     * @param value the value that should be formatted
     * @return the string that is displayed
     */
    private static String renderValue(Object value) {
      // Any Number is narrowed with intValue, so 3.9 shows as "3". Non-numbers are shown through
      // toString, and null as an empty string.
      return (value instanceof Number) ? Integer.toString(((Number) value).intValue()) : Objects.toString(value, "");
    }

    @Override
    public boolean isNumber() {
      return true;
    }
  }

}
