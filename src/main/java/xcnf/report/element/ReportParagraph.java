/*
 * Report element whose content is built once in the constructor and added unchanged on every call.
 * The content is either a plain paragraph or a full-width, borderless, single-cell table with a
 * chosen font, alignment and optional background.
 */
package xcnf.report.element;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

import org.apache.commons.lang3.StringUtils;

import xcnf.report.helper.IViewRowModel;

public final class ReportParagraph implements ReportElement {
    private final Element content;

    public ReportParagraph(final String text) {
        // Null or empty text becomes a single space, so the paragraph always has content.
        this.content = new Paragraph(StringUtils.defaultIfEmpty(text, " "));
    }

    public ReportParagraph(final String text, final Color background, final Font font, final int align) {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100f);
        // Same null/empty handling as the plain constructor, here with the given font.
        PdfPCell cell = new PdfPCell(new Phrase(StringUtils.defaultIfEmpty(text, " "), font));
        cell.setBorder(Rectangle.NO_BORDER);
        // A null background leaves the cell's default background unchanged.
        if (background != null)
            cell.setBackgroundColor(background);
        cell.setHorizontalAlignment(align);
        table.addCell(cell);

        content = table;
    }

    @Override
    public void addToDocument(Document doc, IViewRowModel currentRow) {
        doc.add(content);
    }
}
