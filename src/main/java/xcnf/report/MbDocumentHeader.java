package xcnf.report;

import com.lowagie.text.Font;

import java.io.IOException;

import xcnf.report.pdf.FontFactory;

/**
 * An immutable header or footer description. Null text, font and position are replaced by
 * defaults, and both widths are computed once here.
 */
public final class MbDocumentHeader implements IDocumentHeader {

    private final char mWildcard;

    private final String mText;

    private final Font mFont;

    private final IMbDocument.Alignment mPosition;

    private final int mDistance;

    private final float mTextLength;

    private final float mTotalPagesLength;

    /**
     * Calls {@link #MbDocumentHeader(char, String, Font, IMbDocument.Alignment, int, int)} with default values.
     * 
     * @throws IOException
     *             if the font could not be loaded.
     */
    public MbDocumentHeader()
        throws IOException {
        // Uses a space as wildcard, empty text, the default font, centered, distance 0 and zero
        // reserved digits.
        this(' ', null, null, null, 0, 0);
    }

    /**
     * Initializes a new instance of the {@link MbDocumentHeader} class with the given parameters. Null parameters are set
     * to their default values.
     * 
     * @param wildcard
     *            Char which can be used in the header text to add text which can change dynamically (page numbers).
     * @param text
     *            Text of the header. May be null, which is used as empty string.
     * @param font
     *            Font of the header text. May be null, which uses the default font. This font is also used for the dynamic header
     *            parts (page numbers).
     * @param pos
     *            Position of the header on the page. May be {@code null}, which is interpreted as
     *            {@link IMbDocument.Alignment#CENTER}.
     * @param distance
     *            Distance between the header and the top or bottom of the page.
     * @param numberOfPageDigits
     *            Number of digits that are supported for the page numbers. If more digits are used, this may not display properly.
     * @throws IOException
     *             if the font could not be loaded.
     */
    public MbDocumentHeader(final char wildcard,
                            final String text,
                            final Font font,
                            final IMbDocument.Alignment pos,
                            final int distance,
                            final int numberOfPageDigits)
        throws IOException {
        mWildcard = wildcard;
        mText = (text != null) ? text : "";
        mFont = (font != null) ? font : FontFactory.getDefaultFont();
        mPosition = (pos != null) ? pos : IMbDocument.Alignment.CENTER;
        mDistance = distance;
        // Reserves the width of one "8" per digit. For example, if "8" is 5 points wide, 3 digits
        // reserve 15 points.
        mTotalPagesLength = numberOfPageDigits * mFont.getBaseFont().getWidthPoint("8", mFont.getSize());
        // Every wildcard-"n" sequence is removed and the reserved width is added once, so only one
        // total page placeholder is counted in the text length.
        mTextLength = mFont.getBaseFont().getWidthPoint(mText.replace(Character.toString(mWildcard) + "n", ""), mFont.getSize())
                        + mTotalPagesLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IDocumentHeader#getWildcard()
     */
    @Override
    public final char getWildcard() {
        return mWildcard;
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IDocumentHeader#getText()
     */
    @Override
    public final String getText() {
        return mText;
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IDocumentHeader#getFont()
     */
    @Override
    public final Font getFont() {
        return mFont;
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IDocumentHeader#getPosition()
     */
    @Override
    public final IMbDocument.Alignment getPosition() {
        return mPosition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IDocumentHeader#getDistance()
     */
    @Override
    public final int getDistance() {
        return mDistance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IDocumentHeader#getTextLength()
     */
    @Override
    public final float getTextLength() {
        return mTextLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IDocumentHeader#getTotalPagesLength()
     */
    @Override
    public final float getTotalPagesLength() {
        return mTotalPagesLength;
    }
}
