package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.Box;
import javax.swing.JPanel;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.view.model.ViewModel;

/**
 * Package-private static helpers for row keys, model updates and row messages.
 */
final class ViewPanelHelper {

  private static final String HTML_TAG = "<html>";

  private ViewPanelHelper() {
    // not for instantiation
  }

  /**
   * get key String for data row and keyIndex
   *
   * @param viewModel of the table
   * @param row       index of the table
   * @param keyIndex  index of the key fields
   * @return the build key String
   */
  static String getKeyString(ViewModel viewModel, int row, int[] keyIndex) {

    // Every value, the last one included, is followed by '/'. Null becomes an empty string and a
    // Date uses the configured date-time format. Example: values A, null, 5 give "A//5/".
    StringBuilder keyStringBuilder = new StringBuilder();
    // A null keyIndex means all columns, in model order.
    int cols = keyIndex != null ? keyIndex.length : viewModel.getColumnCount();
    for (int k = 0; k < cols; k++) {

      int column = keyIndex != null ? keyIndex[k] : k;
      Object value = viewModel.getValueAt(row, column);

      String formatedValue = (value instanceof Date)
          ? XCNFSettings.getDateTimeFormat().format((Date) value) : Objects.toString(value, "");

      keyStringBuilder.append(formatedValue).append('/');
    }

    return keyStringBuilder.toString();
  }

  /**
   * A non-null argument comes back unchanged; the caller must keep the returned panel.
   */
  static JPanel makeFlowLayoutPanelIfNull(JPanel panel) {

    if (panel != null) {
      return panel;
    }
    return new JPanel(new VerticalFlowLayout());
  }

  static JPanel makeBorderLayoutPanel() {

    return new JPanel(new BorderLayout());
  }

  /**
   * Minimum, preferred and maximum size are all 2x30, so layouts keep this placeholder at a fixed
   * size.
   */
  static Box.Filler newFakeButton() {

    Dimension dim = new Dimension(2, 30);
    return new Box.Filler(dim, dim, dim);
  }

  /**
   * Null stays null, and a message that does not start with <html> after trimming is returned as
   * is. Otherwise everything after the first <html> is kept. Example: "  <html>Bad" gives "Bad".
   */
  static String trailingHtmlMsg(final String msg) {

    if (msg == null) {
      return null;
    }

    if (!msg.trim().startsWith(HTML_TAG)) {
      return msg;
    }

    int htmlTagIndex = msg.indexOf(HTML_TAG);
    return msg.substring(htmlTagIndex + HTML_TAG.length());
  }

  /**
   * Unlike getKeyString there is no trailing '/', null becomes "null" and dates use
   * Date.toString(), so keys from the two methods are not comparable. Example: A, null, 5 give
   * "A/null/5".
   */
  static String getKey(Object[] rowData) {

    return Stream.of(rowData).map(Objects::toString).collect(Collectors.joining("/"));
  }

  /**
   * keyIndex must not be null. Formats like getKey(Object[]), so both match when rowData holds the
   * key values in keyIndex order.
   */
  static String getKey(ViewModel viewModel, int row, int[] keyIndex) {

    return IntStream.range(0, keyIndex.length)
        .mapToObj(index -> Objects.toString(viewModel.getValueAt(row, keyIndex[index])))
        .collect(Collectors.joining("/"));
  }

  static ViewPanel getRootViewPanel(ViewPanel viewPanel) {

    ViewPanel rootVp = viewPanel;

    while (rootVp.getMaster() != null && rootVp.getMaster() != rootVp) {
      rootVp = rootVp.getMaster();
    }

    return rootVp;
  }

  /**
   * Each dstModel row listed in dstSelected takes every column from the first srcModel row with
   * equal key columns. Rows without a match stay unchanged. Both models need the same column
   * layout, since indexes taken from dstModel are used on srcModel.
   */
  static void silentUpdateModel(ViewModel dstModel, int[] dstSelected, ViewModel srcModel) {

    /*
     * Get the list of keys to find the corresponding record in the reference model
     * Note that key field list could be empty:
     * in this case use all fields
     */
    int[] keyIndex = getKeyIndex(dstModel);

    /*
     * Iterate the dataModel to update
     */
    for (int dstRow : dstSelected) {

      // Iterate the reference model
      int srcRow = getSrcRow(keyIndex, dstModel, dstRow, srcModel);
      if (srcRow != -1) {
        // Record found, store values
        silentCopyRow(srcModel, srcRow, dstModel, dstRow);
      }
    }
  }

  /**
   * Return the model index of the key fields
   *
   * @param model
   * @return model indexes of the key fields, all columns if no keys are defined
   */
  private static int[] getKeyIndex(ViewModel model) {

    // Without declared keys all columns are compared, so a row only matches when every value is
    // equal.
    int[] key = model.getKeyIndizes();
    // no keys were found in the DataModel description :
    // use all fields
    if (key == null || key.length == 0) {
      key = new int[model.getColumnCount()];
      for (int k = 0; k < key.length; k++) {
        key[k] = k;
      }
    }
    return key;
  }

  /**
   * Silently sets all values from <code>dstModel</code> in <code>dstRow</code> to the values
   * from <code>srcModel</code> in row <code>srcRow</code>.
   *
   * @param srcModel
   * @param srcRow
   * @param dstModel
   * @param dstRow
   */
  private static void silentCopyRow(ViewModel srcModel, int srcRow, ViewModel dstModel, int dstRow) {

    // Columns are copied by index up to srcModel's column count, so dstModel needs at least as
    // many columns.
    int columns = srcModel.getColumnCount();
    for (int k = 0; k < columns; k++) {
      Object value = srcModel.getValueAt(srcRow, k);
      dstModel.setVal(value, dstRow, k);
    }
  }

  private static int getSrcRow(int[] keyIndex, ViewModel dstModel, int dstRow, ViewModel srcModel) {

    int rows = srcModel.getRowCount();
    // Linear scan where the first match wins: duplicate keys in srcModel always resolve to the
    // lowest row.
    for (int i = 0; i < rows; i++) {
      boolean found = true;
      for (int element : keyIndex) {
        Object dstKey = dstModel.getValueAt(dstRow, element);
        Object srcKey = srcModel.getValueAt(i, element);
        if (!Objects.equals(dstKey, srcKey)) {
          found = false;
          break;
        }
      }
      if (found) {
        return i;
      }
    }

    return -1;
  }

  static StringBuilder buildErrorMessage(String origMsg, int invalidRow) {

    // trailingHtmlMsg is non-null whenever origMsg is, so every non-null message gets exactly one
    // leading <html> and its own tag is removed. Example: "<html>x" with row 3 gives "<html>Zeile
    // 3: x".
    final String trailingHtmlMsg = trailingHtmlMsg(origMsg);

    StringBuilder msg = new StringBuilder();
    if (trailingHtmlMsg != null) {
      msg.append(HTML_TAG);
    }
    // -1 uses the filtered-row label instead of a number. A null origMsg is appended as "null".
    if (invalidRow != -1) {
      msg.append("Zeile ").append(invalidRow);
    } else {
      msg.append("gefilterte Zeile");
    }
    msg.append(": ");
    msg.append(trailingHtmlMsg != null ? trailingHtmlMsg : origMsg);

    return msg;
  }

  static StringBuilder buildWarningMessage(final String validatorMessage, final int wRow) {

    final String trailingHtmlMsg = trailingHtmlMsg(validatorMessage);

    final StringBuilder msg = new StringBuilder();
    if (trailingHtmlMsg != null) {
      msg.append(HTML_TAG);
    }
    // Same layout as buildErrorMessage; -1 gives "Zeile gefiltert: ".
    msg.append("Zeile ").append(wRow != -1 ? wRow : "gefiltert").append(": ");
    msg.append(trailingHtmlMsg != null ? trailingHtmlMsg : validatorMessage);

    return msg;
  }
}
