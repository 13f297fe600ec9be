/*
 * Renders a bitmask as the list of keylist entries whose key bits it contains. init resolves a
 * keylist's base model and the indexes of its key and value columns; it must run before rendering.
 * Rendering scans every row of that model and keeps each row whose key shares a bit with the cell
 * value. The value-column texts of those rows are joined with the separator, in row order.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;

/**
 * LongRenderer also used for bitmap values, renders selected entries of the keylist in separated format.
 */
public class MultipleChoiceRenderer extends XcnfDefaultRenderer {
  /**
   * Used by init to reach the KeylistManager.
   */
  private final ViewContext context;
  private ViewModel myKeylistModel;
  private int myKeyIndex;
  private int myValueIndex;
  /**
   * Set in init; a null argument there selects " | ".
   */
  private String mySeparator;

  public MultipleChoiceRenderer(final ViewContext ctx) {
    context = ctx;
  }

  protected MultipleChoiceRenderer(final MultipleChoiceRenderer original) {
    super(original);
    context = original.context;
    myKeylistModel = original.myKeylistModel;
    myKeyIndex = original.myKeyIndex;
    myValueIndex = original.myValueIndex;
    mySeparator = original.mySeparator;
  }

  @Override
  public CellRenderer makeClone() {
    return new MultipleChoiceRenderer(this);
  }

  //TODO: Falls das so in zukunft noch gebraucht wird,. dann migrieren wir auf
  // setParams(String).
  public void init(String keylistName, String keyColumn, String valueColumn, String separator) {
    myKeylistModel = context.getInstance(KeylistManager.class)
        .getKeylist(keylistName)
        .getBaseModel();
    // findColumn returns -1 for an unknown name, so init fails right away instead of during
    // rendering.
    myKeyIndex = myKeylistModel.findColumn(keyColumn);
    if (myKeyIndex == -1) {
      throw new IllegalStateException("can't find column " + keyColumn);
    }
    myValueIndex = myKeylistModel.findColumn(valueColumn);
    if (myValueIndex == -1) {
      throw new IllegalStateException("can't find column " + valueColumn);
    }
    mySeparator = separator != null ? separator : " | ";
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model,
                                                 final Object value,
                                                 final int row,
                                                 final int column) {
    // A null cell counts as 0, which matches no row and renders as "". A non-Number value throws
    // ClassCastException.
    long val = value == null ? 0 : ((Number) value).longValue();
    StringBuilder valStr = new StringBuilder();
    int rows = myKeylistModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      long key = ((Number) myKeylistModel.getValueAt(i, myKeyIndex)).longValue();
      // Any shared bit is enough. Example: value 5 (binary 101) matches keys 1 and 4 but not 2. A
      // key with several bits, such as 3, also matches 5.
      if ((val & key) != 0) {
        String symbol = (String) myKeylistModel.getValueAt(i, myValueIndex);
        valStr.append(symbol)
            .append(mySeparator);
      }
    }
    if (valStr.length() > 0) {
      // Every match appends one separator, so exactly one is removed. Example: "A | B | " becomes
      // "A | B".
      valStr.setLength(valStr.length() - mySeparator.length()); // entferne letztes Trennzeichen.
    }
    setText(valStr.toString());
    return getLabel();
  }
}
