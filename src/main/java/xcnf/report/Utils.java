package xcnf.report;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.SplitCharacter;
import com.lowagie.text.pdf.PdfPCell;

/**
 * Helper class for the construction of pdf file.
 */
public final class Utils {
    /**
     * Only static helpers; no instance is ever created.
     */
    private Utils() {
    }

    /**
     * Create a new PdfPCell with the given attributes.
     *
     * @param border        The border style.
     * @param align         The vertical alignment.
     * @param useAscender   Determine whether the ascender value should be included in the height calculation.
     * @param useDescender  Determine whether the descender value should be included in the height calculation.
     * @param padding       The padding in the cell.
     * @return The PDF table cell.
     */
    public static PdfPCell createPdfPCell(final int border, final int align, final boolean useAscender,
                                          final boolean useDescender, final float padding) {
        // Builds a template cell. The generate methods below copy it, so one template can style
        // many cells.
        final PdfPCell cell = new PdfPCell();
        cell.setBorder(border);
        cell.setVerticalAlignment(align);
        cell.setUseAscender(useAscender);
        cell.setUseDescender(useDescender);
        cell.setPadding(padding);

        return cell;
    }

    /**
     * Generate a pdf table cell with the given border on the given cell.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @param border  The border style.
     * @return The PDF table cell.
     */
    public static PdfPCell generateBorderCell(final PdfPCell cell, final Phrase content, final int border) {
        // The template is copied, so the caller's cell keeps its border and content.
        PdfPCell newCell = generateCell(cell, content);
        newCell.setBorder(border);
        return newCell;
    }

    /**
     * Generate a pdf table cell with the given border on the given cell.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @param border  The border style.
     * @param colspan The columns that this cell spans.
     * @return The PDF table cell.
     */
    public static PdfPCell generateBorderCell(final PdfPCell cell, final Phrase content, final int border,
                                              final int colspan) {
        // The border is set first, then the colspan, each on the same copy.
        PdfPCell newCell = generateBorderCell(cell, content, border);
        newCell.setColspan(colspan);
        return newCell;
    }

    /**
     * Generate a pdf table cell with the given border on the given cell.
     *
     * @param cell         The template cell
     * @param content      The content of the cell.
     * @param border       The border style
     * @param align        The horizontal alignment.
     * @param indent       The indentation of the cell.
     * @param isLeftIndent Determines whether it is the left or the right indentation that should be set.
     * @return The PDF table cell.
     */
    public static PdfPCell generateBorderCell(final PdfPCell cell, final Element content, final int border,
                                              final int align, final float indent, final boolean isLeftIndent) {
        // This goes to the Element overload, so the content is added in composite mode even when
        // it is a Phrase.
        PdfPCell newCell = generateBorderCell(cell, content, border);
        newCell.setHorizontalAlignment(align);
        newCell.setArabicOptions(cell.getArabicOptions());
        if (isLeftIndent) {
            newCell.setIndent(indent);
        } else {
            newCell.setRightIndent(indent);
        }
        return newCell;
    }

    /**
     * Generate a pdf table cell with the given border on the given cell.
     *
     * @param cell        The template cell.
     * @param content     The content of the cell.
     * @param border      The border style.
     * @param borderWidth The width of the border.
     * @param colspan     The columns that this cell spans.
     * @return The PDF table cell.
     */
    public static PdfPCell generateBorderCell(final PdfPCell cell, final Phrase content, final int border,
                                              final float borderWidth, final int colspan) {
        // Reuses the colspan overload; the border width is applied last and covers all sides.
        PdfPCell newCell = generateBorderCell(cell, content, border, colspan);
        newCell.setBorderWidth(borderWidth);
        return newCell;
    }

    /**
     * Generate a pdf table cell with the given border on the given cell.
     *
     * @param cell        The template cell.
     * @param content     The content of the cell.
     * @param border      The border style.
     * @param borderWidth The width of the border.
     * @return The PDF table cell.
     */
    public static PdfPCell generateBorderCell(final PdfPCell cell, final Phrase content, final int border,
                                              final float borderWidth) {
        // Same as the colspan variant, but without a colspan.
        PdfPCell newCell = generateBorderCell(cell, content, border);
        newCell.setBorderWidth(borderWidth);
        return newCell;
    }

    /**
     * Generate a cell from the given one using the given content.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @return The PDF table cell.
     */
    private static PdfPCell generateCell(final PdfPCell cell, final Phrase content) {
        // The copy constructor takes over the template's border, padding and alignment. setPhrase
        // then replaces any text on the copy.
        PdfPCell newCell = new PdfPCell(cell);
        newCell.setPhrase(content);
        return newCell;
    }

    /**
     * Generate a pdf table cell with the given alignment on the given cell.
     *
     * @param cell      The template cell.
     * @param content   The content of the cell.
     * @param alignment The horizontal alignment.
     * @return The PDF table cell.
     */
    public static PdfPCell generateAlignmentCell(final PdfPCell cell, final Phrase content,
                                                 final int alignment) {
        PdfPCell newCell = generateCell(cell, content);
        newCell.setHorizontalAlignment(alignment);
        return newCell;
    }

    /**
     * Overloads are chosen by static type, so a Phrase typed as Element takes the composite-mode
     * overload below.
     */
    public static PdfPCell generateColspanCell(final PdfPCell cell, final Phrase content, final int colspan) {
        PdfPCell newCell = generateCell(cell, content);
        newCell.setColspan(colspan);
        return newCell;
    }

    public static PdfPCell generateColspanCell(final PdfPCell cell, final Element content, final int colspan) {
        PdfPCell newCell = generateCell(cell, content);
        newCell.setColspan(colspan);
        return newCell;
    }

    public static PdfPCell generateCell(final PdfPCell cell, final Chunk content,
                                        final SplitCharacter splitCharacter, final int padding) {
        // This changes the caller's chunk too, so the split rule stays on it after this call.
        content.setSplitCharacter(splitCharacter);
        // Chunk is not a Phrase, so this resolves to the Element overload and the cell is filled
        // in composite mode.
        PdfPCell newCell = generateCell(cell, content);

        // The int padding replaces the template's padding on all four sides.
        newCell.setPadding(padding);
        return newCell;
    }

    /**
     * Generate a pdf table cell with the given border on the given cell.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @param border  The border style.
     * @return The PDF table cell.
     */
    public static PdfPCell generateBorderCell(final PdfPCell cell, final Element content, final int border) {
        PdfPCell newCell = generateCell(cell, content);
        newCell.setBorder(border);
        return newCell;
    }

    /**
     * Generate a pdf table cell with the given border on the given cell.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @param border  The border style.
     * @param colspan The columns this cell spans.
     * @return The PDF table cell.
     */
    public static PdfPCell generateBorderCell(final PdfPCell cell, final Element content, final int border,
                                              final int colspan) {
        PdfPCell newCell = generateBorderCell(cell, content, border);
        newCell.setColspan(colspan);
        return newCell;
    }

    /**
     * Generate a cell from the given one using the given content.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @return The PDF table cell.
     */
    private static PdfPCell generateCell(final PdfPCell cell, final Element content) {
        // addElement adds to the copied cell's column rather than replacing it. The copy uses
        // composite mode, where each element's own alignment is used.
        PdfPCell newCell = new PdfPCell(cell);
        newCell.addElement(content);
        return newCell;
    }

    /**
     * Generate a cell from the given one using the given content and indent.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @param indent  The indentation.
     * @return The PDF table cell.
     */
    public static PdfPCell generateCell(final PdfPCell cell, final Phrase content, final float indent) {
        PdfPCell newCell = generateCell(cell, content);
        newCell.setIndent(indent);
        return newCell;
    }

    /**
     * Generate a cell from the given one using the given content, indent and colspan.
     *
     * @param cell    The template cell.
     * @param content The content of the cell.
     * @param indent  The indentation.
     * @param colspan The columns this cell spans.
     * @return The PDF table cell.
     */
    public static PdfPCell generateCell(final PdfPCell cell, final Phrase content, final float indent,
                                        final int colspan) {
        PdfPCell newCell = generateCell(cell, content, indent);
        newCell.setColspan(colspan);
        return newCell;
    }

    /**
     * ORing keeps the existing style bits: BOLD(1) | ITALIC(2) = 3, BOLDITALIC. getCalculatedStyle
     * maps UNDEFINED (-1) to a real style; otherwise -1 | BOLD would stay -1.
     */
    public static Font addStyleToFont(final Font font, final int newStyle) {
        Font newFont = new Font(font);
        newFont.setStyle(font.getCalculatedStyle() | newStyle);
        return newFont;
    }

    /**
     * Returns a changed copy; the given cell is left unchanged.
     */
    public static PdfPCell changeCellAlignment(final PdfPCell cell, final int alignment) {
        PdfPCell newCell = new PdfPCell(cell);
        newCell.setHorizontalAlignment(alignment);

        return newCell;
    }
}
