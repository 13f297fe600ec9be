package xcnf.report.pdf;

import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

import xcnf.report.IMbDocument;

/**
 * Diese Klasse stellt Methode fuer die Schriftartenverarbeitung zur
 * Verfuegung.
 */
public final class FontFactory {
    /**
     * Size in points used whenever no document font is given.
     */
    private static final float DEFAULT_FONT_SIZE = 8f;

    private FontFactory() {
        // do not instantiate
    }

    /**
     * Wandelt den Dokument-Font in ein iText-Font um.
     *
     * @param font
     *            Font (Dokument)
     * @return neues Font fuer iText
     * @throws IOException
     *             IOException
     */
    public static com.lowagie.text.Font convertFont(final IMbDocument.Font font) throws IOException {
        // A null font gives the default font rather than failing.
        if (font == null) {
            return getDefaultFont();
        }

        // The face is picked by family alone. Size, style and colour come from the document font
        // and are applied through the iText Font below.
        final String name = FontFactory.getFace(font.getFamily(), 0);
        // A standard PDF face with WinAnsi encoding, not embedded, since PDF readers supply these
        // faces themselves.
        final BaseFont baseFont = BaseFont.createFont(name, BaseFont.WINANSI, false);

        return new com.lowagie.text.Font(baseFont, font.getSize(), font.getStyle(),
                font.getColor());
    }

    /**
     * Liefert den Default-Font (Helvetica, ANSI, 8).
     *
     * @return Default-Font
     * @throws IOException
     *             IOException
     */
    public static final com.lowagie.text.Font getDefaultFont() throws IOException {
        return new com.lowagie.text.Font(BaseFont.createFont(), DEFAULT_FONT_SIZE);
    }

    // family: 0 = Courier, 2 = Times, sonst Helvetica; style: 1 = fett, 2 = kursiv, 3 = beides
    private static String getFace(final int family, final int style) {
        // Unknown family codes fall back to Helvetica, and style codes other than 1 to 3 give the
        // regular face.
        switch (family) {
            case 0:
                switch (style) {
                    case 1:
                        return "Courier-Bold";

                    case 2:
                        return "Courier-Oblique";

                    case 3:
                        return "Courier-BoldOblique";

                    default:
                        return "Courier";
                }

            case 2:
                switch (style) {
                    case 1:
                        return "Times-Bold";

                    case 2:
                        return "Times-Italic";

                    case 3:
                        return "Times-BoldItalic";

                    default:
                        return "Times-Roman";
                }

            default:
                switch (style) {
                    case 1:
                        return "Helvetica-Bold";

                    case 2:
                        return "Helvetica-Oblique";

                    case 3:
                        return "Helvetica-BoldOblique";

                    default:
                        return "Helvetica";
                }
        }
    }
}
