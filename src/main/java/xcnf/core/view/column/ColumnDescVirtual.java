/*
 * Describes a virtual column that heads a group of dependent columns repeated over several
 * sequences, and keeps one value per sequence for width, export width, alignment and colours. In
 * the column array, a non-slave virtual column (the master) is followed by dependent columns. Each
 * further virtual column there starts the next sequence. configureDependent, setPosDependent,
 * getExportWidth and setValue all find the sequence index by counting virtual columns, and stop at
 * a non-dependent column or when the count reaches seqCount. setValue updates the stored arrays,
 * and configureDependent then copies them onto the dependent columns.
 */
package xcnf.core.view.column;

import java.util.Arrays;

import xcnf.core.view.model.GridColumnModel;

public final class ColumnDescVirtual extends ColumnDescString {

  private static final long serialVersionUID = 1L;

  /**
   * Selects which per-sequence array getValues, setValues, setValue and getValue work on.
   */
  public enum Type {
    WIDTH,
    EXPORT_WIDTH,
    ALIGN,
    ALIGNMENT,
    TABLE_COLOUR,
    MASK_COLOUR
  };

  public ColumnDescVirtual() {
    virtual = true;
  }

  /**
   * Private, so named instances come only from makeColumnDescVirtual, which also sets the sequence
   * count and default widths.
   */
  private ColumnDescVirtual(String columnName) {
    super(columnName);
    virtual = true;
  }

  /**
   * Only the width and export width arrays are filled, with AbstractColumnDesc.DEFAULT_COLUMN_SIZE
   * for each of the seqCount sequences. The alignment and colour arrays stay null until set, so
   * configureDependent skips them.
   */
  public static ColumnDescVirtual makeColumnDescVirtual(int seqCount, String name) {
    ColumnDescVirtual cdv = new ColumnDescVirtual(name);
    cdv.setSeqCount(seqCount);
    int[] width = new int[seqCount];
    for (int i = 0; i < seqCount; i++) {
      width[i] = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
    }
    cdv.setValues(Type.WIDTH, width);
    int[] exportWidth = new int[seqCount];
    for (int i = 0; i < seqCount; i++) {
      exportWidth[i] = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
    }
    cdv.setValues(Type.EXPORT_WIDTH, exportWidth);
    return cdv;
  }

  /**
   * Number of sequences; every stored array has this length, and the column walks stop once the
   * sequence index reaches it.
   */
  private int seqCount;
  public final int getSeqCount() {
    return seqCount;
  }
  private final void setSeqCount(int seqCount) {
    this.seqCount = seqCount;
  }

  /**
   * Each array is indexed by sequence number and is null until first set; getValues and setValues
   * copy on the way out and in.
   */
  private int[] width;
  private int[] exportWidth;
  private int[] alignType;
  private int[] alignmentType;
  private int[] tableColourType;
  private int[] maskColourType;

  /**
   * Applies the stored per-sequence values to the dependent columns following this column.
   */
  public void configureDependent(int type, AbstractColumnDesc[] cds, int column) {
    int seq = 0;
    // Example with seqCount 2 and columns [master, D1, D2, V, D3, D4, V]: D1 and D2 get the values
    // at index 0, and D3 and D4 get those at index 1. The second following virtual column raises
    // the index to 2 and ends the walk. A null entry also ends it.
    for (int k=column + 1; k<cds.length; k++) {
      if (cds[k] == null) {
        break;
      }
      if (cds[k].virtual) {
        seq++;
        if (seq >= seqCount) {
          break;
        }
      } else if (!cds[k].dependent) {
        break;
      } else if (type == GridColumnModel.COLUMN_TYPE) {
        if (width != null) {
          cds[k].setColumnWidth(width[seq]);
        }
        if (alignType != null) {
          cds[k].align = alignType[seq];
          cds[k].alignment = alignmentType[seq];
        }
        if (tableColourType != null) {
          cds[k].tableColourNr = tableColourType[seq];
        }
        if (maskColourType != null) {
          cds[k].maskColourNr = maskColourType[seq];
        }
      } else if (exportWidth != null){
        cds[k].setColumnExportWidth(exportWidth[seq]);
      }
    }
  }

  /**
   * Sets the positions of the columns following this column, interleaving the dependent
   * columns of each sequence.
   */
  public int setPosDependent(int type, AbstractColumnDesc[] cds, int column, int pos, boolean present) {
    // Dependent columns of one sequence are placed seqCount apart so that the sequences
    // interleave, and each virtual column moves the start up by one. Example with pos 10, seqCount
    // 2 and [master, D1, D2, V, D3, D4, V]: D1 gets 10, D2 gets 12, V and D3 both get 11, and D4
    // gets 13. The next virtual column ends the walk, and the result is 15 - 2 + 1 = 14, the
    // position after the last one used.
    int startPos = pos;
    int seq = 0;
    for (int k=column+1; k<cds.length; k++) {
      // Unlike configureDependent, null entries are skipped instead of ending the walk.
      if (cds[k] == null) continue;
      if (cds[k].virtual) {
        seq++;
        startPos++;
        if (seq >= seqCount) break;
        pos = startPos;
        if (type == GridColumnModel.COLUMN_TYPE) {
          cds[k].setColumnPosition(pos);
        } else {
          cds[k].setExportPosition(pos);
        }          
      } else if (!cds[k].dependent) {
        break;
      } else {
        if (type == GridColumnModel.COLUMN_TYPE) {
          cds[k].setColumnPosition(pos);
        } else {
          cds[k].setExportPosition(pos);
        }          
        // Only dependent columns are marked present; virtual columns just get a position.
        if (present) {
          if (type == GridColumnModel.COLUMN_TYPE) {
            cds[k].setColumnPresent(true);
          } else {
            cds[k].setExportPresent(true);
          }          
        }
        pos += seqCount;
      }
    }
    return pos - seqCount + 1;
  }

  /**
   * @see xcnf.core.view.column.AbstractColumnDesc#saveLayout() saveLayout
   */
  @Override
  public boolean saveLayout() {
    // True only while the column is present in the view.
    return columnPresent;
  }

  /**
   * @see xcnf.core.view.column.AbstractColumnDesc#saveExportLayout() saveExportLayout
   */
  @Override
  public boolean saveExportLayout() {
    // True only while the column is present in the export.
    return exportPresent;
  }

  /**
   * Returns the index of the nearest non-slave virtual column at or before column, or -1.
   */
  public static int getMasterColumn(AbstractColumnDesc[] cds, int column) {
    // The search includes column itself, so passing a master returns its own index.
    for (int k = column; k >= 0; k--) {
      if (cds[k].virtual && !cds[k].slave) {
        return k;
      }
    }
    return -1;
  }
  
  /**
   * Get array with export widths for relation.
   */
  public int[] getExportWidth(AbstractColumnDesc[] cds) {
    // The array starts at zeros, so it stays all zero when this descriptor is not found in cds by
    // identity, and a sequence without a dependent column keeps 0. When a sequence has several
    // dependent columns, the last one's export width wins.
    int[] res = new int[getSeqCount()];
    int seq = 0;
    for (int k=0; k<cds.length; k++) {
      if (cds[k] != this) {
        continue;
      }
      for (int kk=k+1; kk<cds.length; kk++) {
        if (cds[kk].virtual) {
          seq++;
          if (seq >= res.length) {
            break;
          }
        } else if (!cds[kk].dependent) {
          break;
        } else {
          res[seq] = cds[kk].columnExportWidth;
        }
      }
      break;
    }
    return res;
  }

  /**
   * Stores the value for the sequence of the given column, or for all sequences if the
   * column is the master column. Returns the master column.
   */
  public int setValue(Type type, AbstractColumnDesc[] cds, int value, int column) {
    // When nothing is stored yet for type, the array is seeded from the current values of the
    // seqCount entries starting at the master itself.
    int master = getMasterColumn(cds, column);
    int[] values = getValues(type);
    if (values == null) {
      values = new int[getSeqCount()];
      for (int k=0; k < values.length; k++) {
        values[k] = getValue(type, cds[master + k]);
      }
    }
    // For a column inside the group, the index is the number of virtual columns passed before
    // reaching it: with [master, D1, D2, V, D3] and column 4, the value lands at index 1. When the
    // master column is given, every sequence is set.
    if (master != column) {
      int seq = 0;
      for (int k=master + 1; k<cds.length; k++) {
        if (k == column) {
          values[seq] = value;
          break;
        } else if (seq >= getSeqCount()) {
          break;
        } else if (cds[k].virtual) {
          seq++;
        } else if (!cds[k].dependent) {
          break;
        }
      }
    } else {
      Arrays.fill(values, value);
    }
    setValues(type, values);
    return master;
  }

  private static int getValue(Type type, AbstractColumnDesc columnDesc) {
    switch (type) {
      case WIDTH:
        return columnDesc.columnWidth;
      case EXPORT_WIDTH:
        return columnDesc.columnExportWidth;
      case ALIGN:
        return columnDesc.align;
      case ALIGNMENT:
        return columnDesc.alignment;
      case TABLE_COLOUR:
        return columnDesc.tableColourNr;
      case MASK_COLOUR:
        return columnDesc.maskColourNr;
    }
    return 0;
  }

  public int[] getValues(Type type) {
    int[] result;
    switch (type) {
      case WIDTH:
        result = width;
        break;
      case EXPORT_WIDTH:
        result = exportWidth;
        break;
      case ALIGN:
        result = alignType;
        break;
      case ALIGNMENT:
        result = alignmentType;
        break;
      case TABLE_COLOUR:
        result = tableColourType;
        break;
      case MASK_COLOUR:
        result = maskColourType;
        break;
      default:
        result = null;
    }
    // Returns a copy, or null when nothing is stored for the type, so callers cannot alter the
    // stored state.
    return result == null ? null : result.clone();
  }

  public void setValues(Type type, int[] values) {
    // Each case stores a copy of values, so later changes to the caller's array do not reach this
    // object.
    switch (type) {
    case WIDTH:
      width = values.clone();
      break;
    case EXPORT_WIDTH:
      exportWidth = values.clone();
      break;
    case ALIGN:
      alignType = values.clone();
      break;
    case ALIGNMENT:
      alignmentType = values.clone();
      break;
    case TABLE_COLOUR:
      tableColourType = values.clone();
      break;
    case MASK_COLOUR:
      maskColourType = values.clone();
      break;
    }
  }
}
