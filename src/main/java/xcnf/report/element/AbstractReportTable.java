/*
 * Builds full-width PDF tables from view models in two layouts: vertical, which lists label/value
 * pairs of one row in two columns, and horizontal, which has a header row and one line per data
 * row. The selected column indices, fonts, template cell and optional fixed widths are set up
 * before a build method is called. Subclasses add the header and value cells and return a text
 * length. The build methods use that length to size the columns when no matching widths were set.
 */
package xcnf.report.element;

import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.Arrays;

import xcnf.report.helper.IViewRowModel;
import xcnf.report.helper.IViewTableModel;
import xcnf.report.pdf.ExtendedPdfPTable;

public abstract class AbstractReportTable implements ReportElement {
    public enum Type {
        VERTICAL,
        HORIZONTAL
    }

    protected Font mHeaderFont = new Font();
    protected Font mValueFont = new Font();
    /**
     * Added to every character count, so a column whose longest text has 5 characters gets
     * relative weight 15.
     */
    protected int mWidthCorrection = 10;

    private final Type mTyp;

    private final boolean mShowEmpty;
    private final int[] mIndices;
    private PdfPCell mDefaultCell = new PdfPCell();
    private float[] mWidths;

    protected AbstractReportTable(final Type type, final boolean showEmpty, final int... indices) {
        this.mTyp = type;
        this.mShowEmpty = showEmpty;
        // Cloned, so later changes to the caller's array don't change which columns are rendered.
        mIndices = indices.clone();
    }

    public final void setDefaultCell(final PdfPCell cell) {
        mDefaultCell = cell;
    }

    /**
     * Must not be null. The widths are used only when their count matches the layout: 2 for
     * vertical, one per index for horizontal. Otherwise widths are computed from the content.
     */
    public void setWidths(final float[] widths) {
        mWidths = widths.clone();
    }

    public final Type getType() {
        return mTyp;
    }

    protected ExtendedPdfPTable buildVerticalTable(final IViewRowModel row) {
        // Two columns: label, then rendered value. The configured default cell is the template for
        // the cells.
        final ExtendedPdfPTable docTable = new ExtendedPdfPTable(2, mDefaultCell);
        docTable.setWidthPercentage(100f);

        docTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        // Fixed widths apply only when exactly two were given.
        boolean isWidthSet = mWidths != null && mWidths.length == 2;
        float[] widths = new float[2];
        Arrays.fill(widths, 0f);

        for (int index : mIndices) {
            final String value = row.getRenderedValueAt(index);
            final String label = row.getFullModel().getColumnLabel(index);

            if (!isWidthSet) {
                // Keeps the longest label and value seen. For example, label "Name" (4) and value
                // "Alice Smith" (11) give {14, 21}.
                widths[0] = Math.max(widths[0], label.length() + mWidthCorrection);
                widths[1] = Math.max(widths[1], value.length() + mWidthCorrection);
            }

            docTable.addCell(new Phrase(label, mHeaderFont));
            docTable.addCell(new Phrase(value, mValueFont));
        }

        docTable.setWidths(isWidthSet ? mWidths : widths);

        return docTable;
    }

    protected ExtendedPdfPTable buildHorizontalTable(final IViewTableModel datatable) {
        // Returns null for an empty model unless empty tables are wanted, so callers must handle
        // null.
        if ((datatable.getRowCount() == 0 && !mShowEmpty) || mIndices == null)
            return null;

        boolean isWidthSet = mWidths != null && mWidths.length == mIndices.length;
        // With fixed widths this is mWidths itself, and the guarded loops below never write into
        // it.
        float[] widths = isWidthSet ? mWidths : new float[mIndices.length];

        final ExtendedPdfPTable docTable = new ExtendedPdfPTable(mIndices.length, mDefaultCell);
        docTable.setWidthPercentage(100f);

        int i = 0;
        for (int index : mIndices) {
            // The header text length seeds each column's width.
            final int length = addHeaderToTable(datatable, index, docTable);

            if (!isWidthSet)
                widths[i++] = length + mWidthCorrection;
        }

        // Clears the default cell background, so the value cells added from here on have none.
        docTable.getDefaultCell().setBackgroundColor(null);

        // The header row repeats on each page only when there are data rows.
        if (datatable.getRowCount() > 0)
            docTable.setHeaderRows(1);

        for (final IViewRowModel row : datatable) {
            // The column counter restarts for every row.
            i = 0;
            for (int index : mIndices) {
                final int length = addValueToTable(row, index, docTable);

                if (!isWidthSet) {
                    // Width is the longest of the header and all values, plus the correction. For
                    // example, a header of 6 with values of 3 and 12 gives 22.
                    widths[i] = Math.max(widths[i], length + mWidthCorrection);
                    i++;
                }
            }
        }

        docTable.setWidths(widths);

        return docTable;
    }

    /**
     * Adds the header cell for one column and returns the text length used for sizing.
     */
    protected abstract int addHeaderToTable(IViewTableModel dataTable, int columnIndex, ExtendedPdfPTable docTable);

    /**
     * Adds one value cell and returns its text length for sizing.
     */
    protected abstract int addValueToTable(IViewRowModel row, int columnIndex, ExtendedPdfPTable docTable);
}
