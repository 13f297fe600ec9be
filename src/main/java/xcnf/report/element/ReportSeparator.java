package xcnf.report.element;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

import xcnf.report.helper.IViewRowModel;

/**
 * Separator definition for the pdf.
 */
public final class ReportSeparator implements ReportElement {
    /**
     * The separator table.
     */
    private final PdfPTable table;

    /**
     * Creates a new separator.
     *
     * @param height The height of the line.
     * @param color  The color of the line.
     */
    public ReportSeparator(final int height, final Color color) {
        // The line is a single full-width, borderless, empty cell. Its fixed height sets the
        // thickness and its background sets the color.
        this.table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        final PdfPCell c1 = new PdfPCell();
        c1.setFixedHeight(height);
        c1.setBackgroundColor(color);
        c1.setBorder(PdfPCell.NO_BORDER);
        table.addCell(c1);
    }

    @Override
    public void addToDocument(final Document doc, final IViewRowModel currentRow) {
        doc.add(table);
    }
}
