/*
 * Fills a PDF form from the selected row of the view ITEM, edits the filled file with OpenPDF, and
 * reads it back into the row through the command panel's read button. The @BeforeAll method
 * registers ITEM with ItemPdfPanel as its command panel. It also writes a one-page template with
 * the text fields ID and NAME into a temporary directory. The static field template carries that
 * path to loadTemplateResource, so the setup must run before any panel is generated.
 */
package xcnf.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.OpenPdfUtils;
import xcnf.core.util.PdfFormConfiguration;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.CmdPanelPdf;
import xcnf.exportPackage.DialogAnswers;

/**
 * A PDF form (text fields ID and NAME) filled from the selected row of a view, filled in further
 * outside, and read back into the row through the read button of a CmdPanelPdf.
 */
class PdfFormTest {

    /**
     * Shared login context, set in database() and used by sql() and the test's panel.
     */
    private static ViewContext ctx;
    /**
     * Set in database() and read by ItemPdfPanel.loadTemplateResource; it is null until database()
     * has run.
     */
    private static File template;

    /** The command panel of the view ITEM: the form template and the key ID. */
    public static final class ItemPdfPanel extends CmdPanelPdf {
        private static final long serialVersionUID = 1L;

        public ItemPdfPanel() {
            // Template name Artikel.pdf, two boolean options, and a form configuration with ID as
            // its key column.
            super("Artikel.pdf", true, true, PdfFormConfiguration.builder().xcnfKeyColumns("ID").build());
        }

        @Override
        protected URL loadTemplateResource() {
            try {
                return template.toURI().toURL();
            } catch (java.net.MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @BeforeAll
    static void database(@TempDir File dir) throws Exception {
        LoginDatabase.use("pdfform");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        sql("create table T_ITEM(ID number primary key, NAME varchar2(40))");
        sql("insert into T_ITEM values(1,'bolt')");
        sql("insert into T_ITEM values(2,'nut')");
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,CMD_PANEL_TYPE) values(?,?,?,?,?,?)",
                "ITEM", "Artikel", "select ID,NAME from T_ITEM", "ID", "1 0 1 - - T_ITEM 1 0 1 1",
                ItemPdfPanel.class.getName());
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,SELECT_RIGHT,UPDATE_RIGHT,EXPORT_RIGHT)"
                + " values('ITEM',0,'x','x','x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT) values('ITEM',0,'*','ID 0 60 NAME 1 200')");
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','ID','Nr','ID','Long',?,0)", Types.NUMERIC);
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX)"
                + " values('ITEM','NAME','Name','NAME','String',?,1)", Types.VARCHAR);
        for (String column : List.of("ID", "NAME")) {
            sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                    + " values('ITEM',?,0,'x','x',2,2)", column);
        }
        // the form template: two text fields
        template = new File(dir, "Artikel.pdf");
        Document document = new Document();
        try (OutputStream out = new FileOutputStream(template)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph("Artikel"));
            // getTextField() yields the field annotation that addAnnotation puts on the page.
            // document.close() writes the form into the file before the stream closes.
            writer.addAnnotation(new TextField(writer, new Rectangle(100, 700, 300, 720), "ID").getTextField());
            writer.addAnnotation(new TextField(writer, new Rectangle(100, 660, 300, 680), "NAME").getTextField());
            document.close();
        }
    }

    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    @Test
    void fillsTheFormFromTheRowAndReadsTheFilledFormBack(@TempDir File dir) throws Exception {
        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("ITEM").generateViewPanel();
        panel.init();
        // Row 1 in ID order is 2 nut, the values the form assertions below expect.
        panel.getJTable().setRowSelectionInterval(1, 1);
        File filled = new File(dir, "nut.pdf");

        // what the button "Als PDF ausgeben" writes for the selected row
        OpenPdfUtils.maskToPdf(panel.getViewModel(), 1, PdfFormConfiguration.builder().build(),
                template.toURI().toURL(), filled);
        PdfReader reader = new PdfReader(filled.getPath());
        assertEquals("2", reader.getAcroFields().getField("ID"));
        assertEquals("nut", reader.getAcroFields().getField("NAME"));

        // somebody fills in the form
        File edited = new File(dir, "nut-edited.pdf");
        // The stamper copies the read file into edited with NAME set to hex nut. It is closed
        // inside the try, so the file is complete before the stream closes; the reader is closed
        // only after that.
        try (OutputStream out = new FileOutputStream(edited)) {
            PdfStamper stamper = new PdfStamper(reader, out);
            AcroFields fields = stamper.getAcroFields();
            fields.setField("NAME", "hex nut");
            stamper.close();
        }
        reader.close();

        // The file edited is the prepared answer to the file choice of the read button.
        try (DialogAnswers answers = DialogAnswers.choose(edited)) {
            // The panel reads the form on the event dispatch thread, as a click does.
            SwingUtilities.invokeAndWait(() -> DialogAnswers.button(panel.getComponent(), "PDF-Formular einlesen").doClick());
        }

        // The read-back changes NAME in row 1 of the panel's model. The test checks the model, not
        // T_ITEM.
        assertEquals("hex nut", ViewModels.getValueAt(panel.getViewModel(), 1, "NAME"));
    }
}
