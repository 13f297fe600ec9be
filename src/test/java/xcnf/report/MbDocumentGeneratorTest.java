/*
 * Writes a PDF into memory with an anonymous MbDocumentGenerator and reads it back with OpenPDF's
 * PdfReader and PdfTextExtractor. The first test puts its content in the override of open() and
 * calls open() itself before end(). The second test leaves open() empty and adds a table of a
 * view's rows through addTable before end().
 */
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

import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.ExportParameter;

/** PDF reports, read back: a header, a headline and an image; a table of a view's rows. */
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
                    // A 40 by 20 image, filled over its whole area with the graphics' current
                    // colour. The XObject check below finds it on the page.
                    BufferedImage picture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
                    picture.getGraphics().fillRect(0, 0, 40, 20);
                    addImage(Image.getInstance(picture, Color.WHITE));
                } catch (Exception failure) {
                    // Checked exceptions from these calls are rethrown unchecked, because the
                    // overridden open() declares none.
                    throw new IllegalStateException(failure);
                }
            }
        };
        // The test calls open() itself; the bytes are read only after end().
        report.open();
        report.end();

        PdfReader reader = new PdfReader(out.toByteArray());
        // All content fits on one page. The headline and the header text are found by text
        // extraction, and the image through the page's XObject resources, where a PDF keeps
        // embedded images.
        assertEquals(1, reader.getNumberOfPages());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text.contains("Artikelbericht"), text);
        assertTrue(text.contains("Seite"), text);
        PdfDictionary xObjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        assertTrue(xObjects != null && xObjects.size() > 0);
    }

    /** The table of the shipped example view's rows in the columns of an export profile as the export dialog stores it. */
    @Test
    void writesTheRowsOfAViewAsATable() throws Exception {
        // This test logs in against its own database, mbreport, and does not share a class login.
        LoginDatabase.use("mbreport");
        ViewContext ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        ExportParameter parameter = new ExportParameter("EXAMPLE_ORDERS", ctx);
        parameter.setProfileNr(0);
        // The profile Bericht is stored with the three columns ID, CUSTOMER and CITY. addTable
        // below names the same view, profile number 0 and profile name.
        ViewModel exportProfile = parameter.loadParameter("Bericht", null, null, true);
        ViewModels.setValueAt(exportProfile, "ID 0 50 CUSTOMER 1 200 CITY 2 200", 0, "COLUMN_LAYOUT");
        parameter.storeToDB(true, false);
        ViewModel orders = ViewModelGenerator.generator(ctx).viewName("EXAMPLE_ORDERS").generateViewModel();
        // The model is refreshed before addTable gets it, because the table is written from its
        // rows.
        orders.refresh(null);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // open() is overridden empty, so only the table goes into the document.
        MbDocumentGenerator report = new MbDocumentGenerator(out, PageSize.A4) {
            @Override
            public void open() {
            }
        };
        // The same font is passed for both font parameters of addTable.
        IMbDocument.Font font = new IMbDocument.Font(IMbDocument.FONT_HELVETICA, 10);
        report.addTable(ctx, "EXAMPLE_ORDERS", 0, "Bericht", null, font, font, orders, null, null);
        report.end();

        String text = new PdfTextExtractor(new PdfReader(out.toByteArray())).getTextFromPage(1);
        // The check looks for one customer name and two cities from the example data, values of
        // the CUSTOMER and CITY columns chosen in the profile.
        assertTrue(text.contains("Meier") && text.contains("Ettlingen") && text.contains("Bruchsal"), text);
    }
}
