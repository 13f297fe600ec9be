/*
 * Extends the Swing file chooser for export and import. It has a fixed set of extension filters,
 * each tagged with an int type code. It installs either the filters of the enabled export types or
 * those named in a space-separated spec. It also forces a chosen file name to end in the active
 * filter's extension. getExportFilePath opens a save or open dialog at the directory stored in the
 * context variable USER_DIR, then writes the directory actually used back into that variable.
 */
package xcnf.exportPackage;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;

/**
 * file dialog for export.
 */
public abstract class ExportFileDialog extends JFileChooser
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger= LoggerFactory.getLogger(ExportFileDialog.class);

    /**
     * Type codes stored in each ExtensionFileFilter and read back through getType; the values are
     * not contiguous, so they cannot be used as array indices.
     */
    static final int ALL = 0;
    static final int TEXT = 1;
    static final int CSV = 2;
    static final int XLSX = 8;
    static final int UBA = 10;
    static final int FIBS = 11;
    static final int PDF = 16;
    static final int XML = 64;
    static final int XCNF = 100;
    static final int GIS = 101;
    static final int JPEG = 200;
    static final int GIF = 201;
    static final int SQL = 202;
    static final int XDE = 300;
    static final int JAR = 400;

    static final int PNG = 203;

    static final int JSON = 500;

    public static final String ALL_EXTENSION = "*";
    public static final String TEXT_EXTENSION = ".txt";
    public static final String CSV_EXTENSION = ".csv";
    public static final String XML_EXTENSION = ".xml";
    public static final String PDF_EXTENSION = ".pdf";
    /**
     * UBA_EXTENSION equals TEXT_EXTENSION, so the UBA and TEXT filters accept exactly the same
     * files and differ only in description and type code.
     */
    public static final String UBA_EXTENSION = ".txt";
    public static final String XLSX_EXTENSION = ".xlsx";
    public static final String FIBS_EXTENSION = ".fibs";
    public static final String JPEG_EXTENSION = ".jpg";
    public static final String GIF_EXTENSION = ".gif";
    public static final String SQL_EXTENSION = ".sql";
    public static final String XDE_EXTENSION = ".xde";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String JAR_EXTENSION = ".jar";
    public static final String PNG_EXTENSION = ".png";

    public static final String JSON_EXTENSION = ".json";

    private static final String ALL_DESCRIPTION = "Alle Dateien (*)";
    private static final String TEXT_DESCRIPTION = "Text (Tabs getrennt) (*.txt)";
    private static final String CSV_DESCRIPTION = "CSV (Trennzeichen getrennt) (*.csv)";
    private static final String XML_DESCRIPTION = "XML (Extensible Markup Language) (*.xml)";
    private static final String PDF_DESCRIPTION = "PDF (Portable Document Format) (*.pdf)";
    private static final String UBA_DESCRIPTION = "Text (UBA Format) (*.txt)";
    private static final String XLSX_DESCRIPTION = "Excel (xlsx) (*.xlsx)";
    private static final String FIBS_DESCRIPTION = "CSV (Trennzeichen getrennt) (*.fibs)";
    private static final String JPEG_DESCRIPTION = "JPEG (*.jpg)";
    private static final String GIF_DESCRIPTION = "GIF (*.gif)";
    private static final String SQL_DESCRIPTION = "SQL (*.sql)";
    private static final String XDE_DESCRIPTION = "XDE (XCNF-Data-Exchange) (*.xde)";
    private static final String ZIP_DESCRIPTION = "Zip (*.zip)";
    private static final String JAR_DESCRIPTION = "Jar (*.jar)";
    private static final String PNG_DESCRIPTION = "PNG (*.png)";
    private static final String JSON_DESCRIPTION = "JSON (*.json)";

    /**
     * The "*" extension of this filter is never matched as a wildcard; addChoosableFileFilter
     * swaps this instance for the chooser's own accept-all filter instead.
     */
    public static final ExtensionFileFilter ALL_FILE_FILTER =
            new ExtensionFileFilter(ALL_DESCRIPTION, ALL_EXTENSION, ALL);
    public static final ExtensionFileFilter TEXT_FILE_FILTER =
            new ExtensionFileFilter(TEXT_DESCRIPTION, TEXT_EXTENSION, TEXT);
    public static final ExtensionFileFilter CSV_FILE_FILTER =
            new ExtensionFileFilter(CSV_DESCRIPTION, CSV_EXTENSION, CSV);
    public static final ExtensionFileFilter XML_FILE_FILTER =
            new ExtensionFileFilter(XML_DESCRIPTION, XML_EXTENSION, XML);
    public static final ExtensionFileFilter PDF_FILE_FILTER =
            new ExtensionFileFilter(PDF_DESCRIPTION, PDF_EXTENSION, PDF);
    public static final ExtensionFileFilter UBA_FILE_FILTER =
            new ExtensionFileFilter(UBA_DESCRIPTION, UBA_EXTENSION, UBA);
    public static final ExtensionFileFilter XLSX_FILE_FILTER =
            new ExtensionFileFilter(XLSX_DESCRIPTION, XLSX_EXTENSION, XLSX);
    public static final ExtensionFileFilter FIBS_FILE_FILTER =
            new ExtensionFileFilter(FIBS_DESCRIPTION, FIBS_EXTENSION, FIBS);
    public static final ExtensionFileFilter JPEG_FILE_FILTER =
            new ExtensionFileFilter(JPEG_DESCRIPTION, JPEG_EXTENSION, JPEG);
    public static final ExtensionFileFilter GIF_FILE_FILTER =
            new ExtensionFileFilter(GIF_DESCRIPTION, GIF_EXTENSION, GIF);
    public static final ExtensionFileFilter SQL_FILE_FILTER =
            new ExtensionFileFilter(SQL_DESCRIPTION, SQL_EXTENSION, SQL);
    public static final ExtensionFileFilter XDE_FILE_FILTER =
            new ExtensionFileFilter(XDE_DESCRIPTION, XDE_EXTENSION, XDE);
    public static final ExtensionFileFilter ZIP_FILE_FILTER =
            new ExtensionFileFilter(ZIP_DESCRIPTION, ZIP_EXTENSION, XDE);
    public static final ExtensionFileFilter JAR_FILE_FILTER =
            new ExtensionFileFilter(JAR_DESCRIPTION, JAR_EXTENSION, JAR);
    public static final ExtensionFileFilter PNG_FILE_FILTER =
            new ExtensionFileFilter(PNG_DESCRIPTION, PNG_EXTENSION, PNG);
    public static final ExtensionFileFilter JSON_FILE_FILTER =
            new ExtensionFileFilter(JSON_DESCRIPTION, JSON_EXTENSION, JSON);

    // private fields ==========================================================
    private final ViewContext context;

    // constructors ============================================================

    ExportFileDialog(final ViewContext ctx) {
        super();
        this.context = ctx;
        // The main frame may be absent, in which case the chooser keeps its own preferred size.
        final Frame mainFrame = Global.getMainFrame();
        if (mainFrame != null) {
            var height = mainFrame.getSize().height / 2;
            var width = mainFrame.getSize().width / 2;
            final var prefSize = getPreferredSize();
            // Each dimension becomes the larger of half the frame and the chooser's own preferred
            // size: a 1200x800 frame with a 500x450 chooser gives width max(600, 500) = 600 and
            // height max(400, 450) = 450.
            height = prefSize.height > height ? prefSize.height : height;
            width = prefSize.width > width ? prefSize.width : width;
            setPreferredSize(new Dimension(width, height));
        }
    }

    // overloaded methods of JFileChooser ======================================

    /**
     * initializes filechooser depending on enabled export types.
     */
    void setDefaultChoosableFileFilters() {
        // Dropping the accept-all filter first leaves only the export filters in the list, so
        // index 0 below is the first enabled type's filter.
        removeChoosableFileFilter(getAcceptAllFileFilter());
        // distinct compares filter instances, because ExtensionFileFilter does not override
        // equals; export types sharing one filter constant add it only once.
        Arrays.stream(ExportDialog.GenericExportType.enabledValues())
                .map(ExportDialog.GenericExportType::getExtensionFilter).distinct()
                .forEach(this::addChoosableFileFilter);
        // At least one export type must be enabled, otherwise the filter array is empty and
        // reading index 0 throws.
        setFileFilter(getChoosableFileFilters()[0]);
    }

    /**
     * initializes filechooser with the file types listed in the given specification; the first one is preselected.
     */
    void setCnfChoosableFileFilters(final String filterSpec) {
        removeChoosableFileFilter(getAcceptAllFileFilter());
        // count rises for every token, recognised or not, so only a recognised first token changes
        // the preselection; for "pdf csv" the CSV filter is added but XLSX stays preselected.
        var count = 0;
        // With an empty spec no filter is added at all and XLSX is still set as the current
        // filter.
        var initFilter = XLSX_FILE_FILTER;
        // StringTokenizer without delimiters splits on whitespace, and the cases below match
        // case-sensitively, so "CSV" falls into the ignored default.
        final var tok = new StringTokenizer(filterSpec);
        while (tok.hasMoreTokens()) {
            final var token = tok.nextToken();
            switch (token) {
                case "xlsx" -> {
                    addChoosableFileFilter(XLSX_FILE_FILTER);
                    if (count == 0) {
                        initFilter = XLSX_FILE_FILTER;
                    }
                }
                case "csv" -> {
                    addChoosableFileFilter(CSV_FILE_FILTER);
                    if (count == 0) {
                        initFilter = CSV_FILE_FILTER;
                    }
                }
                case "txt" -> {
                    addChoosableFileFilter(TEXT_FILE_FILTER);
                    if (count == 0) {
                        initFilter = TEXT_FILE_FILTER;
                    }
                }
                case "xml" -> {
                    addChoosableFileFilter(XML_FILE_FILTER);
                    if (count == 0) {
                        initFilter = XML_FILE_FILTER;
                    }
                }
                default -> {
                }
            }
            ++count;
        }
        setFileFilter(initFilter);
    }

    /**
     * adds ALL_FILE_FILTER as AcceptAllFileFilter
     *
     * @see javax.swing.JFileChooser#addChoosableFileFilter(javax.swing.filechooser.FileFilter)
     */
    @Override
    public void addChoosableFileFilter(final FileFilter filter) {
        // Identity comparison: only the shared constant is replaced, so the chooser shows its
        // platform accept-all filter rather than a filter matching names ending in "*".
        if (filter == ALL_FILE_FILTER) {
            addChoosableFileFilter(getAcceptAllFileFilter());
        } else {
            super.addChoosableFileFilter(filter);
        }
    }

    /**
     * resolves a selected file without parent against the current directory.
     */
    @Override
    public File getSelectedFile() {
        var selectedFile = super.getSelectedFile();
        // A bare name typed into the field, such as "report.csv", has no parent and becomes
        // currentDirectory/report.csv.
        if (null != selectedFile && selectedFile.getParent() == null) {
            selectedFile = new File(getCurrentDirectory(), selectedFile.getName());
        }
        return selectedFile;
    }

    @Override
    public void setSelectedFile(final File file) {
        // Every selection, including one set programmatically in getExportFilePath, gets the
        // current filter's extension appended when missing.
        super.setSelectedFile(adjustFileExtension(file, getFileFilter()));
    }

    // public methods ==========================================================

    /**
     * opens file dialog to determine the save-file for a file printer.
     */
    public String getExportFilePath() {
        // USER_DIR holds the last export directory; null means the variable does not exist yet and
        // is created below.
        final var exportDir = context.getInstance(VariableManager.class).getValue("USER_DIR");
        final var selectedFile = getExportFilePath(exportDir == null ? null : Path.of(exportDir));

        if (selectedFile == null) {
            return null;
        }
        final var exportDirFile = getCurrentDirectory();
        // In directory-only mode, a selected directory is itself remembered; otherwise the
        // directory the chooser ended in is stored.
        var exportDirName = getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY
                && Files.isDirectory(selectedFile)
                ? selectedFile.toAbsolutePath().toString()
                : exportDirFile.getAbsolutePath();
        if (exportDir == null) {
            try {
                // If creating the variable fails, exportDirName is reset to the old value (null),
                // so the equality check below skips setValue.
                context.getInstance(VariableManager.class).createVariable("USER_DIR");
            } catch (final SQLException exc) {
                // ignore and do not take into account exportDirName
                logger.debug("exportDirName set to null", exc);
                exportDirName = exportDir;
            }
        }
        // The variable is written only when the directory changed, e.g. a USER_DIR of /home/a and
        // a chosen file in /tmp stores /tmp.
        if (!Objects.equals(exportDir, exportDirName)) {
            try {
                context.getInstance(VariableManager.class).setValue("USER_DIR", exportDirName);
            } catch (final SQLException ignored) {
                // ignore
                Loggers.logIgnoredThrowable(logger, ignored);
            }
        }
        return selectedFile.toAbsolutePath().toString();
    }

    public final Path getExportFilePath(final Path proposedExportPath) {
        if (proposedExportPath != null) {
            // Only an existing, readable directory becomes the start directory; any other path,
            // including a non-existent one, is preselected as a file name (with the extension
            // adjusted).
            if (Files.exists(proposedExportPath) && Files.isReadable(proposedExportPath)
                    && Files.isDirectory(proposedExportPath)) {
                setCurrentDirectory(proposedExportPath.toFile());
            } else {
                setSelectedFile(proposedExportPath.toFile());
            }
        }
        final int option;
        // The dialog type set on the chooser decides between save and open; either way the main
        // frame is the parent.
        if (getDialogType() == SAVE_DIALOG) {
            option = showSaveDialog(Global.getMainFrame());
        } else {
            option = showOpenDialog(Global.getMainFrame());
        }

        // Only CANCEL_OPTION yields null; any other result, including ERROR_OPTION, goes on with
        // the current selection.
        if (option == JFileChooser.CANCEL_OPTION) {
            return null;
        }
        // The extension is applied again, because the user may have typed a name without it after
        // the initial selection.
        final var selectedFile = adjustFileExtension(getSelectedFile(), getFileFilter());
        return selectedFile == null ? null : selectedFile.toPath();
    }

    /**
     * @return a String Array with the absolute paths of the selected files
     */
    public String[] getFilePath() {
        // The dialog result is not checked; the returned paths are whatever getSelectedFiles holds
        // afterwards.
        showOpenDialog(Global.getMainFrame());
        return getSelectedFilePaths();
    }

    public String[] getSelectedFilePaths() {
        final var selectedFile = getSelectedFiles();
        final var result = new String[selectedFile.length];
        for (var i = 0; i < result.length; i++) {
            result[i] = selectedFile[i].getAbsolutePath();
        }
        return result;
    }

    /**
     * opens file dialog to determine the import-file.
     */
    public String getImportFilePath() {
        // Delegates fully, so import selection also reads and updates the USER_DIR variable.
        return getExportFilePath();
    }

    // private methods =========================================================

    private File adjustFileExtension(final File file, final FileFilter fileFilter) {
        var selectedFile = file;
        // The check uses the chooser's current filter, while the cast uses the parameter; all
        // callers here pass getFileFilter(), so both are the same object.
        if (getFileFilter() instanceof ExtensionFileFilter && selectedFile != null) {
            final var extensionFilter = (ExtensionFileFilter) fileFilter;
            var name = selectedFile.getName();
            // endsWith is case-sensitive: with the CSV filter, "data" becomes "data.csv",
            // "data.csv" is kept and "data.CSV" becomes "data.CSV.csv".
            if (!name.endsWith(extensionFilter.getExtension())) {
                name += extensionFilter.getExtension();
                selectedFile = new File(selectedFile.getParentFile(), name);
            }
        }
        return selectedFile;
    }

    // static methods ==========================================================

    static int getType(final FileFilter filter) {
        // Returns -1 for any filter that is not an ExtensionFileFilter, such as the chooser's
        // accept-all filter.
        return filter instanceof ExtensionFileFilter ? ((ExtensionFileFilter) filter).getType() : -1;
    }

    // inner classes ===========================================================

    /**
     * inner class ExtensionFileFilter.
     */
    public static final class ExtensionFileFilter extends FileFilter
    {
        // private fields ======================================================

        private final String description;
        private final String extension;
        private final int type;

        // constructor =========================================================

        ExtensionFileFilter(final String description, final String extension, final int type) {
            super();
            this.description = description;
            this.extension = extension;
            this.type = type;
        }

        // overloaded methods of FileFilter ====================================

        /**
         * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
         */
        @Override
        public boolean accept(final File file) {
            // Directories are always accepted so the user can navigate into them; files are
            // matched by a case-sensitive suffix.
            return file != null && (file.isDirectory() || file.getName().endsWith(getExtension()));
        }

        /**
         * @see javax.swing.filechooser.FileFilter#getDescription()
         */
        @Override
        public final String getDescription() {
            return description;
        }

        // public methods ======================================================

        public final String getExtension() {
            return extension;
        }

        final int getType() {
            return type;
        }
    }
}
