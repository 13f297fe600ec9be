package xcnf.report.pdf;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.SplitCharacter;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import xcnf.report.Utils;

/**
 * this class extends <code>PdfPTable</code> with helpers for adding
 * preconfigured cells.
 */
public final class ExtendedPdfPTable extends PdfPTable {
    /**
     * Space in points added below each table by both constructors.
     */
    private final static float DEF_SPACING_FOR_TABLES = 1.0f;

    /**
     *
     * @param relativeWidths
     *            relative column widths
     * @param defaultCell
     *            the default cell
     */
    public ExtendedPdfPTable(final float[] relativeWidths, final PdfPCell defaultCell) {
        super(relativeWidths);

        // The template is copied, so later changes to the caller's cell and this table's default
        // cell do not affect each other. All helpers below start their cells from this template.
        this.defaultCell = new PdfPCell(defaultCell);
        setSpacingAfter(DEF_SPACING_FOR_TABLES);
    }

    /**
     *
     * @param columnCount
     *            column count
     * @param defaultCell
     *            the default cell
     */
    public ExtendedPdfPTable(final int columnCount, final PdfPCell defaultCell) {
        super(columnCount);

        this.defaultCell = new PdfPCell(defaultCell);
        setSpacingAfter(DEF_SPACING_FOR_TABLES);
    }

    /**
     * Adds a cell with the specified <code>split character</code>.
     *
     * @param content
     *            chunk containing
     * @param splitCharacter
     *            the split character to be used
     * @param padding
     *            the padding
     */
    public void addSplitingCell(final Chunk content, final SplitCharacter splitCharacter, final int padding) {
        // Long content wraps only at the positions the given split character allows.
        addCell(Utils.generateCell(getDefaultCell(), content, splitCharacter, padding));
    }

    /**
     * Adds a cell which has the specified <code>colspan</code>.
     *
     * @param content
     *            element containing
     * @param colspan
     *            the column span
     */
    public void addCellSpan(final Element content, final int colspan) {
        addCell(Utils.generateColspanCell(getDefaultCell(), content, colspan));
    }

    /**
     * Adds a cell which has the <code>colspan</code> equal to
     * <code>columnCount</code>.
     *
     * @param content
     *            element containing
     */
    public void addCellFullspan(final Element content) {
        // The span equals the table's column count, so the cell fills a whole row on its own.
        addCell(Utils.generateColspanCell(getDefaultCell(), content, getNumberOfColumns()));
    }

    /**
     * Adds a cell which has the specified <code>colspan</code>.
     *
     * @param content
     *            phrase containing
     * @param colspan
     *            the column span
     */
    public void addCellSpan(final Phrase content, final int colspan) {
        addCell(Utils.generateColspanCell(getDefaultCell(), content, colspan));
    }

    /**
     * Adds a cell which has the <code>colspan</code> equal to
     * <code>columnCount</code>.
     *
     * @param content
     *            phrase containing
     */
    public void addCellFullspan(final Phrase content) {
        addCell(Utils.generateColspanCell(getDefaultCell(), content, getNumberOfColumns()));
    }

    /**
     * Adds a cell which has the specified <code>border</code>.
     *
     * @param content
     *            phrase containing
     * @param border
     *            the border
     */
    public void addBorderCell(final Phrase content, final int border) {
        addCell(Utils.generateBorderCell(getDefaultCell(), content, border));
    }

    /**
     * Adds a cell which has the specified <code>border</code>.
     *
     * @param content
     *            phrase containing
     * @param border
     *            the border
     */
    public void addBorderCell(final Phrase content, final int border, final int align) {
        // The alignment is applied after the border cell is built, overriding the template's
        // alignment.
        addCell(Utils.changeCellAlignment(Utils.generateBorderCell(getDefaultCell(), content, border), align));
    }

    /**
     * Adds a cell which has the specified <code>border</code> and
     * <code>borderWidth</code>.
     *
     * @param content
     *            phrase containing
     * @param border
     *            the border
     * @param borderWidth
     *            the border width
     */
    public void addBorderCell(final Phrase content, final int border, final float borderWidth) {
        addCell(Utils.generateBorderCell(getDefaultCell(), content, border, borderWidth));
    }

    /**
     * Adds a cell which has the specified <code>border</code> and
     * <code>colspan</code>.
     *
     * @param content
     *            phrase containing
     * @param border
     *            the border
     * @param colspan
     *            the column span
     */
    public void addBorderCellSpan(final Phrase content, final int border, final float borderWidth,
            final int colspan) {
        addCell(Utils.generateBorderCell(getDefaultCell(), content, border, borderWidth, colspan));
    }

    /**
     * Adds a cell which has the specified <code>border</code> and
     * <code>colspan</code>.
     *
     * @param content
     *            phrase containing
     * @param border
     *            the border
     * @param colspan
     *            the column span
     */
    public void addBorderCellSpan(final Phrase content, final int border, final int colspan) {
        addCell(Utils.generateBorderCell(getDefaultCell(), content, border, colspan));
    }

    /**
     * Adds a cell which has the specified <code>border</code> and
     * <code>colspan</code>.
     *
     * @param content
     *            phrase containing
     * @param border
     *            the border
     * @param colspan
     *            the column span
     */
    public void addBorderCellSpan(final Phrase content, final int border, final int colspan, final int align) {
        // Same as the border/colspan variant, with the alignment set on the finished cell.
        addCell(Utils.changeCellAlignment(Utils.generateBorderCell(getDefaultCell(), content, border, colspan), align));
    }

    /**
     * Adds a cell which has the specified <code>border</code> and its
     * <code>colspan</code> equal to <code>columnCount</code>.
     *
     * @param content
     *            phrase containing
     * @param border
     *            the border
     */
    public void addBorderCellFullspan(final Phrase content, final int border) {
        // The span equals the table's column count, so the bordered cell occupies a full row.
        addCell(Utils.generateBorderCell(getDefaultCell(), content, border, getNumberOfColumns()));
    }

    /**
     * Adds a cell which has the specified <code>alignment</code>.
     *
     * @param content
     *            phrase containing
     * @param align
     *            the align to be used
     */
    public void addAlignCell(final Phrase content, final int align) {
        addCell(Utils.generateAlignmentCell(getDefaultCell(), content, align));
    }

    /**
     * Adds a cell with the specified <code>indentionLeft</code>.
     *
     * @param content
     *            phrase containing
     * @param indentionLeft
     *            the indention left to be used
     */
    public void addIndentCell(final Phrase content, final float indentionLeft) {
        addCell(Utils.generateCell(getDefaultCell(), content, indentionLeft));
    }

    /**
     * Adds a cell with the specified <code>indentionLeft</code>.
     *
     * @param content
     *            phrase containing
     * @param indentionLeft
     *            the indention left to be used
     */
    public void addIndentCellSpan(final Phrase content, final float indentionLeft, final int colspan) {
        // The cell keeps the left indent and also spans the given number of columns.
        addCell(Utils.generateCell(getDefaultCell(), content, indentionLeft, colspan));
    }

    /**
     * Adds a cell with the specified <code>indentionLeft</code>.
     *
     * @param content
     *            phrase containing
     * @param indentionLeft
     *            the indention left to be used
     * @param align
     * @param leftIndent
     */
    public void addIndentBorderCell(final Phrase content, final float indentionLeft, final int border,
            final int align, final boolean leftIndent) {
        // The leftIndent flag is passed through with the indent and alignment. Its effect depends
        // on Utils.generateBorderCell.
        addCell(Utils.generateBorderCell(getDefaultCell(), content, border, align, indentionLeft, leftIndent));
    }
}
