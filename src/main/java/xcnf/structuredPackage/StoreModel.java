package xcnf.structuredPackage;

import xcnf.core.view.model.SimpleViewModel;

/**
 * StoreModel serves as temporary model to perform store operations without changing the visible
 * ViewModel
 */
public final class StoreModel extends SimpleViewModel {

  /** serial version */
  private static final long serialVersionUID = 1L;

  /** insert value of modification type */
  static final int INSERT = 1;

  /** update value of modification type */
  static final int UPDATE = 2;

  /** delete value of modification type */
  static final int DELETE = 3;

  /** first relevant column */
  private int startColumn;

  /**
   * opens model for footerless data model without key
   *
   * @param startColumn first relevant column (columnShift)
   * @param maxRowCount maximum row count for store operation
   */
  void open(int startColumn, int maxRowCount) {
    // myColumnCount must be set before open, as every row array is sized by it. More than
    // maxRowCount rows cannot be inserted.
    this.startColumn = startColumn;
    myInvalid = new boolean[maxRowCount];
    myDeleted = new boolean[maxRowCount];
    myModified = new boolean[maxRowCount][myColumnCount];

    myRowMap = new int[maxRowCount];
    myValue = new Object[maxRowCount][myColumnCount];
    myRowCount = 0;
    // -1 marks that no insert row has been seen yet; insertRaw and close resolve it.
    myInsertBase = -1;
  }

  /**
   * opens model for ordinary ViewModel (for update or insert without key)
   *
   * @param rowCount initial row count
   */
  void open(int rowCount) {

    myInvalid = new boolean[rowCount];
    myDeleted = new boolean[rowCount];
    myModified = new boolean[rowCount][myColumnCount];

    myRowMap = new int[rowCount];
    myValue = new Object[rowCount][myColumnCount];

    myRowCount = 0;
    myInsertBase = 0;
    myInsertIndex = 0;
  }

  /**
   * inserts raw data row
   *
   * @param key null or key value
   * @param value result row data
   * @param modified modification indicator for result row
   * @param modType modification type
   */
  void insertRaw(Object key, Object[] value, boolean[] modified, int modType) {
    // With a key, column 0 holds it and source columns shift by one. For example, startColumn 2
    // puts value[2] in column 1.
    myValue[myRowCount] = new Object[myColumnCount];
    boolean[] mod = new boolean[myColumnCount];
    myRowMap[myRowCount] = myRowCount;
    int start;
    if (key == null) {
      start = 0;
    } else {
      myValue[myRowCount][0] = key;
      start = 1;
    }

    for (int i = start; i < myColumnCount; i++) {
      myValue[myRowCount][i] = value[startColumn + i - start];
      mod[i] = modified[startColumn + i - start];
    }
    myModified[myRowCount] = mod;

    switch (modType) {
      case INSERT:
        if (myInsertBase == -1) {
          myInsertBase = myRowCount;
        }

        // myInsertIndex points one past the last inserted row.
        myInsertIndex = myRowCount + 1;
        myIns++;
        break;

      case UPDATE:
        myMod = true;
        break;

      case DELETE:
        myDeleted[myRowCount] = true;
        myDel++;
        break;

      // An unknown modType stores the row without counting it as a modification.
      default:
        break;
    }

    myRowCount++;
  }

  /** closes model and adjusts insert base */
  void close() {
    // Without inserts, base and index both equal the row count, leaving an empty insert range.
    if (myInsertBase == -1) {
      myInsertBase = myRowCount;
      myInsertIndex = myRowCount;
    }
  }
}
