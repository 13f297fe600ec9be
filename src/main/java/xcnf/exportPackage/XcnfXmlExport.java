/*
 * Writes the rows of an export model as XML through XmlOutWriter, in the layout shown on export.
 * Five flags decide whether each column entry carries label, name and width, and whether each cell
 * repeats the column name or label as attributes. The flags come from setParameter or from row 0
 * of a settings view model through loadParameter; setModel must be called before export. The model
 * is read as a cursor (rewind, hasMore, values of the current row, next), and progress messages go
 * to the tracker.
 */
package xcnf.exportPackage;

import java.io.IOException;
import java.io.Writer;

import xcnf.basicPackage.IExportModel;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

final class XcnfXmlExport {
    private static final int LINE_LIMIT = 1000;
    private final String myTitle;
    private final ProgressTracker tracker;
    private final Writer myWriter;
    private XmlOutWriter myW;
    private IExportModel myModel;
    private int myColumns;

    /**
     * Only the label is written by default; the other flags stay false until set.
     */
    private boolean hasColumnLabel = true;
    private boolean hasColumnName;
    private boolean hasColumnWidth;
    private boolean repeatColumnName;
    private boolean repeatColumnLabel;

    public XcnfXmlExport(Writer w, ProgressTracker tracker, String title) {
        this.myTitle = title;
        this.tracker = tracker;
        this.myWriter = w;
    }

    void loadParameter(ViewModel vm) {
        // Each flag is read from row 0 of the given model, from the column with the named key.
        hasColumnName = ViewModels.getValueAt(vm, 0, "XML_COLUMN_NAME", Boolean.class);
        hasColumnLabel = ViewModels.getValueAt(vm, 0, "XML_COLUMN_LABEL", Boolean.class);
        hasColumnWidth = ViewModels.getValueAt(vm, 0, "XML_COLUMN_WIDTH", Boolean.class);
        repeatColumnName = ViewModels.getValueAt(vm, 0, "XML_REPEAT_NAME", Boolean.class);
        repeatColumnLabel = ViewModels.getValueAt(vm, 0, "XML_REPEAT_LABEL", Boolean.class);
    }

    void setParameter(boolean hasColumnName, boolean hasColumnLabel, boolean hasColumnWidth, boolean repeatColumnName, boolean repeatColumnLabel) {
        this.hasColumnName = hasColumnName;
        this.hasColumnLabel = hasColumnLabel;
        this.hasColumnWidth = hasColumnWidth;
        this.repeatColumnName = repeatColumnName;
        this.repeatColumnLabel = repeatColumnLabel;
    }

    void setModel(IExportModel model) {
        myModel = model;
        // The column count is fixed here, so the model must be set before export.
        myColumns = myModel.getColumnCount();
    }

    /**
     * <view>
     *   <title>...</title>
     *   <columns>
     *     <cd><label>...</label><name>...</name><width>...</width></cd>
     *     ...
     *   </columns>
     *   <data>
     *     <row><c>...</c>...</row>
     *     ...
     *   </data>
     * </view>
     */
    void export() throws IOException {
        // A new writer is made on each call, around the same underlying Writer.
        myW = new XmlOutWriter(myWriter);

        myW.putSTag("view");
        myW.nl();
        myW.putSTag("title");
        myW.putContents(myTitle);
        myW.putETag("title");
        writeColumns();
        writeData();
        myW.putETag("view");

        println("Export-Ende");
    }

    private void writeColumns() throws IOException {
        myW.putSTag("columns");
        myW.nl();
        for (int column = 0; column < myColumns; column++) {
            AbstractColumnDesc cd = myModel.getColumnDesc(column);
            myW.putSTag("cd");
            myW.nl();
            if (hasColumnLabel) {
                myW.putSTag("label");
                myW.putContents(myModel.getColumnHeader(column));
                myW.putETag("label");
            }
            if (hasColumnName) {
                myW.putSTag("name");
                myW.putContents(cd.columnName);
                myW.putETag("name");
            }
            if (hasColumnWidth) {
                myW.putSTag("width");
                // Width is written as a decimal string, e.g. 120 becomes "120".
                myW.putContents(Integer.toString(cd.columnWidth));
                myW.putETag("width");
            }
            myW.putETag("cd");
        }
        myW.putETag("columns");
    }

    private void writeData() throws IOException {
        myW.putSTag("data");
        myW.nl();
        int allCount = 0, count = 0;
        println("Export-Start...");
        myModel.rewind();
        while (myModel.hasMore()) {
            myW.putSTag("row");
            myW.nl();
            for (int column = 0; column < myColumns; column++) {
                // With a repeat flag the start tag is built with attributes, e.g. <c name="..."
                // label="...">; otherwise a plain <c> is written.
                if (repeatColumnName || repeatColumnLabel) {
                    AbstractColumnDesc cd = myModel.getColumnDesc(column);
                    myW.openSTag("c");
                    if (repeatColumnName) {
                        myW.setAttribute("name", cd.columnName);
                    }
                    if (repeatColumnLabel) {
                        // The attribute uses the descriptor label, while the columns section uses
                        // the model header.
                        myW.setAttribute("label", cd.columnLabel);
                    }
                    myW.closeSTag();
                } else {
                    myW.putSTag("c");
                }
                Object value = myModel.getValueAt(column);
                myW.putContents(value);
                myW.putETag("c");
            }
            allCount++;
            // A progress line is sent after each block of LINE_LIMIT rows, e.g. "Zeile 2000..."
            // after the 2000th.
            if (++count >= LINE_LIMIT) {
                println("Zeile " + allCount + "...");
                count = 0;
            }
            // Advancing before the closing tag does not change the output, since the row's values
            // are already written.
            myModel.next();
            myW.putETag("row");
        }
        myW.putETag("data");
    }

    private void println(String string) {
        tracker.info(string);
    }
}
