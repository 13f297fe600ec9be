/*
 * Holds one master-to-detail column pairing of a link, filled from one row of the link-column
 * query starting at a column index the caller chooses.
 */
package xcnf.core.view.link;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import xcnf.core.jdbc.SqlTools;

public final class LinkColumnDesc implements Cloneable, Serializable {


  private static final long serialVersionUID = 1L;

  /**
   * The link name comes first so a caller can read it from column 1 and pass column 2 to load;
   * callers append their own where clause, which must also match the link names of C and L.
   */
  static final String QUERY = "select C.LINK_NAME,C.MASTER_COLUMN,C.DETAIL_COLUMN,C.KEY_LINK from XCNF_LINK_COLUMN C join XCNF_LINK L on C.MASTER_VIEW=L.MASTER_VIEW ";

  public String masterColumn;
  public String detailColumn;
  public boolean keyLink;

  /**
   * Reads three consecutive columns and returns the index after them, e.g. start 2 returns 5; a
   * null column name on either side is copied from the other.
   */
  int load(int start, ResultSet resultSet) throws SQLException {
    this.masterColumn = resultSet.getString(start++);
    this.detailColumn = resultSet.getString(start++);
    if (this.detailColumn == null) {
      this.detailColumn = this.masterColumn;
    }
    if (this.masterColumn == null) {
      this.masterColumn = this.detailColumn;
    }
    this.keyLink = SqlTools.getXcnfEncodedBooleanFrom(resultSet, start++);
    return start;
  }

  public boolean isKeyLink() {
    return keyLink;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("masterColumn", this.masterColumn).add("detailColumn", this.detailColumn).add("keyLink", this.keyLink).toString();
  }
}
