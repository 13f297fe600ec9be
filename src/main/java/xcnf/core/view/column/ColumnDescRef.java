/*
 * Stores self-reference IDs as SQL text by doubling each single quote. Unlike
 * ColumnDescString.storeValue, it adds no surrounding quotes.
 */
package xcnf.core.view.column;

/**
 * Column Description for a Column holding IDs of the Table itself (Self References).
 */
public final class ColumnDescRef extends ColumnDescString {

  private static final long serialVersionUID = 1L;

  @Override
  public String storeValue(Object val) {
    if (val == null) {
      return "null";
    }
    String valS = val.toString();
    StringBuilder buf = new StringBuilder(valS.length());
    int start = 0;
    int ind = valS.indexOf('\'');
    if (ind != -1) {
      // Copies the text up to each quote and then writes two quotes, so ab'c becomes ab''c.
      do {
        buf.append(valS.substring(start, ind));
        buf.append("''");
        start = ind + 1;
        ind = valS.indexOf('\'', start);
      } while (ind != -1);
      buf.append(valS.substring(start));
    }
    else {
      buf.append(valS);
    }
    return buf.toString();
  }
}
