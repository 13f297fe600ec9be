/*
 * Writes an IViewTableModel into a PDF document as tables: one table for the whole model in the
 * HORIZONTAL type, or one table per row the model iterates in the VERTICAL type. addValueToTable
 * and addHeaderToTable are the overridden hooks that fill each cell, and each returns the width of
 * its text as measured by the font's base font. Header texts, the value shown in each column and
 * per-column alignments are optional and come from the setters. They must be set before
 * addToDocument to affect the output.
 */
package xcnf.report.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;

import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

import xcnf.report.IMbDocument;
import xcnf.report.element.AbstractReportTable;
import xcnf.report.helper.IViewRowModel;
import xcnf.report.helper.IViewTableModel;

/**
 * A model based report table.
 */
public final class ModelReportTable extends AbstractReportTable {

    private final IViewTableModel model;
    private Map<Integer, String> columNames;
    /**
     * Maps a column index to the kind of value shown: 1 the raw value, 2 the rendered value; a
     * missing entry or any other number shows a blank.
     */
    private Map<Integer, Integer> valueDefs;
    private Properties aligns;

    /**
     * .ctor
     *
     * @param typ
     * @param model
     * @param showEmpty
     * @param cols
     */
    public ModelReportTable(final Type typ, final IViewTableModel model, final boolean showEmpty, final int... cols) {
        super(typ, showEmpty, cols);
        this.model = model;
        // Sets an inherited field, so this table starts with no width correction.
        mWidthCorrection=0;
    }

    /**
     * A null model adds nothing, and types other than the two handled here fall through the switch
     * without adding anything.
     */
    @Override
    public void addToDocument(final Document doc, final IViewRowModel currentRow) {
        if (model == null) {
            return;
        }

        switch (getType()) {
            case HORIZONTAL:
                final ExtendedPdfPTable docTable = buildHorizontalTable(model);
                addTable(docTable, doc);
                break;
            case VERTICAL:
                // Iteration follows the model's own row order, so a model limited to selected rows
                // produces one table per selected row.
                for (IViewRowModel row : model) {
                    final ExtendedPdfPTable rowDocTable = buildVerticalTable(row);
                    addTable(rowDocTable, doc);
                }
                break;
        }
    }

    /**
     * Tables that the build methods return as null are skipped.
     */
    private static void addTable(final ExtendedPdfPTable docTable, final Document doc) {
        if (docTable != null) {
            doc.add(docTable);
        }
    }

    public final void setHeaderFont(final Font font) {
        this.mHeaderFont = font;
    }

    public final void setValueFont(final Font font) {
        this.mValueFont = font;
    }

    public final void setColumnNames(Map<Integer, String> names) {
        this.columNames = names;
    }

    public final void setValueDefs(final Map<Integer, Integer> defs) {
        this.valueDefs = defs;
    }

    public final void setAlignments(Properties alignments) {
        // Uses the given Properties as defaults rather than copying them, so getProperty falls
        // through to them and later changes to them show through.
        aligns = new Properties(alignments);
    }

    /**
     * Each cell gets its own copy of the shared value font, tinted with the cell's foreground
     * colour, or no colour when the cell has none.
     */
    @Override
    protected int addValueToTable(final IViewRowModel row, int col, final ExtendedPdfPTable table) {
        PdfPCell cell = new PdfPCell(table.getDefaultCell());
        cell.setBackgroundColor(row.getTableColor(col));
        // The value font is shared by all cells. Each cell gets its own tinted copy, and the shared
        // font is reset to no colour after the cell is added.
        final Font cellFont = new Font(mValueFont);
        cellFont.setColor(row.getForegroundColor(col).orElse(null));
        final String text;
        if (valueDefs != null) {
            // For example, with valueDefs {3=2}, column 3 shows its rendered text and column 4
            // maps to -1 and shows a blank; null values also become a single space.
            final int valDef = valueDefs.get(col) != null ? valueDefs.get(col) : -1;
            switch (valDef) {
                case 1:
                    text = Objects.toString(row.getValueAt(col), " ");
                    break;
                case 2:
                    text = Objects.toString(row.getRenderedValueAt(col), " ");
                    break;
                default:
                    text = " ";
            }
        } else {
            text = " ";
        }
        final Paragraph p = new Paragraph(text, cellFont);
        p.setAlignment(getAlignment(col, true, row.getFullModel()).getITextAlignment());
        p.setSpacingAfter(3f);
        cell.addElement(p);
        table.addCell(cell);
        // Clears the colour on the shared font, so whatever colour it carried does not appear on
        // cells built from it later.
        mValueFont.setColor(null);

        // Measures the text with the untinted shared font's base font.
        return mValueFont.getBaseFont().getWidth(text);
    }

    @Override
    protected int addHeaderToTable(final IViewTableModel model, final int col, final ExtendedPdfPTable table) {
        // A header with no name mapped, or an empty name, shows a single space.
        final String text = columNames != null ? StringUtils.defaultIfEmpty(columNames.get(col), " ")
                : " ";
        PdfPCell cell = new PdfPCell(table.getDefaultCell());
        cell.setBackgroundColor(PDFGenerator.BACKGROUND_GREY);
        final Paragraph p = new Paragraph(text, mHeaderFont);
        p.setAlignment(getAlignment(col, false, model).getITextAlignment());
        p.setSpacingAfter(8f);
        cell.addElement(p);
        table.addCell(cell);

        return mHeaderFont.getBaseFont().getWidth(text);
    }

    /**
     * Looks up "<columnName>.value" or "<columnName>.header", for example "amount.header"; a
     * numeric entry such as "2" goes to getByTableLayoutAlignment(2). A missing or blank entry
     * falls back to the column's Swing alignment. A non-numeric entry makes Integer.parseInt throw
     * NumberFormatException.
     */
    private IMbDocument.Alignment getAlignment(int col, boolean value, IViewTableModel model) {
        final String name = model.getColumnName(col);
        final String t = value ? "value" : "header";
        final String align = aligns != null ? aligns.getProperty(name + "." + t)
                : null;

        return StringUtils.isBlank(align) ? IMbDocument.Alignment
                .getBySwingAlignment(model.getSwingAlign(col)) : IMbDocument.Alignment
                .getByTableLayoutAlignment(Integer.parseInt(align));
    }
}
