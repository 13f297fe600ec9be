/*
 * Writes the rows of a view model to a file, or to another model, in one of several formats. The
 * object also serves as the row and cell source that the format writers read, since each writer
 * receives it through setModel(this). A caller sets the model, then either parameters or a view
 * name, profile and layout, then a format, and finally calls export(). export loads the parameters
 * and wraps the model for sequential reading. It picks the export columns and builds each column's
 * header, display mode, flags and renderer from a column map. Each getValueAt call also sets the
 * colour, alignment and data format that the matching getters return for that cell.
 */
package xcnf.exportPackage;

import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.util.XColourUtils;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XColourRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.renderer.IExportRenderer;
import xcnf.xdip.DipExportRenderer;

/**
 * Export aus dem Tabellen-Dialog, aus dem Filter-Dialog oder direkt aus
 * dem Context. Einbinden: setM() ... setProfile
 * ... setLayoutNr ... setParameterModel ... setFormat... export
 */
public final class Exporter extends AbstractExportModel {
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Optional table whose default Boolean renderer supplies cell colours for colour-mode columns.
     * It is null when the one-argument constructor is used.
     */
    private final JTable myTable;
    private ExportDialog.GenericExportType myExportType;
    /**
     * These per-column arrays are all rebuilt by buildColumnMap with the number of export columns
     * as their length. They are indexed by export position, not by model column.
     */
    private AbstractColumnDesc[] myCds;        // Spaltenbeschreibungen in Exportreihenfolge
    private String[] myColumnHeader;    // Spaltenbeschriftungen
    IExportRenderer[] myRenderer;    // IExportRenderer Formatterung
    /**
     * Value 1 comes from a map type starting with '-' and value 2 from one starting with '+'. Any
     * other type, or no type, gets the VAL_DEF value from the parameters.
     */
    private int[] myValDisplay;        // 1=Werttext, 2=XColour, sonst Vorgabewert
    private boolean[] myRw;             // TRUE=Regiowert, sonst alle
    private boolean[] myHw;             // TRUE=Hauptwert , sonst alle
    private boolean[] myKey;            // TRUE=Key, sonst alle
    private boolean[] myLl;             // TRUE=Last Level, sonst alle
    /**
     * Reports progress and messages. It does nothing until setProgressTracker replaces it.
     */
    private ProgressTracker tracker = ProgressTracker.idle();
    private final Path exportPath;
    /**
     * Carries the cancel state of a multi-sheet XLSX export from one sheet call to the next.
     */
    private boolean myCancelled;      // break mit X bzw. Error

    /**
     * Passed unchanged to XcnfExport as its row limit.
     */
    private int myMaxRows = -1;       // Exportiere maximale Zeilenanzahl in XCNF-Export

    private String myViewName;       // View-Name
    private int myLayoutNr;          // Layout-Number
    private String myProfile;        // Profilname
    private String myXmlString;      // XmlString with parameters
    private ViewModel myParameter;         // parameter, mit denen der Export ausgeführt wird
    private ViewModel myOriginalModel;
    /**
     * Reassigned at the start of every export, so it only matches the current model after export()
     * has begun.
     */
    private SequentialViewModel myModel;                       // VirtualView Model,.. (ab export() gültig)
    /**
     * Model column indices in export order: export position k reads model column myColumns[k].
     */
    private int[] myColumns;        // Columns der VirtualView, die tatsächlich exportiert werden sollen

    /**
     * The export switch accepts 1 (TXT), 2 (CSV), 3 (XML), 7 (Excel) and 100 (XCNF). Any other
     * value is rejected. getValueNormal also uses this code to choose between CSV and XML text
     * formatting.
     */
    private int myFormat = 1; // Exportformat

    /**
     * These three values describe only the cell last read through getValueAt. getValueNormal
     * rewrites them for every cell.
     */
    private Color myBackground;   // aktuelle Hintergrundfarbe
    private Color myForeground;   // aktuelle Vordergrundfarbe
    private int myAlignment;    // aktuelle Ausrichtung der Zelle

    /**
     * Handed to XcnfExport as the target model of an XCNF export.
     */
    private ViewModel myDstModel;       // Zieltabelle falls nur in Tabelle exportiert werden soll
    /**
     * Passed as the gis argument when export() or export(String) is called.
     */
    private boolean myGis;   // TRUE=GIS-Spezial
    private String myDataFormat; //DataFormat, das gesetzt werden soll

    public Exporter(Path exportPath) {
        this(exportPath, null);
    }

    /**
     * The path is required, and a null path fails at once. The table may be null; without it,
     * colour columns get colours only from their renderers.
     */
    public Exporter(Path exportPath, JTable table) {
        this.exportPath = Objects.requireNonNull(exportPath);
        myTable = table;
    }

    void setProgressTracker(ProgressTracker tracker) {
        this.tracker = tracker;
    }

    public void setLayoutNr(int layoutNr) {
        myLayoutNr = layoutNr;
    }

    public void setViewName(String viewName) {
        myViewName = viewName;
    }

    public void setProfile(String profile) {
        myProfile = profile;
    }

    public void setParameterModel(ViewModel model) {
        myParameter = model;
    }

    /**
     * Keeps a copy of the caller's array, so later changes to that array do not alter the export.
     * A null array selects every column: a model with 3 columns gives {0, 1, 2}.
     */
    void setModel(ViewModel model, int[] columns) {
        myOriginalModel = model;
        // null means all columns of the model
        myColumns = columns == null ? IntStream.range(0, model.getColumnCount()).toArray() : columns.clone();
    }

    /**
     * Clears the column selection, so export() builds it from the COLUMN_LAYOUT parameter through
     * resetColumns.
     */
    public void setM(ViewModel model) {
        myOriginalModel = model;
        myColumns = null;
    }

    /**
     * Sets the export type to CSV. That type only affects format 100, where it chooses the CSV
     * parameter columns over the TXT ones.
     */
    public void setFormat(int format) {
        myFormat = format;
        myExportType = ExportDialog.GenericExportType.CSV;
    }

    void setFormat(int format, ExportDialog.GenericExportType exportType) {
        myFormat = format;
        myExportType = exportType;
    }

    void setGis(boolean gis) {
        myGis = gis;
    }

    /**
     * Single export with no existing workbook; the run is treated as both the first and the last
     * sheet.
     */
    public void export() throws IOException, UserErrorException {
        export(null, null, true, true, myGis);
    }

    void export(String sheetName) throws IOException, UserErrorException {
        export(null, sheetName, true, true, myGis);
    }

    /**
     * Xlsx-spezifischer Export
     *
     * @param first    TRUE=erste Seite initalisiere, sonst nimm vorhandenes Exportobjekt
     * @param last     TRUE=letzte Seite schliessen
     */
    public XlsxExport export(XlsxExport export, String sheetName, boolean first, boolean last) throws IOException, UserErrorException {
        // The XLSX entry point always passes gis as false. It returns the workbook exporter so the
        // next sheet can reuse it: the first call passes first=true and the final call passes
        // last=true.
        return export(export, sheetName, first, last, false);
    }

    /**
     * An existing file is checked directly. A file that does not exist yet is checked through the
     * parent directory of its absolute path.
     */
    private static boolean isPathWritable(Path pathToCheck) {
        return Files.exists(pathToCheck) ? Files.isWritable(pathToCheck) : Files.isWritable(pathToCheck.toAbsolutePath().getParent());
    }

    /**
     * Reads CHARSET from parameter row 0 and uses UTF-8 when it is absent. An unknown or malformed
     * name makes Charset.forName throw.
     */
    private static Charset retriveCharset(ViewModel parameterModel) {
        final String charsetName = ViewModels.getValueAt(parameterModel, 0, "CHARSET", String.class);
        return charsetName == null ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
    }

    /**
     * Order of work: check the model and path, load the parameters, choose the charset, wrap the
     * model, pick the columns, switch listeners off, then write in the chosen format. The model
     * must be wrapped first, because prepareExport and setListenersDisabled both use myModel.
     */
    private XlsxExport export(XlsxExport export, String sheetName, boolean first, boolean last, boolean gis) throws IOException, UserErrorException {
        XlsxExport res = null;
        if (myOriginalModel == null) {
            throw new IllegalStateException("missing data model");
        }

        // The dummy path is compared by reference and skips the write check. Any other path must
        // be writable before anything is loaded.
        if (exportPath != ExportDialog.DUMMY_PATH && !isPathWritable(exportPath)) {
            throw new IOException("Die Datei ist nicht schreibbar!");
        }

        final ViewContext ctx = myOriginalModel.getViewContext();
        // Parameter ermitteln
        if (myViewName != null) {
            final ExportParameter exportParameter = new ExportParameter(myViewName, ctx);
            exportParameter.setProfileNr(myLayoutNr);
            myParameter = exportParameter.loadParameter(myProfile, null, null, false);
        } else if (myXmlString != null) {
            final ExportParameter exportParameter = new ExportParameter(null, ctx);
            myParameter = exportParameter.loadParameter(null, null, myXmlString, false);
        } else if (myParameter == null) {
            throw new IllegalStateException("missing parameters");
        }

        final Charset charset = retriveCharset(myParameter);
        setModel(myOriginalModel);
        // When no column selection was given, the columns come from the COLUMN_LAYOUT parameter.
        if (myColumns == null) {
            resetColumns();
        }
        // Model listeners stay off while rows are exported. They are turned back on when the
        // export ends, also after an exception.
        setListenersDisabled(true);
        try {
            // Each format reads its own column map and its COL_DEF and VAL_DEF parameter columns.
            // The Excel format (7) reuses the CSV settings.
            switch (myFormat) {
                case 1:
                    prepareExport("TXT_COLUMN_MAP", "TXT_COL_DEF", "TXT_VAL_DEF");
                    txtExport(charset);
                    break;
                case 2:
                    prepareExport("CSV_COLUMN_MAP", "CSV_COL_DEF", "CSV_VAL_DEF");
                    csvExport(charset);
                    break;
                case 3:
                    prepareExport("XML_COLUMN_MAP", "XML_COL_DEF", "XML_VAL_DEF");
                    xmlExport(charset);
                    break;
                case 7:
                    prepareExport("CSV_COLUMN_MAP", "CSV_COL_DEF", "CSV_VAL_DEF");
                    res = excelExport(export, sheetName, first, last);
                    break;
                case 100:
                    // Format 100 takes the TXT or CSV parameter columns, depending on the export
                    // type set with the format.
                    prepareExport(getColumnMap(), getColDef(), getValDef());
                    xcnfExport(gis);
                    break;
                default:
                    throw new IllegalArgumentException("invalid export format " + myFormat);
            }
        } catch (IOException e) {
            tracker.info("Die Export-Datei kann nicht geöffnet oder geschrieben werden.");
            tracker.info("Möglicherweise ist die Datei bereits in Bearbeitung oder die entspr. Zugriffsrechte fehlen!.");
            throw e;
        } finally {
            // Runs on every exit path, so the model's listeners are switched back on even after a
            // failure.
            setListenersDisabled(false);
        }
        // Non-null only for format 7 with a non-null sheet name, which is the multi-sheet workbook
        // path.
        return res;
    }

    /**
     * Collects the wrapped model's descriptor for each export column in export order, then builds
     * the column map from them. A null map specification is turned into an empty string before
     * parsing.
     */
    private void prepareExport(String spec, Integer colDef, Integer valDef) {
        final AbstractColumnDesc[] cds = new AbstractColumnDesc[myColumns.length];
        for (int k = 0; k < cds.length; k++) {
            cds[k] = myModel.getColumnDesc(myColumns[k]);
        }
        buildColumnMap(Strings.nullToEmpty(spec), cds, colDef, valDef);
    }

    /**
     * COL_DEF selects the default header kind and VAL_DEF the default display mode. Both are read
     * as Integer from parameter row 0.
     */
    private void prepareExport(String colMapTypeColumnName, String colDefTypeColumnName, String valDefTypeColumnName) {
        final Integer colDef = ViewModels.getValueAt(myParameter, 0, colDefTypeColumnName, Integer.class);
        final Integer valDef = ViewModels.getValueAt(myParameter, 0, valDefTypeColumnName, Integer.class);
        prepareExport(makeSpec(colMapTypeColumnName), colDef, valDef);
    }

    private String makeSpec(String colMapTypeColumnName) {
        return ViewModels.getValueAt(myParameter, 0, colMapTypeColumnName, String.class);
    }

    /**
     * A TXT export type reads the TXT map. Every other type, including CSV and XLSX, reads the CSV
     * map; the two methods below choose the same way.
     */
    private String getColumnMap() {
        switch (myExportType) {
            case TXT:
                return ViewModels.getValueAt(myParameter, 0, "TXT_COLUMN_MAP", String.class);
            default:
                return ViewModels.getValueAt(myParameter, 0, "CSV_COLUMN_MAP", String.class);
        }
    }

    private Integer getColDef() {
        switch (myExportType) {
            case TXT:
                return ViewModels.getValueAt(myParameter, 0, "TXT_COL_DEF", Integer.class);
            default:
                return ViewModels.getValueAt(myParameter, 0, "CSV_COL_DEF", Integer.class);
        }
    }

    private Integer getValDef() {
        switch (myExportType) {
            case TXT:
                return ViewModels.getValueAt(myParameter, 0, "TXT_VAL_DEF", Integer.class);
            default:
                return ViewModels.getValueAt(myParameter, 0, "CSV_VAL_DEF", Integer.class);
        }
    }

    /**
     * The first token of the layout is taken as a column name, and the remaining tokens are handed
     * to ColumnDescs.loadExportLayout. A null or blank layout leaves the descriptors unchanged.
     */
    private static void setColumnExportLayout(String layout, AbstractColumnDesc[] columnDescs) {
        if (layout == null) {
            return;
        }

        final StringTokenizer tokenizer = new StringTokenizer(layout);
        if (!tokenizer.hasMoreTokens()) {
            return;
        }
        final String columnName = tokenizer.nextToken();

        ColumnDescs.loadExportLayout(columnDescs, tokenizer, columnName);
    }

    /**
     * A plain parameter is returned trimmed. A value in braces names a class: "{a.B}" gives "a.B",
     * which is created through the view context as an IXlsModifier, and that object's tab name for
     * this view, profile and layout is returned. If creating the class fails, the error is logged
     * and the untrimmed parameter is returned.
     */
    private String getSheetName(ViewContext viewContext, String sheetNameParams) {
        if (sheetNameParams == null)
            return null;

        try {
            final String sheetName = sheetNameParams.trim();    // Parameter
            if (!sheetName.startsWith("{"))    // einfacher Tabellenname
            {
                return sheetName;
            }

            final String xlsModifierClassName = sheetName.substring(1, sheetName.length() - 1);
            final IXlsModifier xlsModifier =
                ViewContexts.newInstanceOf(viewContext, xlsModifierClassName, IXlsModifier.class);

            return xlsModifier.getTabName(myViewName, myProfile, myLayoutNr);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            Loggers.logMaskedThrowable(logger, e);
            return sheetNameParams; // set parameter name
        }
    }

    /**
     * setzt die Spalten aus dem benötigten Layout (default-Config.)
     */
    private void resetColumns() {
        // Reads the layout as triples of tokens: column name, stored index, and a third token that
        // is skipped. For "A 2 x B 5 y", index 2 is kept when model column 2 is named A; otherwise
        // A is looked up by name. A name that is not found (-1) is left out. A null layout fails
        // with the given message.
        final String layout = ViewModels.getValueAt(myParameter, 0, "COLUMN_LAYOUT", String.class);
        final int columnCount = myOriginalModel.getColumnCount();
        final List<Integer> columns = new ArrayList<>();

        final StringTokenizer tokenizer = new StringTokenizer(Objects.requireNonNull(layout, "export option 'layout' must not be null"));

        while (tokenizer.hasMoreTokens()) {
            String columnName = tokenizer.nextToken();   // name
            String indexStr = tokenizer.nextToken();
            tokenizer.nextToken();
            int index = Integer.parseInt(indexStr);

            // A stored index is used only when it is in range and still names the same column.
            // Otherwise the column is found by name, which keeps a layout valid after the model's
            // columns move.
            if (index < 0 || index >= columnCount || !myOriginalModel.getColumnDesc(index).columnName.equals(columnName)) {
                index = getIndex(myOriginalModel, columnName);
            }
            if (index != -1) {
                columns.add(index);
            }
        }

        final int size = columns.size();
        myColumns = new int[size];
        for (int k = 0; k < size; k++) {
            final Integer index = columns.get(k);
            myColumns[k] = index;
        }
    }

    private static int getIndex(ViewModel model, String columnName) {
        return model.findColumn(columnName);
    }

    /**
     * Wrapper um Simular-Modell
     */
    private void setModel(ViewModel viewModel) {
        // Sequential models are used as they are, and any other model is wrapped in an adapter, so
        // the writers can always read row by row.
        myModel = (viewModel instanceof SequentialViewModel)
            ? (SequentialViewModel) viewModel
            : new SequentialViewModelAdapter(viewModel)
        ;
    }

    /**
     * parse Map definition and build Column-Flags
     */
    private void buildColumnMap(String spec, AbstractColumnDesc[] cds, int colDef, int valDef) {

        // Every call rebuilds all per-column arrays from scratch. Each column starts with valDef
        // as its display mode, then the map entries are applied. Columns that no entry named get a
        // header chosen by colDef.
        myCds = cds.clone();
        final int columns = cds.length;
        myColumnHeader = new String[columns];
        myRenderer = new IExportRenderer[columns];
        myValDisplay = new int[columns];
        myRw = new boolean[columns];
        myHw = new boolean[columns];
        myKey = new boolean[columns];
        myLl = new boolean[columns];

        for (int k = 0; k < columns; k++) {
            myValDisplay[k] = valDef;
        }

        // ------------------------------------------------ parse Map
        final XmlIn xml = new XmlIn(spec);
        // Each entry is <n>name</n>, followed by optional tags in this fixed order: l, r, t, d, s,
        // rw, hw, k, ll. A malformed or out-of-order entry ends the whole parse; entries already
        // applied stay in effect and later ones are ignored. The d and s values are read and then
        // discarded.
        while (xml.hasMore()) {
            // read tags
            String columnName;
            String label = null;
            String renderer = null;
            String type = null;
            boolean rwPresent = false;        // ob Regiowert
            boolean hwPresent = false;        // ob Hauptwert
            boolean keyPresent = false;        // ob Key
            boolean llPresent = false;        // ob lastlevel
            // Every entry must begin with a name tag; anything else ends the parse.
            if (!xml.checkStartTag("n")) {
                break;
            }
            columnName = xml.readContents();
            if (columnName == null || !xml.checkEndTag("n")) {
                break;
            }
            if (xml.checkStartTag("l")) {
                label = xml.readContents();
                if (label == null || !xml.checkEndTag("l")) {
                    break;
                }
            }
            if (xml.checkStartTag("r")) {
                renderer = xml.readContents();
                if (renderer == null || !xml.checkEndTag("r")) {
                    break;
                }
            }
            if (xml.checkStartTag("t")) {
                type = xml.readContents();
                if (type == null || !xml.checkEndTag("t")) {
                    break;
                }
            }
            if (xml.checkStartTag("d")) {
                String dbfType = xml.readContents();
                if (dbfType == null || !xml.checkEndTag("d")) {
                    break;
                }
            }
            if (xml.checkStartTag("s")) {
                String dbfSize = xml.readContents();
                if (dbfSize == null || !xml.checkEndTag("s")) {
                    break;
                }
            }
            // The flag tags carry no content. Their presence alone sets the flag to true.
            if (xml.checkStartTag("rw")) {
                rwPresent = true;
                if (!xml.checkEndTag("rw")) {
                    break;
                }
            }
            if (xml.checkStartTag("hw")) {
                hwPresent = true;
                if (!xml.checkEndTag("hw")) {
                    break;
                }
            }
            if (xml.checkStartTag("k")) {
                keyPresent = true;
                if (!xml.checkEndTag("k")) {
                    break;
                }
            }
            if (xml.checkStartTag("ll")) {
                llPresent = true;
                if (!xml.checkEndTag("ll")) {
                    break;
                }
            }

            // A name that is not an export column is looked up in the full original model. If it
            // names a virtual column there, its settings go to each directly following dependent
            // column that is being exported. In every case the entry is then skipped.
            int column = ColumnDescs.findColumnByName(myCds, columnName);   // -1: virtuelle Spalte
            if (column == -1) {
                final AbstractColumnDesc[] cdes = myOriginalModel.getAllColumnDescs();
                column = ColumnDescs.findColumnByName(cdes, columnName);
                if (column != -1 && cdes[column].virtual) {
                    // abhängige Spalten der virtuellen Spalte konfigurieren
                    for (int k = column + 1; k < cdes.length && cdes[k].dependent; k++) {
                        final int columnIndex = ColumnDescs.findColumnByName(myCds, cdes[k].columnName);
                        if (columnIndex != -1) {
                            configColumn(columnIndex, colDef, valDef, label, renderer, type, rwPresent, hwPresent, keyPresent, llPresent);
                        }
                    }
                }
                continue;
            }

            configColumn(column, colDef, valDef, label, renderer, type, rwPresent, hwPresent, keyPresent, llPresent);
        }
        // Gives a header to every column that no valid map entry configured.
        for (int k = 0; k < columns; k++) {
            if (myColumnHeader[k] == null) {
                setColHeader(k, colDef);
            }
        }
    }

    /**
     * The label, or else a colDef header, becomes the column header. The type's first character
     * sets the display mode. All four flags are overwritten, so flags missing from an entry end up
     * false.
     */
    private void configColumn
        (int column, int colDef, int valDef, String label, String rendererString, String type, boolean rwPresent, boolean hwPresent, boolean keyPresent, boolean llPresent) {
        if (label != null) {
            myColumnHeader[column] = label;
        } else {
            setColHeader(column, colDef);
        }
        // A missing type is replaced by ".", which leads to the default display mode valDef.
        setValDisplay(column, StringUtils.defaultString(type, "."), valDef);
        setRw(column, rwPresent);
        setHw(column, hwPresent);
        setKey(column, keyPresent);
        setLl(column, llPresent);
        if (rendererString == null) {
            return;
        }
        try {
            // A renderer text of the form "{i...}" configures a DipExportRenderer. Its
            // configuration is the text between "{i" and the final character: "{iX}" gives "X".
            if (rendererString.length() > 2 && rendererString.charAt(0) == '{' && rendererString.charAt(1) == 'i') {
                final String spec = rendererString.substring(2, rendererString.length() - 1);
                final DipExportRenderer exportRenderer = new DipExportRenderer();
                exportRenderer.setConfigurationString(spec);
                myRenderer[column] = exportRenderer;
            } else {
                final String className;
                String configurationString = null;
                // Otherwise the text is "Class config", split at the first space: "a.B x=1" gives
                // class a.B with configuration "x=1". Because the space must come after position
                // 0, a leading space keeps the whole text as the class name.
                int i1 = rendererString.indexOf(' ');
                if (i1 > 0) {
                    className = rendererString.substring(0, i1);
                    configurationString = rendererString.substring(i1 + 1);
                } else {
                    className = rendererString;
                }
                myRenderer[column] = ViewContexts.newInstanceOf(myOriginalModel.getViewContext(), className, IExportRenderer.class);
                if (configurationString != null) { // wenn vorhanden, dann überschreiben
                    myRenderer[column].setConfigurationString(configurationString);
                }
            }
        } catch (Exception illegalRendererConfiguration) {
            logger.trace("illegal specified renderer", illegalRendererConfiguration);
            myRenderer[column] = new IllegalConfigurationRenderer(illegalRendererConfiguration);
        }
    }

    /**
     * Set Colum-Header
     */
    private void setColHeader(int column, int colDef) {
        // colDef 2 uses the column label and 3 the mask label. Any other value, including 1, uses
        // the column name.
        switch (colDef) {
            case 2:
                myColumnHeader[column] = myCds[column].columnLabel;
                break;
            case 3:
                myColumnHeader[column] = myCds[column].maskLabel;
                break;
            default:
                myColumnHeader[column] = myCds[column].columnName;
                break;
        }
    }

    /**
     * '+' selects the colour mode (2) and '-' the text mode (1). Any other first character, such
     * as the '.' used for a missing type, falls back to valDef.
     */
    private void setValDisplay(int column, String token, int valDef) {
        switch (token.charAt(0))    // Modell = '.', XColour = '+', sonst '-'
        {
            case '+':
                myValDisplay[column] = 2;
                break;
            case '-':
                myValDisplay[column] = 1;
                break;
            default:
                myValDisplay[column] = valDef;
                break;
        }
    }

    @Override
    public int getValDisplay(int column) {
        return myValDisplay[column];
    }

    private void setRw(int column, boolean rwFlag) {
        myRw[column] = rwFlag;
    }

    private void setHw(int column, boolean hwFlag) {
        myHw[column] = hwFlag;
    }

    private void setKey(int column, boolean keyFlag) {
        myKey[column] = keyFlag;
    }

    private void setLl(int column, boolean llFlag) {
        myLl[column] = llFlag;
    }

    /**
     * TXT output uses tab separators with the csv flag off. CSV output uses ';' with the csv flag
     * on. Both go through the same text writer.
     */
    private void txtExport(Charset charset) throws IOException {
        runTxtExport(charset, "\t", false);
    }

    private void csvExport(Charset charset) throws IOException {
        runTxtExport(charset, ";", true);
    }

    /**
     * Files.newBufferedWriter creates the file or truncates an existing one. The try block closes
     * the writer even when the export fails.
     */
    private void runTxtExport(Charset charset, String separator, boolean csv) throws IOException {
        try (Writer writer = Files.newBufferedWriter(exportPath, charset)) {
            final TxtExport exporter = new TxtExport(writer, tracker, separator, csv);
            exporter.setParameter(myParameter);
            exporter.setModel(this);
            exporter.export();
        }
    }

    /**
     * Passes the row limit and the target model to XcnfExport; the gis flag chooses how XcnfExport
     * writes.
     */
    private void xcnfExport(boolean gis) throws java.io.IOException {
        final XcnfExport exporter = new XcnfExport(this, myDstModel, tracker);
        exporter.setMaxRows(myMaxRows);
        exporter.export(gis);
    }

    /**
     * The first sheet clears the cancel state. Once a sheet reports a cancel, every later sheet is
     * skipped and returns null. The last call also clears the state, so the next multi-sheet run
     * starts fresh. Whatever export() returns becomes the cancel state for the following sheets.
     */
    private XlsxExport runXlsExport(XlsxExport exporter, String sheetName, boolean first, boolean last) throws IOException {
        if (first)        // erste Seite?
        {
            myCancelled = false;
        } else if (myCancelled) // Export wurde bereits abgebrochen?
        {
            if (last)        // gehöre zur lezten Sheets => Abbruch löschen
            {
                myCancelled = false;
            }

            return null;
        }

        initalizeXlsExporter(exporter);
        exporter.setSheetName(sheetName, first, last);
        myCancelled = exporter.export();
        return exporter;
    }

    private void initalizeXlsExporter(XlsxExport exporter) {
        exporter.setParameter(myParameter);
        exporter.setModel(this);
    }

    /**
     * The first sheet gets a new workbook exporter for the export path; later sheets reuse the one
     * the caller passed back.
     */
    private XlsxExport xlsxExport(XlsxExport export, String sheetName, boolean first, boolean last) throws IOException {
        if (export == null)
            export = new XlsxExport(exportPath, tracker);
        return runXlsExport(export, sheetName, first, last);
    }

    /**
     * Single-call XLSX export that writes one workbook without sheet handling.
     */
    private void runXlsExport(XlsxExport exporter) throws IOException {
        initalizeXlsExporter(exporter);
        exporter.export();
    }

    private void xlsxExport() throws IOException {
        runXlsExport(new XlsxExport(exportPath, tracker));
    }

    /**
     * An empty or null sheet name is replaced by the THEMA parameter, resolved through
     * getSheetName. The COLUMN_LAYOUT is applied to all of the model's column descriptors. A
     * non-null sheet name, even an empty one, takes the multi-sheet path and returns the exporter;
     * a null name writes a single workbook and returns null.
     */
    private XlsxExport excelExport(XlsxExport export, String sheetName, boolean first, boolean last) throws IOException {
        final String sheetNameToUse = Strings.isNullOrEmpty(sheetName) ?
            getSheetName(myParameter.getViewContext(), ViewModels.getValueAt(myParameter, 0, "THEMA", String.class))
            : sheetName;

        final String layout = ViewModels.getValueAt(myParameter, 0, "COLUMN_LAYOUT", String.class);
        setColumnExportLayout(layout, myModel.getAllColumnDescs());

        //neue Tabelle
        if (sheetName != null) {
            return xlsxExport(export, sheetNameToUse, first, last);
        } else {
            xlsxExport();
        }
        return null;
    }

    /**
     * The XML writer receives the view name of the wrapped model and reads its own settings from
     * the parameters.
     */
    private void xmlExport(Charset charset) throws IOException {
        try (Writer writer = Files.newBufferedWriter(exportPath, charset)) {
            final XcnfXmlExport xmlExport = new XcnfXmlExport(writer, tracker, myModel.getViewDesc().getViewName());
            xmlExport.loadParameter(myParameter);
            xmlExport.setModel(this);
            xmlExport.export();
        }
    }

    //------------------------------------------------ Exportmodel-Interface
    @Override
    public int getColumnCount() {
        // Counts the selected export columns, not all of the model's columns.
        return myColumns.length;
    }

    @Override
    public int getRowCount() {
        // The row count comes from the unwrapped original model.
        return myOriginalModel.getRowCount();
    }

    @Override
    public int findColumn(String columnName) {
        // Returns an export position, not a model column index, or whatever ColumnDescs returns
        // when no export column has that name.
        return ColumnDescs.findColumnByName(myCds, columnName);
    }

    @Override
    public String getColumnHeader(int column) {
        return myColumnHeader[column];
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int column) {
        return myCds[column];
    }

    @Override
    public void rewind() throws IOException {
        // Row movement is handed to the sequential model. next() always passes false.
        myModel.rewind();
    }

    @Override
    public boolean hasMore() {
        return myModel.hasMore();
    }

    @Override
    public boolean next() {
        return myModel.next(false);
    }

    @Override
    public String getValueAt(int column) {
        // Also updates the colours, alignment and data format returned by the getters below for
        // this cell.
        return getValueNormal(column, myFormat);
    }

    /**
     * These values belong to the cell last read through getValueAt, and are meaningful only after
     * that call.
     */
    @Override
    public Color getForeGround() {
        return myForeground;
    }

    @Override
    public Color getBackGround() {
        return myBackground;
    }

    @Override
    public int getAlignment() {
        return myAlignment;
    }

    @Override
    public String getDataFormat(boolean xlsx) {
        return myDataFormat;
    }

    @Override
    public Object getOriginalValue(int column) {
        // Returns the model value before any renderer or formatting is applied.
        return myModel.getValueAt(myColumns[column]);
    }


    /**
     * Prüfe ob die Spalte eine Zahl enhält.
     * <p>
     * Neben normalen Zahlen gilt auch eine farbige Spalte mit Zahl-Exportrenderer als Zahl.
     */
    @Override
    public boolean isNumber(int column) {
        // A column counts as numeric by the base rule, or when it is in colour mode and has an
        // export renderer that reports numbers. Because && binds tighter than ||, both of these
        // conditions must hold for the second case.
        return
            super.isNumber(column)
                || getValDisplay(column) == 2    // XColour
                && myRenderer[column] != null
                && myRenderer[column].isNumber()
            ;
    }
    //-------------------------------------------- Formatter and Interface methods

    /**
     * Liefert den Exportwert der Spalte in der aktuellen Zeile und setzt Farben, Ausrichtung und Datenformat.
     */
    private String getValueNormal(int column, int format) {
        // The value is read from the current row of the wrapped model through the column's model
        // index.
        final AbstractColumnDesc columnDesc = myCds[column];
        Object value = myModel.getValueAt(myColumns[column]);

        // Colours and data format are cleared for each cell, so values from the previous cell
        // never carry over. Alignment is not cleared here, and keeps its last value unless a
        // branch below sets it.
        myForeground = null;
        myBackground = null;
        myDataFormat = null;
        if (myValDisplay[column] == 2)    // Übernehme Farben aus Modell falls möglich...........................
        {
            // Colour mode: the row is needed by the table renderer and the cell renderer to
            // compute colours.
            int row = myModel.getCurrentRow();
            if (myTable != null) {
                // The table's default Boolean renderer is used as an XcnfRenderer to build the
                // coloured component. That component's colours and alignment become the cell's
                // defaults.
                final XcnfRenderer renderer = (XcnfRenderer) myTable.getDefaultRenderer(Boolean.class);
                Component renderedComponent = renderer.getColouredComponent(myModel, value, row, myColumns[column]);
                changeColoursToComponentColors(renderedComponent);
                changeAlignment(renderedComponent, myColumns[column]);
            }
            // The column's own export renderer overrides the table colours. Its alignment is used
            // only if it is not -1, and its text is CSV-escaped for the CSV format.
            IExportRenderer currentRenderer = myRenderer[column];
            if (currentRenderer != null)    // eigener Exportrenderer? ........................................
            {
                final String string = currentRenderer.renderString(myModel, value, myColumns[column]);
                myBackground = currentRenderer.getBackground(myModel, value, myColumns[column]);
                myForeground = currentRenderer.getForeground(myModel, value, myColumns[column]);
                final int alignment = currentRenderer.getAlignment(myModel, value, myColumns[column]);
                if (alignment != -1) {
                    myAlignment = alignment;
                }
                myDataFormat = currentRenderer.getDataFormat(myModel, value, myColumns[column], false);
                return format == 2 ? Utilities.stringToCsv(string) : string;
            }
            // Without an export renderer, the column's own cell renderer supplies the text. An
            // XColourRenderer also sets the colours from the model's colour columns. CSV output is
            // escaped. With no cell renderer either, the value falls through to normal formatting
            // and keeps the table colours.
            myDataFormat = null;
            final CellRenderer cellRenderer = columnDesc.getRenderer();
            if (cellRenderer != null) {
                if (cellRenderer instanceof XColourRenderer) {
                    changeColors((XColourRenderer) cellRenderer, row);
                }
                final String text = cellRenderer.getText(myModel, value, row, myColumns[column]);
                return format == 2 ? Utilities.stringToCsv(text) : text;
            }
        } else if (columnDesc instanceof ColumnDescDecimal || columnDesc instanceof ColumnDescDouble)    // keine Farben gesetzt => übernehme Alignment, falls es sich um Decimal handelt
        {
            myAlignment = 2;
        }
        // Boolean columns give "0" for null or false and "1" for true. A non-Boolean value in such
        // a column falls through to normal formatting.
        if (columnDesc instanceof ColumnDescBoolean) {    // Boolean 0=false, 1=true

            if (value == null) {
                return "0";
            }
            if (value instanceof Boolean) {
                return ((Boolean) value) ? "1" : "0";
            }
        }
        // Strings are escaped by the column for CSV (2), written raw for XML (3), and formatted by
        // the column for every other format.
        if (value instanceof String) {
            switch (format) {
                case 2:
                    return columnDesc.csvValue(value);
                case 3:
                    return value.toString();
                default:
                    return columnDesc.formatValue(value);
            }
        }
        // Cross values are unwrapped with getValue(true) before the column formats them.
        if (value instanceof CrossValue) {
            value = ((CrossValue) value).getValue(true);
        }

        return columnDesc.formatValue(value);
    }

    /**
     * Colour codes are read from the model columns named by the renderer for this row. A null
     * result is replaced by code 0 before it is turned into a Color.
     */
    private void changeColors(XColourRenderer renderer, int row) {
        final Integer foreground = ViewModels.getValueAtQuietly(myModel, row, renderer.getForegroundColumnName(), Integer.class);
        myForeground = XColourUtils.getColor(foreground != null ? foreground : 0);
        final Integer background = ViewModels.getValueAtQuietly(myModel, row, renderer.getBackgroundColumnName(), Integer.class);
        myBackground = XColourUtils.getColor(background != null ? background : 0);
    }

    /**
     * setzt die aktuellen Farben aus der gerenderten Komponente
     */
    private void changeColoursToComponentColors(Component component) {
        myBackground = component.getBackground();
        myForeground = component.getForeground();
    }

    /**
     * wird bei gefärbte Zellen eine neue Ausrichtung direkt von Render übernommen (Image,...)................
     */
    private void changeAlignment(Component component, int column) {
        // A JLabel supplies its own horizontal alignment. For any other component, the model's
        // alignment for that model column is used. Either way the result is converted with
        // alignToXcnf.
        int alignment = component instanceof JLabel
            ? ((JLabel) component).getHorizontalAlignment()
            : myModel.getAlignment(column);
        myAlignment = ColumnDescs.alignToXcnf(alignment);
    }

    /**
     * Forwards to the wrapped model, so it only works after setModel(ViewModel) has run.
     */
    private void setListenersDisabled(boolean disabled) {
        myModel.setListenersDisabled(disabled);
    }


    //---------------------------------------------------------------------------------------

    private static int findFirstTrueIndex(boolean[] field) {
        // Linear scan that returns the first true index, or -1 for an array that is empty or has
        // no true entry.
        for (int k = 0; k < field.length; k++) {
            if (field[k]) {
                return k;
            }
        }
        return -1;
    }

    /**
     * @return index of the first Rw-Column, or -1 if none
     */
    int getRw() {
        return findFirstTrueIndex(myRw);
    }

    /**
     * @return index of the first Hw-Column, or -1 if none
     */
    int getHw() {
        return findFirstTrueIndex(myHw);
    }

    /**
     * @return index of the first LL-Column, or -1 if none
     */
    int getLl() {
        return findFirstTrueIndex(myLl);
    }

    /**
     * Makes two passes: the first counts the key columns, the second fills an array of exactly
     * that size. Key flags {false, true, true} give {1, 2}, and no flags give an empty array.
     */
    int[] getKey() {
        int count = 0;
        for (int k = 0; k < myLl.length; k++) {
            if (myKey[k]) {
                count++;
            }
        }
        int[] result = new int[count];
        count = 0;
        for (int k = 0; k < myLl.length; k++) {
            if (myKey[k]) {
                result[count++] = k;
            }
        }
        return result;
    }

    void setDstModel(ViewModel dstModel) {
        myDstModel = dstModel;
    }

    /**
     * The XML string is used only when no view name is set.
     */
    void setXml(String xml) {
        myXmlString = xml;
    }

    void setMaxRows(int maxRows) {
        myMaxRows = maxRows;
    }

    /**
     * Used in place of a renderer whose creation or configuration failed. Each cell shows the
     * exception message in fixed colour codes, while the rest of the export carries on.
     */
    static final class IllegalConfigurationRenderer implements IExportRenderer {
        private final Exception illegalRendererConfiguration;

        IllegalConfigurationRenderer(Exception illegalRendererConfiguration) {
            this.illegalRendererConfiguration = illegalRendererConfiguration;
        }

        /**
         * Configuration is ignored, because the failure has already been recorded.
         */
        @Override
        public void setConfigurationString(String configurationString) {
        }

        @Override
        public String renderString(SequentialViewModel model, Object value, int column) {
            return illegalRendererConfiguration.getMessage();
        }

        @Override
        public boolean isNumber() {
            return false;
        }

        @Override
        public Color getForeground(SequentialViewModel model, Object value, int column) {
            return XColourUtils.getColor(54);
        }

        @Override
        public String getDataFormat(SequentialViewModel model, Object value, int column, boolean xlsx) {
            return null;
        }

        @Override
        public Color getBackground(SequentialViewModel model, Object value, int column) {
            return XColourUtils.getColor(42);
        }

        @Override
        public int getAlignment(SequentialViewModel model, Object value, int column) {
            // Returns 0 rather than -1, so getValueNormal always takes this alignment.
            return 0;
        }
    }
}
