package xcnf.report;

import com.lowagie.text.Font;

/**
 * Describes one header or footer line. The text may hold the wildcard plus PAGE_NUMBER or
 * NUMBER_OF_PAGES. The font here is the iText Font, not IMbDocument.Font. getDistance is an x
 * offset from the left border.
 */
public interface IDocumentHeader {

    /**
     * will be replaced in the {@link #getText()} with the current page number
     */
    public static final char PAGE_NUMBER = 'p';

    /**
     * will be replaced in the {@link #getText()} with the total number of pages of the document
     */
    public static final char NUMBER_OF_PAGES = 'n';

    /**
     * Returns the wildcard character used for replacements.
     * 
     * @return wildcard of the header and/or footer
     */
    public char getWildcard();

    /**
     * Returns the text of the header and/or footer.
     * 
     * @return text of header and/or footer
     */
    public String getText();

    /**
     * Returns the {@link Font} used for the text.
     * 
     * @return {@link Font}
     */
    public Font getFont();

    /**
     * Returns whether the text is left, center or right aligned
     * 
     * @return the Alignment of the text
     */
    public IMbDocument.Alignment getPosition();

    /**
     * the start point of the header text relative to the left border
     * 
     * @return x-position of the header text
     */
    public int getDistance();

    /**
     * Returns the width of the text
     * 
     * @return width of the text
     */
    public float getTextLength();

    /**
     * Returns the number of pixels needed for the total number of pages in this document
     * 
     * @return the number of pixels of the total number of pages of the document
     */
    public float getTotalPagesLength();

}
