package xcnf.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** A PDF report with a header, a headline and an image, read back. */
class MbDocumentGeneratorTest {

    @Test
    void writesTextAndImageIntoThePdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MbDocumentGenerator report = new MbDocumentGenerator(out, PageSize.A4) {
            @Override
            public void open() {
                try {
                    setMargins(60, 40, 80, 50);
                    setHeader("Seite #", '#', new IMbDocument.Font(IMbDocument.FONT_HELVETICA, 9),
                            IMbDocument.Alignment.RIGHT, 20);
                    addHeadline("Artikelbericht", IMbDocument.Alignment.LEFT,
                            new IMbDocument.Font(IMbDocument.FONT_HELVETICA, 14, IMbDocument.STYLE_BOLD), null);
                    BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
                    picture.getGraphics().fillRect(0, 0, 40, 20);
                    addImage(Image.getInstance(picture, Color.WHITE));
                } catch (Exception failure) {
                    throw new IllegalStateException(failure);
                }
            }
        };
        report.open();
        report.end();

        PdfReader reader = new PdfReader(out.toByteArray());
        assertEquals(1, reader.getNumberOfPages());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text.contains("Artikelbericht"), text);
        assertTrue(text.contains("Seite"), text);
        PdfDictionary xObjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        assertTrue(xObjects != null && xObjects.size() > 0);
    }
}
