/*
 * Describes a column holding an INSERTED, UPDATED or DELETED state. Its column class is the State
 * enum, and both its XML type and its SQL are null.
 */
package xcnf.core.view.column;

import java.util.Objects;

public final class ColumnDescState extends AbstractColumnDesc {

  private static final long serialVersionUID = 1L;

  public enum State {
    INSERTED, UPDATED, DELETED
  }

  /**
   * Creates the state column; the label defaults to the property name.
   */
  public ColumnDescState(String property, String label) {
    super(Objects.requireNonNull(property));
    // A null label falls back to the property name, and the mask label is set to the same text.
    columnLabel = Objects.requireNonNullElse(label, property);
    maskLabel = columnLabel;
  }

  @Override
  public String xmlType() {
    return null;
  }

  @Override
  protected String getSql() {
    return null;
  }

  @Override
  public Class<?> getColumnClass() {
    return State.class;
  }

}
