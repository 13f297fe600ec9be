/*
 * Formats date cells as text. A DateValue is first reduced to its getDateVon date. A Date is then
 * formatted by Utilities.formatDate using the dateOnly flag, any other value uses toString, and
 * null gives "".
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Date;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.DateValue;

/**
 * Changes the Date to a formatted string and renders that.
 */
@Deprecated(forRemoval = true)
public class LegacyDateRenderer extends XcnfDefaultRenderer {

  /**
   * Flag, ob nur Datum oder mit Uhrzeit.
   */
  private final boolean myDateOnly;

  /**
   * The flag is passed to Utilities.formatDate for every Date rendered; clones copy it.
   */
  public LegacyDateRenderer(final boolean dateOnly) {
    myDateOnly = dateOnly;
  }

  protected LegacyDateRenderer(final LegacyDateRenderer original) {
    super(original);
    myDateOnly = original.myDateOnly;
  }

  @Override
  public CellRenderer makeClone() {
    return new LegacyDateRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model, final Object value,
                                                 final int row, final int column) {
    setText(convertToText(value));
    return getLabel();
  }

  protected String convertToText(Object value) {
    final Object valueToConvert;
    // The DateValue is unwrapped first so that its start date reaches the Date branch below.
    valueToConvert = value instanceof DateValue ? ((DateValue) value).getDateVon() : value;
    return valueToConvert instanceof Date ?
        Utilities.formatDate((Date) valueToConvert, myDateOnly) :
        Objects.toString(valueToConvert, "");
  }

}
