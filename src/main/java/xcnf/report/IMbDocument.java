package xcnf.report;

import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfPCell;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Color;
import java.io.IOException;

import javax.swing.SwingConstants;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * Builds a report document: header and footer, margins, headlines, images, separators and tables
 * taken from a ViewModel.
 */
public interface IMbDocument {

    /**
     * Family codes read back through Font.getFamily. Font stores any int without checking it.
     */
    public static final int FONT_COURIER = 0;
    public static final int FONT_HELVETICA = 1;
    public static final int FONT_TIMES_ROMAN = 2;

    /**
     * Style codes. STYLE_BOLDITALIC equals STYLE_BOLD | STYLE_ITALIC (1 | 2 = 3), and
     * STYLE_UNDERLINE is the separate bit 4.
     */
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_BOLDITALIC = 3;
    public static final int STYLE_UNDERLINE = 4;

    /**
     * These values are column names. Changing a string changes which column is meant.
     */
    public static final String EXPORT_COL_DEF_COLUMN = "CSV_COL_DEF";
    public static final String EXPORT_VAL_DEF_COLUMN = "CSV_VAL_DEF";
    public static final String EXPORT_COL_LAYOUT_COLUMN = "COLUMN_LAYOUT";

    public static final String MAPPING_COL_NAME_COLUMN = "COLUMN_NAME";
    public static final String MAPPING_VAL_DEF_COLUMN = "VAL_DEF";
    public static final String MAPPING_EXPORT_NAME_COLUMN = "EXPORT_NAME";

    /**
     * Add a header to your document.<br/>
     * The wildcard in the text is replaced by the current page number.
     * 
     * @param text
     *        headertext
     * @param wildcard
     *        wildcard to replace by page
     * @param font
     *        font of the text
     * @param position
     *        text alignment
     * @param distance
     *        distance of the header text
     * @throws IOException
     *         if it cant create a draw context
     */
    public void setHeader(String text, char wildcard, Font font, Alignment position, int distance)
            throws IOException;

    /**
     * Add a footer to your document.<br/>
     * The wildcard in the text is replaced by the current page number.
     * 
     * @param text
     *        footertext
     * @param wildcard
     *        wildcard to replace by page
     * @param font
     *        font of the text
     * @param position
     *        text alignment
     * @param distance
     *        distance of the footer text
     * @throws IOException
     *         if it cant create a draw context
     */
    public void setFooter(String text, char wildcard, Font font, Alignment position, int distance)
            throws IOException;

    /**
     * Sets the Margins of the document
     * 
     * @param left
     *        the left border
     * @param right
     *        the right border
     * @param top
     *        the top border
     * @param bottom
     *        the bottom border
     */
    public void setMargins(final int left, final int right, final int top, final int bottom);

    /**
     * adds a separator line to the document
     * 
     * @param height
     *        height of the line
     * @param color
     *        color of the line
     */
    public void addSeparator(int height, Color color);

    /**
     * creates a header in the document
     * 
     * @param text
     *        the text of the headline
     * @param align
     *        the alignment of the text
     * @param font
     *        the font of the headline
     * @param color
     *        the color of the text
     * @throws IOException
     *         if something went wrong while adding the headline
     */
    public void addHeadline(String text, Alignment align, Font font, Color color) throws IOException;

    /**
     * Add the the image described in the Image object to the document
     * 
     * @param image
     *        the image to add (in internal representation)
     */
    public void addImage(Image image);

    /**
     * Builds a table on the document using the given {@link ViewModel} to generate the datatable
     * 
     * @param model
     *        the viewmodel which contains the datas to print
     * @param widths
     *        the single widths of the columns or <tt>null</tt>
     * @param alignments
     *        the alignments of the text in the columns
     * @throws IOException
     *         if something went wrong while adding the table
     * @throws UserErrorException
     */
    public void addTable(ViewContext viewContext, String header, int commitMode, String orientation,
            String rows, Font headerFont, Font rowFont, ViewModel model, int[] widths,
            int[] alignments) throws IOException, UserErrorException;

    /**
     * adds an empty line
     */
    public void newLine();

    /**
     * Takes a ready-made iText cell, so the caller sets its content and formatting.
     */
    public void addContentHeader(PdfPCell cell);

    /**
     * Opens the document
     */
    public void open();

    /**
     * Sets the number of digits reserved for the total number of pages in the document
     * 
     * @param numberOfDigits
     *        the number of digits for the total pages
     */
    public void setNumberOfDigitsOfTotalPages(int numberOfDigits);

    /**
     * Each constant carries the matching iText Element alignment, returned by getITextAlignment.
     */
    public static enum Alignment {
        LEFT(Element.ALIGN_LEFT), CENTER(Element.ALIGN_CENTER), RIGHT(Element.ALIGN_RIGHT);

        private final int mITextAlign;

        private Alignment(final int aITextAlign) {
            mITextAlign = aITextAlign;
        }

        /**
         * @return the iTextAlign
         */
        public final int getITextAlignment() {
            return mITextAlign;
        }
        /**
         * @param tableLayoutId
         *        table layout alignment: 1 is center, 3 is right
         * @return the matching alignment, LEFT for any other value
         */
        public static Alignment getByTableLayoutAlignment(final int tableLayoutId) {
            // Only ids 1 and 3 are recognised; 0, 2 and every other id give LEFT.
            switch (tableLayoutId) {
                case TableLayoutConstants.CENTER:
                    return CENTER;
                case TableLayoutConstants.RIGHT:
                    return RIGHT;
                default:
                    return LEFT;
            }
        }
        
        /**
         * @param aSwingId
         * @return the matching alignment, LEFT for any other value
         */
        public static Alignment getBySwingAlignment(final int aSwingId) {
            // Only CENTER and RIGHT are mapped. SwingConstants.LEFT, LEADING and TRAILING all give
            // LEFT.
            switch (aSwingId) {
                case SwingConstants.CENTER:
                    return CENTER;
                case SwingConstants.RIGHT:
                    return RIGHT;
                default:
                    return LEFT;
            }
        }
   }


    /**
     * The document's own immutable font description, separate from com.lowagie.text.Font. Family
     * and style hold the int codes declared in IMbDocument.
     */
    public static final class Font {

        private final int family;
        private final int size;
        private final int style;
        private final Color color;

        /**
         * Creates a font with the given family and size
         * 
         * @param family
         *        the font family
         * @param size
         *        the font size
         */
        public Font(final int family, final int size) {
            // Defaults to STYLE_NORMAL and a null color.
            this(family, size, STYLE_NORMAL);
        }

        /**
         * Creates a font with the given family and size. The text is printed with the style.
         * <table>
         * <tr>
         * <th>style</th>
         * <th>description</th>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#STYLE_BOLD}</td>
         * <td>text is printed in bold</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_BOLDITALIC}</td>
         * <td>text is printed in bolditalic</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_ITALIC}</td>
         * <td>text is printed in italic</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_NORMAL}</td>
         * <td>text is printed in normal, default</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_UNDERLINE}</td>
         * <td>text is printed in underline</td>
         * </tr>
         * </table>
         * 
         * @param family
         *        the font family
         * @param size
         *        the font size
         * @param style
         *        the style to use for the text
         */
        public Font(final int family, final int size, final int style) {
            // Leaves the color null; getColor then returns null.
            this(family, size, style, null);
        }

        /**
         * Creates a font with the given family and size. The text is printed with the style.
         * <table>
         * <tr>
         * <th>style</th>
         * <th>description</th>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#STYLE_BOLD}</td>
         * <td>text is printed in bold</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_BOLDITALIC}</td>
         * <td>text is printed in bolditalic</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_ITALIC}</td>
         * <td>text is printed in italic</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_NORMAL}</td>
         * <td>text is printed in normal, default</td>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_UNDERLINE}</td>
         * <td>text is printed in underline</td>
         * </tr>
         * </table>
         * 
         * @param family
         *        the font family
         * @param size
         *        the font size
         * @param style
         *        the font style
         * @param color
         *        the font color
         */
        public Font(final int family, final int size, final int style, final Color color) {
            // Values are stored as given, with no range check on family, size or style.
            this.family = family;
            this.size = size;
            this.style = style;
            this.color = color;
        }

        /**
         * Returns the Family of the font. Possible values:
         * <table>
         * <tr>
         * <th>family</th>
         * <th>description</th>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#FONT_HELVETICA} </td>
         * <td>Font is printed in Helvetica</td>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#FONT_TIMES_ROMAN}</td>
         * <td>Font is printed in Times Roman</td>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#FONT_COURIER}</td>
         * <td>Font is printed in Courier</td>
         * </tr>
         * </table>
         * 
         * @return the family
         */
        public int getFamily() {
            return family;
        }

        /**
         * Returns the size of the font. Ex: 12
         * 
         * @return the size of the font
         */
        public int getSize() {
            return size;
        }

        /**
         * This value indicates the style of the font Possible Values:
         * <table>
         * <tr>
         * <th>style</th>
         * <th>description</th>
         * </tr>
         * <tr>
         * <td>{@link IMbDocument#STYLE_BOLD}</td>
         * <td>Font is printed in bold</td>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#STYLE_BOLDITALIC}</td>
         * <td>Font is printed in bold italic</td>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#STYLE_ITALIC}</td>
         * <td>Font is printed in italic</td>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#STYLE_NORMAL}</td>
         * <td>Font is printed normal</td>
         * </tr>
         * <tr>
         * <td> {@link IMbDocument#STYLE_UNDERLINE}</td>
         * <td>Font is printed underlined</td>
         * </tr>
         * </table>
         * 
         * @return the style of the font
         */
        public int getStyle() {
            return style;
        }

        /**
         * Returns the font color, may be <tt>null</tt>
         * 
         * @return the color of the font
         */
        public Color getColor() {
            return color;
        }

    }

}
