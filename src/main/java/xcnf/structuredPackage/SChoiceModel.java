package xcnf.structuredPackage;

import xcnf.core.view.column.editor.ChoiceModel;

/**
 * derivation of ChoiceModel filtering rows by type and rights
 */
public class SChoiceModel extends ChoiceModel {

  /** serial version */
  private static final long serialVersionUID = 1L;

  /** type and rights specifier */
  private TypeDesc[] myTds;

  /** indicates if all types are editable */
  private boolean myEditAll;

  /** main constructor */
  public SChoiceModel() {}

  /**
   * complex constructor
   *
   * @param editAll true, if all types are editable
   */
  SChoiceModel(boolean editAll) {
    myEditAll = editAll;
  }

  /**
   * sets type and rights specifier
   *
   * @param tds type and rights specifier
   */
  void setTypeDesc(TypeDesc[] tds) {
    // Null means no type restriction, so every row with a type is valid.
    myTds = tds == null ? null : tds.clone();
  }

  /** filter for valid rows */
  private void filterValid() {
    // Valid rows are moved to the front of a same-sized map, and myRowCount then hides the rest.
    int[] newRowMap = new int[myRowMap.length];
    int newRowCount = 0;

    for (int i = 0; i < myRowCount; i++) {
      // With myEditAll set, no row is filtered out.
      if (myEditAll || isValidType(i, 0)) {
        newRowMap[newRowCount++] = myRowMap[i];
      }
    }
    myRowMap = newRowMap;
    myRowCount = newRowCount;

    updateSwitch();
  }

  /**
   * checks type validity
   *
   * @param row row
   * @param column column of the delete flag
   * @return false, if
   *     <ol>
   *       <li>value of this row out of myTds is nonexistent or
   *       <li>value of corresponding ViewDesc is not editable
   *     </ol>
   */
  private boolean isValidType(int row, int column) {
    // Column 3 holds the row's type as an Integer; a row without a type is never valid.
    Integer type = (Integer) super.getValueAt(row, 3);

    if (type == null) {
      return false;
    }

    if (myTds == null) {
      return true;
    }

    // This Boolean must not be null. True checks the delete right, false the insert right.
    Boolean value = (Boolean) super.getValueAt(row, column);
    boolean delete = value;

    // The first descriptor with a matching type decides, and an unmatched type is invalid.
    for (TypeDesc myTd : myTds) {
      if (myTd.type == type.intValue()) {
        boolean ret;

        if (delete) {
          ret = myTd.vd != null && myTd.vd.hasDeleteRight();
        } else {
          ret = myTd.vd != null && myTd.vd.hasInsertRight();
        }

        return ret;
      }
    }

    return false;
  }

  /**
   * loads master data and filter invalid rows
   *
   * @param value master value
   */
  @Override
  public void load(Number value) {
    super.load(value);
    // Filtering must follow every load, because loading rebuilds the rows.
    filterValid();
  }

  /**
   * stores to selected rows
   *
   * @return link value
   */
  @Override
  public Number storeToValue() {
    super.mapRowsToBase(-1, -1);

    return super.storeToValue();
  }
}
