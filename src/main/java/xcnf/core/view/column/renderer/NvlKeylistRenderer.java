/*
 * Keylist renderer that shows a configurable text for null cells outside SelectModel; every other
 * case goes to KeylistRenderer. setParams sets that text, using "Sonstige" when params is null.
 * Because this setParams replaces the inherited one, the keylist has to be supplied through init.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.xselectPackage.SelectModel;

public final class NvlKeylistRenderer extends KeylistRenderer {
  private static final String TEXT_FOR_NULL_DEFAULT = "Sonstige";
  private String textForNull;

  public NvlKeylistRenderer() {
    // NOP
  }

  protected NvlKeylistRenderer(final NvlKeylistRenderer original) {
    super(original);
    textForNull = original.textForNull;
  }

  @Override
  public CellRenderer makeClone() {
    return new NvlKeylistRenderer(this);
  }

  @Override
  public void setParams(String params) {
    // This does not call the inherited setParams, so no keylist is looked up here. The whole
    // parameter string becomes the null text.
    textForNull = Objects.toString(params, TEXT_FOR_NULL_DEFAULT);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model, final Object value,
                                                 final int row, final int column) {

    Component result = null;

    // In a SelectModel a null value still goes to the superclass, which renders it as "".
    if (!(model instanceof SelectModel) && value == null) {
      setText(textForNull);
      result = getLabel();
    } else {
      /* Fall back on normal KeylistRenderer. */
      result = super.getModelCellRendererComponent(model, value, row, column);
    }

    return result;
  }
}
