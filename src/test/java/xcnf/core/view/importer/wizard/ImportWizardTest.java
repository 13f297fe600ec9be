/*
 * Defines a view per importer class in XCNF_VIEW.IMPORT_ACTION, runs the import action of a view
 * panel on the event thread and drives the wizard dialog from the test thread by finding windows
 * and clicking buttons by text. startImport returns a future that completes when the action
 * returns, and await, runImport and answerInput poll the open windows until it does. runImport
 * collects the messages of error dialogs shown meanwhile and closes them so the import can go on.
 * Other tests cover a rejected row, a merge by state column, the comparison with Ctrl, import
 * profiles stored in the database or in files, and a dictionary that translates names.
 */
package xcnf.core.view.importer.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iowizard.ui.importwizard.ImportWizardDialog;
import iowizard.ui.importwizard.Profile;
import iowizard.ui.importwizard.SimpleProfile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXErrorPane;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.LoginDatabase;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The import action of a view window with each importer that XCNF_VIEW.IMPORT_ACTION names: the
 * import wizard is driven page by page (profile, file, field assignment, finish) on a delimited
 * text file; with Ctrl the file is compared with the view's rows (DiffPanel).
 */
class ImportWizardTest {

    /**
     * Set once in database; every sql call and every generated panel uses it.
     */
    private static ViewContext ctx;
    private static JFrame mainFrame;
    /**
     * The setting before the tests, put back in restore.
     */
    private static boolean suppressed;

    /**
     * A temporary directory for the whole class, since it is static; each test writes its files
     * there under its own names.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void database() throws Exception {
        LoginDatabase.use("importwizard");
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().configure();
        }
        ctx = XLogin.doLogin(1, "xcnf", "xcnf");
        // errors are reported in the error dialog of the main frame
        suppressed = XCNFSettings.getInstance().isSuppressErrorMessages();
        // Error messages must appear as dialogs, because runImport reads them from there.
        XCNFSettings.getInstance().setSuppressErrorMessages(false);
        mainFrame = new JFrame();
        // The main frame and the desktop are set before any view frame or dialog is generated.
        Global.setMainFrame(mainFrame);
        XcnfInternalFrame.setDesktop(new JDesktopPane());
        view("T_DEFAULT", importer(DefaultViewImporterWizard.class));
        view("T_SIMPLE", importer(SimpleViewImporterWizard.class));
        // T_MERGE: its model carries the state column (I, U or D) of the merge importer
        view("T_MERGE", importer(MergeViewImporterWizard.class));
        // The model of T_MERGE is a StateViewModel around a SimpleViewModel with STATE as state
        // column.
        sql("update XCNF_VIEW set MODEL_PARAMS=? where VIEW_NAME='T_MERGE'", "{\"className\":\""
                + "xcnf.core.view.model.StateViewModel\",\"classConfig\":{\"delegate\":{\"className\":\""
                + "xcnf.core.view.model.SimpleViewModel\"},\"stateColumnName\":\"STATE\"}}");
        // The merge must be allowed to delete rows for the D rows of a file.
        sql("update XCNF_VIEW_CAP set DELETE_RIGHT='x' where VIEW_NAME='T_MERGE'");
        // the dictionary 1 translates article numbers into names
        sql("insert into XCNF_DICT(DICT_NR,NAME,REGEX,CACHED,LAZY) values(1,'Artikel','0','1','0')");
        sql("insert into XCNF_DICT_ITEM(DICT_NR,IKEY,IVAL) values(1,'M8','bolt M8')");
        sql("insert into XCNF_DICT_ITEM(DICT_NR,IKEY,IVAL) values(1,'M6','nut M6')");
        view("T_BUFFERED", importer(BufferedViewImporterWizard.class));
        // T_PROFILE: the simple importer starting with the stored import profile 'Artikel'
        view("T_PROFILE", "{\"className\":\"" + SimpleViewImporterWizard.class.getName()
                + "\",\"classConfig\":{\"importProfileName\":\"Artikel\"}}");
        // the import buffer of T_BUFFERED: the rows of each import session
        sql("create table T_BUFFERED_IMP(ID number, NAME varchar2(40), QTY number, X_SESSION_NR number,"
                + " X_IMPORT_NR number, X_REPORTINFO varchar2(4000))");
        sql("create sequence T_BUFFERED_IMP_SS");
        sql("create sequence T_BUFFERED_IMP_S");
        // No importer, and because the name ends with _IMP, view does not create or fill the table
        // again.
        view("T_BUFFERED_IMP", null);
    }

    @AfterAll
    static void restore() {
        // Closes every frame left on the desktop before the main frame is released.
        for (JInternalFrame frame : XcnfInternalFrame.getDesktop().getAllFrames()) {
            frame.dispose();
        }
        Global.setMainFrame(null);
        mainFrame.dispose();
        XCNFSettings.getInstance().setSuppressErrorMessages(suppressed);
    }

    /** The import action naming the importer as a configuration. */
    private static String importer(Class<?> type) {
        return "{\"className\":\"" + type.getName() + "\"}";
    }

    /** A view over the table of the same name (ID key, NAME not null, QTY) with the import action. */
    private static void view(String name, String importAction) throws SQLException {
        // Buffer tables ending with _IMP are created by the caller; every other view gets its
        // table and the row 1 bolt 10.
        if (!name.endsWith("_IMP")) {
            sql("create table " + name + "(ID number primary key, NAME varchar2(40) not null, QTY number)");
            sql("insert into " + name + " values(1,'bolt',10)");
        }
        // All values are bound to placeholders; VIEW_TITLE is the view name and the key string
        // names the table.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS,IMPORT_ACTION,SAVE_ACTION)"
                + " values(?,?,?,?,?,?,'x')", name, name, "select ID,NAME,QTY from " + name, "ID",
                "1 0 1 - - " + name + " 1 0 2 1 2", importAction);
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "IMPORT_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        // The column layout lists ID, NAME and QTY, each with a position and a width.
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT) values(?,0,'*',?)", name,
                "ID 0 50 NAME 1 100 QTY 2 50");
        column(name, "ID", "Long", Types.NUMERIC, 0);
        column(name, "NAME", "String", Types.VARCHAR, 1);
        column(name, "QTY", "Long", Types.NUMERIC, 2);
    }

    private static void column(String view, String name, String type, int sqlType, int index) throws SQLException {
        // Every column is IMPORTABLE, and its label is the column name, so the wizard's field
        // assignment can match file headers to columns.
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,DATA_TYPE,SQL_TYPE,RS_INDEX,"
                + "IMPORTABLE) values(?,?,?,?,?,?,?,'x')", view, name, name, name, type, sqlType, index);
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values(?,?,0,'x','x',2,2)", view, name);
    }

    private static void sql(String sql, Object... args) throws SQLException {
        SqlExecutor.executeCmdInTransaction(ctx, sql, args);
    }

    private static List<String> rows(String table) throws SQLException {
        // One string per row in ID order; with the null QTY a row gives an empty last part, such
        // as 3:washer: in the tests.
        return SqlExecutor.selectList(ctx, "select ID||':'||NAME||':'||cast(QTY as int) from " + table + " order by ID",
                String.class);
    }

    private static File file(String name, String text) throws Exception {
        // Writes the text as UTF-8 into the temporary directory, replacing a file of the same
        // name.
        return Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8).toFile();
    }

    @ParameterizedTest
    @CsvSource({"T_DEFAULT", "T_SIMPLE", "T_BUFFERED", "T_MERGE"})
    void importsTheFileThroughTheWizard(String view) throws Exception {
        // A semicolon file with a header; the row washer has an empty QTY.
        File file = file(view + ".csv", "ID;NAME;QTY\n2;nut;5\n3;washer;\n");
        ViewPanel panel = panel(view);

        List<String> errors = runImport(panel, file);

        assertEquals(List.of(), errors);
        // T_DEFAULT keeps the imported rows in its model next to row 1, giving 3, while the merge
        // model shows only the two imported rows; both write them only on save.
        if (view.equals("T_DEFAULT") || view.equals("T_MERGE")) {
            // the rows are new rows of the view (the merge shows only them), stored when it is saved
            assertEquals(view.equals("T_DEFAULT") ? 3 : 2, panel.getViewModel().getRowCount());
            panel.getViewModel().save(true);
        }
        // The buffered importer writes into its buffer table, so the check reads T_BUFFERED_IMP
        // instead of the view table.
        if (view.equals("T_BUFFERED")) {
            assertEquals(List.of("2:nut:5", "3:washer:"), rows("T_BUFFERED_IMP"));
        } else {
            assertEquals(List.of("1:bolt:10", "2:nut:5", "3:washer:"), rows(view));
        }
    }

    @Test
    void reportsARowThatCannotBeImported() throws Exception {
        // Removes the rows that importsTheFileThroughTheWizard may have added, so only row 1
        // remains.
        sql("delete from T_SIMPLE where ID>1");
        // Row 5 has an empty NAME, which the NOT NULL constraint rejects; rows 4 and 6 are valid.
        File file = file("bad.csv", "ID;NAME;QTY\n4;clamp;1\n5;;2\n6;ring;3\n");

        List<String> errors = runImport(panel("T_SIMPLE"), file);

        assertEquals(1, errors.size(), errors.toString());
        // The error names the second data row and its values, and the rows before and after it are
        // still imported.
        assertTrue(errors.get(0).contains("Datensatz nicht importiert: Zeile 2: {ID=5, NAME=null, QTY=2}"), errors.get(0));
        assertEquals(List.of("1:bolt:10", "4:clamp:1", "6:ring:3"), rows("T_SIMPLE"));
    }

    @Test
    void mergesTheRowsByTheirStateAndDeletesTheDRowsOnSave() throws Exception {
        // Starts from row 1 plus rows 5 and 6, which the file updates and deletes.
        sql("delete from T_MERGE where ID>1");
        sql("insert into T_MERGE values(5,'clamp',1)");
        sql("insert into T_MERGE values(6,'ring',2)");
        File file = file("merge.csv", "STATE;ID;NAME;QTY\nU;5;clamp L;3\nI;7;pin;4\nD;6;;\n");
        ViewPanel panel = panel("T_MERGE");

        assertEquals(List.of(), runImport(panel, file));
        // The deletion of 6 and the other changes reach the table only with this save.
        panel.getViewModel().save(true);

        assertEquals(List.of("1:bolt:10", "5:clamp L:3", "7:pin:4"), rows("T_MERGE"));
        sql("delete from T_MERGE where ID>1");
    }

    @Test
    void ctrlImportComparesTheFileWithTheRowsAndChangesNothing() throws Exception {
        // The table holds 1 bolt and 2 screw, so the file matches row 1, differs from row 2 and
        // adds row 7.
        sql("delete from T_SIMPLE where ID>1");
        sql("insert into T_SIMPLE values(2,'screw',3)");
        // QTY is not in the file: row 1 is equal on ID and NAME
        File file = file("diff.csv", "ID;NAME\n1;bolt\n2;nut\n7;pin\n");
        // Generated on the event thread, as the frame holds the Swing components of the view.
        ViewFrame frame = onEdt(() -> ViewFrameGenerator.generator(ctx).viewName("T_SIMPLE").generateViewFrame());

        // CTRL_MASK in the modifiers of the action event makes the import compare instead of
        // import.
        assertEquals(List.of(), runImport(frame.getViewPanel(), file, ActionEvent.CTRL_MASK));

        // The comparison shows the file in the bottom part of a split pane placed first in the
        // frame's content pane.
        ViewPanel imported = (ViewPanel) ((JSplitPane) frame.getContentPane().getComponent(0)).getBottomComponent();
        // Row 1 is equal, row 2 matches by key but differs in NAME, row 7 has no match in the
        // view.
        assertEquals(List.of("1:bolt:true:false", "2:nut:false:false", "7:pin:false:true"), flags(imported.getViewModel()));
        assertEquals(List.of("1:bolt:true:false", "2:screw:false:false"), flags(frame.getViewPanel().getViewModel()));
        // The table is unchanged by the comparison.
        assertEquals(List.of("1:bolt:10", "2:screw:3"), rows("T_SIMPLE"));
        onEdt(() -> { frame.dispose(); return null; });
        sql("delete from T_SIMPLE where ID>1");
    }

    /** Per row of the diff: ID, NAME, $EQUAL, $NO_MATCH. */
    private static List<String> flags(ViewModel model) {
        // Reads ID, NAME and the two flag columns of every row, in model order.
        List<String> found = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            found.add(ViewModels.getValueAt(model, row, "ID") + ":" + ViewModels.getValueAt(model, row, "NAME") + ":"
                    + ViewModels.getValueAt(model, row, "$EQUAL") + ":" + ViewModels.getValueAt(model, row, "$NO_MATCH"));
        }
        return found;
    }

    @Test
    void importsAProfileFileExportsItAndImportsWithItsDictionary() throws Exception {
        // an import profile file: the fields NR and ARTIKEL, ARTIKEL translated by dictionary 1
        Profile profile = new SimpleProfile();
        profile.setTitle("Artikel");
        profile.setComment("aus dem Lager");
        Properties properties = new Properties();
        // File field 0 goes to ID and field 1 to NAME, while QTY gets no field, so imported rows
        // keep QTY empty; NAME is translated by dictionary 1.
        properties.setProperty("mappings", "ID:0,NAME:1,QTY:-1");
        properties.setProperty("dictionaries", "NAME:1");
        profile.setProperties(properties);
        File xip = dir.resolve("in.xip").toFile();
        XcnfGenericImportProfiles.saveProfileToFile(profile, xip);
        // The panel is built on the event thread, limited to profiles of T_PROFILE, with export
        // on, insert off and a profile importer as import action.
        ViewPanel profiles = onEdt(() -> {
            ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(ctx);
            generator.viewName("XCNF_GENERIC_IMPORT_PROFILE").andWhere("PARAM.VIEW_NAME='T_PROFILE'");
            generator.setPanelType(XcnfGenericImportProfileViewPanel.class.getName(), "T_PROFILE");
            generator.viewModifier(new SimpleViewDescModifier("insertButton false exportButton true importAction "
                    + XcnfGenericImportProfileImporter.class.getName()));
            ViewPanel panel = generator.generateViewPanel();
            panel.init();
            panel.start();
            return panel;
        });

        // the profile view imports the file: the profile is stored for T_PROFILE
        try (DialogAnswers answers = DialogAnswers.choose(xip)) {
            onEdt(() -> profiles.doImport(false));
        }
        // The imported file became the one stored profile row.
        assertEquals(1, profiles.getViewModel().getRowCount());
        // and exports it again
        File exported = dir.resolve("out.xip").toFile();
        // Export works on the selected row, so row 0 is selected first.
        profiles.getJTable().setRowSelectionInterval(0, 0);
        try (DialogAnswers answers = DialogAnswers.choose(exported)) {
            onEdt(() -> {
                profiles.getAction(StdFunc.ActionType.EXPORT).actionPerformed(
                        new ActionEvent(profiles, ActionEvent.ACTION_PERFORMED, "export"));
                return null;
            });
        }
        // The exported file must keep the dictionary setting of the profile.
        assertEquals("NAME:1", XcnfGenericImportProfiles.restoreProfileFromFile(exported).getProperties()
                .getProperty("dictionaries"));

        // the wizard of T_PROFILE starts with the stored profile: fields assigned, names translated
        File file = file("lager.csv", "NR;ARTIKEL\n7;M8\n8;M6\n9;M5\n");

        assertEquals(List.of(), runImport(panel("T_PROFILE"), file));

        // M8 and M6 are translated, M5 stays as it is, and QTY stays empty.
        assertEquals(List.of("1:bolt:10", "7:bolt M8:", "8:nut M6:", "9:M5:"), rows("T_PROFILE"));
    }

    @Test
    void savesTheAssignmentAsAProfileAndChoosesItInTheNextImport() throws Exception {
        ViewPanel panel = panel("T_DEFAULT");
        File file = file("save.csv", "ID;NAME;QTY\n2;nut;5\n");

        // first import: the assignment page saves the profile 'Lager', then the wizard is cancelled
        CompletableFuture<Void> done = startImport(panel, 0);
        ImportWizardDialog wizard = (ImportWizardDialog) await(ImportWizardDialog.class::isInstance, done);
        onEdt(() -> click(wizard, "Weiter >"));
        onEdt(() -> {
            showing(wizard, JTextField.class).get(0).setText(file.getPath());
            return click(wizard, "Weiter >");
        });
        // Saving asks for a name in a modal input dialog, which would block a call through onEdt,
        // so the click is only queued.
        SwingUtilities.invokeLater(() -> click(wizard, "Profil speichern …"));
        answerInput("Name des Profils:", "Lager", done);
        answerInput("Kommentar:", "frisch", done);
        onEdt(() -> click(wizard, "Abbrechen"));
        done.get(10, TimeUnit.SECONDS);
        // The profile is stored in XCNF_PARAMETER under the context 'imp' with its name and its
        // comment in VALUE2.
        assertEquals("Lager:frisch", SqlExecutor.selectSingleValue(ctx, "select NAME||':'||VALUE2 from XCNF_PARAMETER"
                + " where CONTEXT='imp' and VIEW_NAME='T_DEFAULT'", String.class));

        // next import: the profile page chooses it from the stored profiles of T_DEFAULT
        CompletableFuture<Void> next = startImport(panel, 0);
        ImportWizardDialog second = (ImportWizardDialog) await(ImportWizardDialog.class::isInstance, next);
        // Queued for the same reason as the save: the profile chooser is a modal dialog.
        SwingUtilities.invokeLater(() -> click(second, "Profil wählen …"));
        // The chooser is a dialog other than the wizard that shows a table of profiles.
        Window chooser = await(window -> window instanceof JDialog && !(window instanceof ImportWizardDialog)
                && !showing(window, JTable.class).isEmpty(), next);
        onEdt(() -> {
            showing(chooser, JTable.class).get(0).setRowSelectionInterval(0, 0);
            return click(chooser, "OK");
        });
        // The labels are read and the wizard cancelled in one event-thread call, so they are read
        // before the wizard closes.
        List<String> shown = onEdt(() -> {
            List<String> labels = new ArrayList<>();
            showing(second, JLabel.class).forEach(label -> labels.add(label.getText()));
            click(second, "Abbrechen");
            return labels;
        });
        next.get(10, TimeUnit.SECONDS);
        // The chosen profile name must appear among the labels of the wizard.
        assertTrue(shown.contains("Lager"), shown.toString());
    }

    /**
     * The action runs on the event thread without waiting for it; the future completes when
     * actionPerformed returns and carries any failure to the test thread.
     */
    private static CompletableFuture<Void> startImport(ViewPanel panel, int modifiers) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                panel.getAction(StdFunc.ActionType.IMPORT).actionPerformed(
                        new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "import", modifiers));
                done.complete(null);
            } catch (Throwable failure) {
                done.completeExceptionally(failure);
            }
        });
        return done;
    }

    /** Types the text into the input dialog asking the question and confirms it. */
    private static void answerInput(String question, String text, CompletableFuture<Void> done) throws Exception {
        // Waits for a dialog whose option pane shows exactly this question.
        Window dialog = await(window -> window instanceof JDialog && showing(window, JOptionPane.class).stream()
                .anyMatch(pane -> question.equals(pane.getMessage())), done);
        onEdt(() -> {
            JOptionPane pane = showing(dialog, JOptionPane.class).get(0);
            pane.setInputValue(text);
            // Setting the value of the option pane is what closes the dialog JOptionPane made and
            // hands the input back.
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        // Polls up to 100 times 20 ms, about 2 s, for the dialog to close, so the next search does
        // not find it again.
        for (int k = 0; k < 100 && dialog.isShowing(); k++) {
            Thread.sleep(20);
        }
    }

    /**
     * Generated and started on the event thread, and returned to the test thread.
     */
    private static ViewPanel panel(String view) throws Exception {
        return onEdt(() -> {
            ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName(view).generateViewPanel();
            panel.init();
            panel.start();
            return panel;
        });
    }

    /**
     * Runs the import action of the panel and drives the wizard: next (profile page), the file on
     * the file page, next, finish. Returns the messages of the error dialogs shown meanwhile.
     */
    private static List<String> runImport(ViewPanel panel, File file) throws Exception {
        return runImport(panel, file, 0);
    }

    /**
     * The modifiers go into the action event, so CTRL_MASK selects the comparison.
     */
    private static List<String> runImport(ViewPanel panel, File file, int modifiers) throws Exception {
        CompletableFuture<Void> done = startImport(panel, modifiers);
        ImportWizardDialog wizard = (ImportWizardDialog) await(ImportWizardDialog.class::isInstance, done);
        // Leaves the profile page without choosing a profile.
        onEdt(() -> click(wizard, "Weiter >"));
        onEdt(() -> {
            // The first showing text field of the file page takes the path.
            showing(wizard, JTextField.class).get(0).setText(file.getPath());
            return click(wizard, "Weiter >");
        });
        // Queued rather than run through onEdt, since finishing can open modal error dialogs that
        // would block the call.
        SwingUtilities.invokeLater(() -> click(wizard, "Fertig stellen"));
        List<String> errors = new ArrayList<>();
        // Every 50 ms, until the import action returns, the open dialogs are checked on the event
        // thread.
        while (!done.isDone()) {
            Thread.sleep(50);
            onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        List<JXErrorPane> panes = showing(window, JXErrorPane.class);
                        if (!panes.isEmpty()) {
                            // The detailed message of an error pane is recorded and its dialog
                            // disposed so the import can continue.
                            errors.add(panes.get(0).getErrorInfo().getDetailedErrorMessage());
                            window.dispose();
                        }
                        List<JOptionPane> options = showing(window, JOptionPane.class);
                        // Other option panes, except any inside the wizard itself, count as
                        // messages too.
                        if (!options.isEmpty() && !(window instanceof ImportWizardDialog)) {
                            errors.add(String.valueOf(options.get(0).getMessage()));
                            window.dispose();
                        }
                    }
                }
                return null;
            });
        }
        // Rethrows a failure of the action, wrapped in an ExecutionException.
        done.get(10, TimeUnit.SECONDS);
        return errors;
    }

    /**
     * Polls up to 200 times 50 ms, about 10 s, for a showing window that passes the test; if the
     * action ends with a failure, get rethrows it at once, and if it ends normally the search goes
     * on until time runs out.
     */
    private static Window await(Predicate<Window> test, CompletableFuture<Void> done) throws Exception {
        for (int k = 0; k < 200; k++) {
            if (done.isDone()) {
                done.get();
            }
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && test.test(window)) {
                    return window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such window");
    }

    /**
     * Clicks the first showing button with exactly this text and returns true so it can serve as
     * the result of onEdt; with no such button it fails the test.
     */
    private static boolean click(Container container, String text) {
        for (AbstractButton button : showing(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                button.doClick();
                return true;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Searches the component and all its descendants and keeps only those of the type that are
     * showing, so hidden wizard pages are skipped.
     */
    private static <T> List<T> showing(Component component, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(component) && component.isShowing()) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(showing(child, type));
            }
        }
        return found;
    }

    /**
     * A task for onEdt that returns a value and may throw a checked exception.
     */
    private interface EdtCall<T> {
        T call() throws Exception;
    }

    /**
     * Runs the call on the event thread and waits; its result or failure is handed back through
     * the future, a failure as an ExecutionException. It must not be called from the event thread,
     * where invokeAndWait throws an Error.
     */
    private static <T> T onEdt(EdtCall<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable failure) {
                result.completeExceptionally(failure);
            }
        });
        return result.get();
    }
}
