/*
 * Writes an export model as delimited text to a Writer: first a header, then one line per record
 * with the values joined by the separator. setParameter and setModel must be called before export.
 * The TXT_XCNF flag in row 0 of the parameter model selects raw column names and xcnf escaping.
 * Labels with line breaks spread the header over several lines, and progress goes to the tracker
 * every 1000 rows.
 */
package xcnf.exportPackage;

import java.io.IOException;
import java.io.Writer;

import xcnf.basicPackage.IExportModel;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

final class TxtExport {
  private static final String NEWLINE = System.getProperty("line.separator");
  /**
   * Rows between two progress messages.
   */
  private static final int LIMIT = 1000;
  private final ProgressTracker tracker;
  private final Writer myWriter;
  private ViewModel myParameter;
  private IExportModel myModel;
  private int myColumns;
  private final String mySeparator;
  private final boolean myCsv;
  private boolean myXcnf;

  public TxtExport(Writer writer, ProgressTracker tracker, String separator, boolean csv) {
    myWriter = writer;
    this.tracker = tracker;
    mySeparator = separator;
    myCsv = csv;
  }

  void setParameter(ViewModel model) {
    myParameter = model;
  }

  void setModel(IExportModel model) {
    myModel = model;
    myColumns = myModel.getColumnCount();
  }

  void export() throws IOException {
    // Read before the header, since printColumnNames depends on myXcnf.
    myXcnf = ViewModels.getValueAt(myParameter, 0, "TXT_XCNF", Boolean.class);
    //print columns (header)
    printColumnNames();
    //print data
    int allCount = 0;
    // count restarts after each progress message, while allCount keeps the total.
    int count = 0;
    println("Export-Start...");
    // With ";" as separator, embedded separators become ","; with any other separator they become
    // a space.
    final boolean comma = ";".equals(mySeparator);
    // Rewinds so the export starts at the first record even if the model was read before.
    myModel.rewind();
    while (myModel.hasMore()) {
      for (int k = 0; k < myColumns; k++) {
        if (k > 0)
          myWriter.write(mySeparator);
        Object value = myModel.getValueAt(k);
        // A null value leaves an empty field between separators.
        if (null != value) {
          String vtextValue = value.toString();
          // CSV values are written unchanged. In xcnf mode "\n" becomes "&nbsp;" and "\r" stays.
          // Otherwise "\r" is dropped and newlines and separators are replaced, so each value
          // stays one field on one line.
          if (!myCsv) {
            if (myXcnf) {
              vtextValue = vtextValue.replace("\n", "&nbsp;");
            } else {
              // e.g. with separator ";" the text "a;b\r\nc" becomes "a,b c".
              vtextValue = vtextValue.replace("\r", "");
              vtextValue = vtextValue.replace('\n', ' ');
              vtextValue = vtextValue.replace(mySeparator, comma ? "," : " ");
            }
          }

          myWriter.write(vtextValue);
        }
      }
      myWriter.write(NEWLINE);
      allCount++;
      // e.g. after row 1000 the tracker gets "Zeile 1000...".
      if (++count >= LIMIT) {
        println("Zeile " + allCount + "...");
        count = 0;
      }
      myModel.next();
    }
    println("Export-Ende");
  }

  private void printColumnNames() throws IOException {
    // Most label lines of any column, at least 1; it decides how many header lines follow.
    int lines = 1;
    //loop columns
    for (int column = 0; column < myColumns; column++) {
      // Trenner
      if (column > 0) {
        myWriter.write(mySeparator);
      }
      // name
      final AbstractColumnDesc columnDesc = myModel.getColumnDesc(column);
      if (myXcnf) {
        // Raw names are never split, so in xcnf mode lines stays 1 and the header is a single
        // line.
        myWriter.write(columnDesc.columnName);
      } else {
        String columnLabel = myModel.getColumnHeader(column);
        columnLabel = Utilities.convertLabel(columnLabel, true);
        //exists a newline (=multiple lines)?
        if (columnLabel.indexOf('\n') != -1) {
          //lines get max count
          int labelLines = getLines(columnLabel);
          if (labelLines > lines)
            lines = labelLines;
          //only print first line within this row
          int pos = columnLabel.indexOf('\n');
          // Only the first part goes on the first line; a label starting with a newline gives an
          // empty field.
          columnLabel = (pos != 0) ? columnLabel.substring(0, pos) : "";
        }
        myWriter.write(columnLabel);
      }
    }
    // end
    myWriter.write(NEWLINE);
    //no multiple lines?
    if (lines <= 1) {
      return;
    }
    //write new lines
    for (int line = 1; line < lines; line++) {
      //loop columns
      for (int column = 0; column < myColumns; column++) {
        // Trenner
        if (column > 0) {
          myWriter.write(mySeparator);
        }
        // name
        String columnLabel = myModel.getColumnHeader(column);
        columnLabel = Utilities.convertLabel(columnLabel, true);
        // Later header lines show part number line; columns with fewer parts get " ".
        columnLabel = getTerm(columnLabel, line);

        myWriter.write(columnLabel);
      }
      // end
      myWriter.write(NEWLINE);
    }
  }

  /**
   * Counts the parts split by newlines, e.g. "A\nB\nC" gives 3.
   */
  private static int getLines(String name) {
    int lines = 1;
    int pos = name.indexOf('\n');
    while (pos != -1) {
      lines++;
      pos = name.indexOf('\n', pos + 1);
    }
    return lines;
  }

  /**
   * Returns the part at the zero-based index, e.g. "A\nB" gives "B" for 1 and " " for 2.
   */
  private static String getTerm(String name, int index) {
    //find term
    int pos = name.indexOf('\n');
    int start = 0;
    int ind = 0;
    while (ind < index) {
      if (pos == -1)
        return " ";
      start = pos + 1;
      pos = name.indexOf('\n', start);
      ind++;
    }
    //find out term
    pos = name.indexOf('\n', start);
    return (pos == -1) ? name.substring(start) : name.substring(start, pos);
  }

  private void println(String text) {
    // Status text goes to the tracker, not into the written file.
    tracker.info(text);
  }
}
