package xcnf.core.app;

import java.awt.Color;
import java.awt.SystemColor;
import java.text.DecimalFormatSymbols;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.math.NumberUtils;

import xcnf.basicPackage.INameModifier;
import xcnf.core.Global;
import xcnf.core.util.XColourUtils;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.buttonbar.EmptyEntry;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.panel.menu.CrossTableMenu;
import xcnf.core.view.panel.menu.LinkEntries;
import xcnf.core.view.panel.menu.Separator;
import xcnf.core.view.panel.menu.SubMenuEntry;
import xcnf.exportPackage.ExportDialog;

/**
 * Applies global configuration to {@link XCNFSettings} and {@link XCNFUISettings}.
 * <p>
 * Configure the {@link XCNFSettingsConfigurator} by calling configuration methods and finish configuration by calling
 * {@link #configure()}. The {@code configure()} method must only be called once during program lifecycle. Subsequent
 * calls will cause an exception to be thrown.
 *
 */
public final class XCNFSettingsConfigurator {

    /**
     * Eager singleton. The constructor reads system properties and the current UIManager defaults
     * when this class is first loaded, so properties and the look and feel must be in place before
     * that.
     */
    private static final XCNFSettingsConfigurator INSTANCE = new XCNFSettingsConfigurator();

    /**
     * BW-/Color-Schema
     */
    private final boolean uisBw;

    @Deprecated(forRemoval = true, since = "11.0")
    private boolean legacyClassNameMappingEnabled;

    @Deprecated(forRemoval = true, since = "11.2")
    private boolean memorizeRawUserPassword;

    private boolean viewCacheEnabled;

    private boolean saveSel;

    private boolean saveSelLegacyMode;

    /**
     * Aktiviert "CrossTable" für ALLE Views falls true
     */
    private boolean crossTable;

    private boolean xlsExp;

    /**
     * Das kleine Schlüsselsymbol in den CrossTables (Unterformular) zum anzeigen von CLOB Tabelle ersetzen durch ">"
     */
    private boolean markOnLink;

    /**
     * Behavior for task "Abfrage bei unbekanntem Filter"
     */
    private boolean layoutQuestion;

    private Wildcard wildcard;

    private Color notNullColor;

    private int maxDecPlaces;

    private int minDecPlaces;

    private Locale formatLocale;

    private char decimalFormatGroupingSeparator;

    private boolean doubleFormatGroupingUsed;

    private boolean ccb;

    private boolean fitFrameToPane;

    /** A system property "xcnf.layout.tableColSpace" can be used to set the default */
    private int tableColSpace;

    private int staticViews;

    private String defaultExportProfil;

    private boolean fullScreen;

    private boolean disableCopyCellShortcut;

    private Global.SystemType systemType;

    private boolean suppressErrorMessages;

    private ContextMenuEntry[] contextMenuEntries;

    private INameModifier viewNameModifier;

    private boolean showButtonsOnInnerTables;

    private Color enabledColor;

    private Color readonlyColor;

    private Color readonlyBackgroundColor;

    private Color disabledColor;

    private Color editableColor;

    private Border fieldBorder;

    private Color editColor;

    public static enum Wildcard {
        /** The wildcard symbol used for the sql LIKE operator */
        PERCENT('%'),
        /** "*" wildcard symbol */
        ASTERIKS('*');

        private final char wildcardSymbol;

        Wildcard(char wildcardSymbol) {
            this.wildcardSymbol = wildcardSymbol;
        }

        public char getWildcardSymbol() {
            return wildcardSymbol;
        }
    }

    /**
     * Default is an empty array, so configure() hands over a non-null value even if
     * disabledExportTypes(...) is never called.
     */
    private ExportDialog.GenericExportType[] disabledExportTypes = {};

    /**
     * Every ButtonPanelArea gets a default below. buttonBarEntries(Map) later replaces the whole
     * content, not single areas.
     */
    private final Map<XCNFSettings.ButtonPanelArea, ButtonBarEntry[]> buttonBarEntries = new EnumMap<>(XCNFSettings.ButtonPanelArea.class);

    /**
     * Defaults that come from system properties are read once, here. Changing the properties after
     * class loading has no effect on this instance.
     */
    private XCNFSettingsConfigurator() {
        showButtonsOnInnerTables = true;
        legacyClassNameMappingEnabled = true;
        viewCacheEnabled = true;
        maxDecPlaces = 12;
        minDecPlaces = 1;
        // Integer.getInteger returns 0 when the property is missing or not a valid int, so an
        // unparsable value silently falls back to 0.
        tableColSpace = Integer.getInteger("xcnf.layout.tableColSpace", 0);
        wildcard = Wildcard.PERCENT;
        decimalFormatGroupingSeparator = ' ';
        defaultExportProfil = "default";
        formatLocale = Locale.GERMANY;
        // uisBw is final and has no setter. Only the system property, read here, decides it, and
        // it also picks the default notNullColor below.
        uisBw = Boolean.getBoolean("xcnf.basicPackage.Global.uisBw");
        notNullColor = uisBw ? XColourUtils.getColor(0x33) : Color.RED;
        // Absent or any value other than exactly "0" keeps the Excel export enabled. For example,
        // "false" still enables it.
        xlsExp = !"0".equals(System.getProperty("xcnf.xlsExp"));
        // Only an exact "1" enables the button. Absent, "true" or "01" leave it disabled.
        ccb = "1".equals(System.getProperty("xcnf.ccb"));
        fitFrameToPane = true;
        fullScreen = Boolean.getBoolean("xcnf.frame.maximum");
        disableCopyCellShortcut = Boolean.getBoolean("xcnf.disableCopyCellShortcut");
        systemType = getSystemTypeFor(System.getProperty("xcnf.variant"));
        // Derived from the systemType resolved from "xcnf.variant" at construction. A later call
        // to systemType(...) does not update this. Use saveSelLegacyMode(...) to change it.
        saveSelLegacyMode = systemType != Global.SystemType.UNKNOWN;
        contextMenuEntries = new ContextMenuEntry[]{
                ActionEntry.of(StdFunc.ActionType.INSERT),
                ActionEntry.of(StdFunc.ActionType.SAVE),
                ActionEntry.of(StdFunc.ActionType.DELETE),
                ActionEntry.of(StdFunc.ActionType.VALIDATE),
                ActionEntry.of(StdFunc.ActionType.VALIDATE_FULL),
                ActionEntry.of(StdFunc.ActionType.REFRESH),
                Separator.of(),
                ActionEntry.of(StdFunc.ActionType.COPY),
                ActionEntry.of(StdFunc.ActionType.PASTE),
                ActionEntry.of(StdFunc.ActionType.INSERT_COPY),
                ActionEntry.of(StdFunc.ActionType.MULTIPLE_EDIT),
                Separator.of(),
                ActionEntry.of(StdFunc.ActionType.SORT),
                ActionEntry.of(StdFunc.ActionType.UP),
                ActionEntry.of(StdFunc.ActionType.DOWN),
                ActionEntry.of(StdFunc.ActionType.SELECT),
                Separator.of(),
                ActionEntry.of(StdFunc.ActionType.EXPORT),
                ActionEntry.of(StdFunc.ActionType.XLSX_EXPORT),
                ActionEntry.of(StdFunc.ActionType.IMPORT),
                CrossTableMenu.of(),
                Separator.of(),
                SubMenuEntry.of("Einstellungen",
                        ActionEntry.of(StdFunc.ActionType.CONFIG_TABLE),
                        ActionEntry.of(StdFunc.ActionType.CONFIG_FILTER),
                        ActionEntry.of(StdFunc.ActionType.CONFIG_MASK),
                        ActionEntry.of(StdFunc.ActionType.CONFIG_SELECT),
                        ActionEntry.of(StdFunc.ActionType.COLUMNS_OPTIMAL),
                        ActionEntry.of(StdFunc.ActionType.SAVE_LAYOUT),
                        ActionEntry.of(StdFunc.ActionType.LOAD_LAYOUT),
                        ActionEntry.of(StdFunc.ActionType.DELETE_LAYOUT)),
                Separator.of(),
                LinkEntries.of(),
                Separator.of(),
                ActionEntry.of(StdFunc.ActionType.HELP),
                ActionEntry.of(StdFunc.ActionType.OPEN),
                ActionEntry.of(StdFunc.ActionType.RENAME),
                ActionEntry.of(StdFunc.ActionType.HISTORY)
        };

        // defaults for buttonBarEntries
        buttonBarEntries.put(XCNFSettings.ButtonPanelArea.UPPER, new ButtonBarEntry[]{
                ActionEntry.of(StdFunc.ActionType.CONFIG_TABLE),
                ActionEntry.of(StdFunc.ActionType.CONFIG_FILTER),
                ActionEntry.of(StdFunc.ActionType.CONFIG_MASK),
                ActionEntry.of(StdFunc.ActionType.CONFIG_SELECT),
                EmptyEntry.of(),
                ActionEntry.of(StdFunc.ActionType.SORT),
                ActionEntry.of(StdFunc.ActionType.SELECT),
                ActionEntry.of(StdFunc.ActionType.EXPORT),
                ActionEntry.of(StdFunc.ActionType.IMPORT),
                EmptyEntry.of(),
                ActionEntry.of(StdFunc.ActionType.UP),
                ActionEntry.of(StdFunc.ActionType.DOWN),
                ActionEntry.of(StdFunc.ActionType.COPY),
                ActionEntry.of(StdFunc.ActionType.PASTE)
        });
        buttonBarEntries.put(XCNFSettings.ButtonPanelArea.MIDDLE, new ButtonBarEntry[]{
                ActionEntry.of(StdFunc.ActionType.INSERT),
                ActionEntry.of(StdFunc.ActionType.INSERT_COPY),
                EmptyEntry.of(10),
                ActionEntry.of(StdFunc.ActionType.DELETE),
                EmptyEntry.of(10),
        });
        buttonBarEntries.put(XCNFSettings.ButtonPanelArea.LOWER, new ButtonBarEntry[]{
                ActionEntry.of(StdFunc.ActionType.REFRESH),
                ActionEntry.of(StdFunc.ActionType.SAVE_LAYOUT),
                ActionEntry.of(StdFunc.ActionType.SAVE),
                ActionEntry.of(StdFunc.ActionType.EXPAND_REDUCE)
        });

        // These defaults are taken from the look and feel active at class loading. A look and feel
        // installed later is not reflected unless the setters are called.
        enabledColor = UIManager.getColor("TextField.background");
        readonlyBackgroundColor = UIManager.getColor("TextField.inactiveBackground");
        readonlyColor = UIManager.getColor("TextField.foreground");
        editableColor = UIManager.getColor("TextField.foreground");
        disabledColor = UIManager.getColor("Panel.background");

        // Farbton nach RGB für editierbare Spalten, Base-Color ist rot/gelb/grün
        String editColorRGB = System.getProperty("EC");
        // "EC" must be at least 12 characters, or substring throws
        // StringIndexOutOfBoundsException. Characters 0, 4 and 8 are skipped, and each three-digit
        // block is parsed separately. For example, "R240G200B180" gives red 240, green 200 and
        // blue 180. A non-numeric block falls back to 240.
        if (editColorRGB != null) {
            // max 3 Zeichen, mit führenden Nullen, Wert zw. 000 und 255
            int red = NumberUtils.toInt(editColorRGB.substring(1, 4), 240);
            int green = NumberUtils.toInt(editColorRGB.substring(5, 8), 240);
            int blue = NumberUtils.toInt(editColorRGB.substring(9, 12), 240);
            // Each component must be in 0..255. A block like "300" passes NumberUtils.toInt but
            // makes the Color constructor throw IllegalArgumentException.
            editColor = new Color(red, green, blue);
        } else {
            // Used when "EC" is not set.
            editColor = SystemColor.info;
        }

        // Like the colours, this is the border of the look and feel active at class loading.
        fieldBorder = UIManager.getBorder("TextField.border");

    }

    /**
     * @return A {@link XCNFSettingsConfigurator} instance to configure {@link XCNFSettings} instance
     */
    public static XCNFSettingsConfigurator configurator() {
        return INSTANCE;
    }

    /**
     * Legacy support of APPNAME.APPNAME notation.
     * <p>
     * Default value is true for backwards compatibility.
     *
     * @param legacyClassNameMappingEnabled whether the legacy notation is supported
     * @return this instance
     */
    @Deprecated(forRemoval = true, since = "11.0")
    public XCNFSettingsConfigurator legacyClassNameMappingEnabled(boolean legacyClassNameMappingEnabled) {
        this.legacyClassNameMappingEnabled = legacyClassNameMappingEnabled;
        return this;
    }

    /**
     * Saving the user password in memory is necessary if other data sources should be used. See
     * {@link XCNFSettings#isMemorizeRawUserPassword()} for more details.
     * <p>
     * Default value is false. Keeping the raw password in memory raises security concerns, so applications should
     * only enable it explicitly if needed.
     *
     * @param memorizeRawUserPassword Whether or not to memorize raw user password
     * @return this instance
     */
    @Deprecated(forRemoval = true, since = "11.2")
    public XCNFSettingsConfigurator memorizeRawUserPassword(boolean memorizeRawUserPassword) {
        this.memorizeRawUserPassword = memorizeRawUserPassword;
        return this;
    }

    /**
     * Cache der View Instanzen
     *
     * @param viewCacheEnabled View Instanz Cache enabled or not
     * @return this instance
     */
    public XCNFSettingsConfigurator viewCacheEnabled(boolean viewCacheEnabled) {
        this.viewCacheEnabled = viewCacheEnabled;
        return this;
    }

    /**
     * Funktion die Spalte "SEL" für alle View aktiviert falls true
     *
     * @param saveSel Selektion speichern aktivieren.
     * @return this instance
     */
    public XCNFSettingsConfigurator saveSel(boolean saveSel) {
        this.saveSel = saveSel;
        return this;
    }

    /**
     * Anzeige der Spalte 'Sel' im Legacy-Modus. Voreinstellung: aktiv, falls eine Systemvariante gesetzt ist.
     *
     * @param saveSelLegacyMode Selektion Spalte im Legacy-Modus anzeigen.
     * @return this instance
     */
    public XCNFSettingsConfigurator saveSelLegacyMode(boolean saveSelLegacyMode) {
        this.saveSelLegacyMode = saveSelLegacyMode;
        return this;
    }

    /**
     * Aktiviert "CrossTable" für ALLE Views falls true
     *
     * @param crossTable for all Views enable cross tables inner views
     * @return this instance
     */
    public XCNFSettingsConfigurator crossTable(boolean crossTable) {
        this.crossTable = crossTable;
        return this;
    }

    /**
     * Das kleine Schlüsselsymbol in den CrossTables (Unterformular) zum anzeigen von CLOB Tabelle ersetzen durch ">"
     *
     * @param markOnLink true: im Unterformular das ">" verwenden für den CLOB, anstatt des Schlüsselsymbol.
     * @return this instance
     */
    public XCNFSettingsConfigurator markOnLink(boolean markOnLink) {
        this.markOnLink = markOnLink;
        return this;
    }

    /**
     * Abfrage bei unbekanntem Filter
     *
     * @param layoutQuestion Abfrage aktivieren
     * @return this instance
     */
    public XCNFSettingsConfigurator layoutQuestion(boolean layoutQuestion) {
        this.layoutQuestion = layoutQuestion;
        return this;
    }

    /**
     * EXCEL-Export aktiv oder inaktiv. Voreinstellung: aktiv, außer die System-Property "xcnf.xlsExp" ist "0".
     *
     * @param xlsExp enables the "Excel export"
     * @return this instance
     */
    public XCNFSettingsConfigurator xlsExp(boolean xlsExp) {
        this.xlsExp = xlsExp;
        return this;
    }

    /**
     * see also {@link XCNFSettings#getWildcard()}
     *
     * @param wildcard the wildcard to use
     * @return this instance
     */
    public XCNFSettingsConfigurator wildcard(Wildcard wildcard) {
        this.wildcard = wildcard;
        return this;
    }

    /**
     * Hintergrundfarbe der Pflichtfelder (Voreinstellung: rot)
     *
     * @param notNullColor Hintergrundfarbe der Pflichtfelder
     * @return this instance
     */
    public XCNFSettingsConfigurator notNullColor(Color notNullColor) {
        this.notNullColor = notNullColor;
        return this;
    }

    /**
     * Anzahl der max. Nachkommastellen
     *
     * @param maxDecPlaces max. Nachkommastellen
     * @return this instance
     */
    public XCNFSettingsConfigurator maxDecPlaces(int maxDecPlaces) {
        this.maxDecPlaces = maxDecPlaces;
        return this;
    }

    /**
     * Thousands separator, the character used to separate thousands groups in a <b>decimal</b> number. Any character can
     * be set, for example also a "space", which is the default.
     *
     * @param decimalFormatGroupingSeparator decimalFormatGroupingSeparator
     * @return this instance
     */
    public XCNFSettingsConfigurator decimalFormatGroupingSeparator(char decimalFormatGroupingSeparator) {
        this.decimalFormatGroupingSeparator = decimalFormatGroupingSeparator;
        return this;
    }

    /**
     * Min. decimal places
     *
     * @param minDecPlaces min. decimal places
     * @return this instance
     */
    public XCNFSettingsConfigurator minDecPlaces(int minDecPlaces) {
        this.minDecPlaces = minDecPlaces;
        return this;
    }

    /**
     * see also {@link XCNFSettings#setFormatLocale(Locale)}
     *
     * @param formatLocale locale used for number formats
     * @return this instance
     */
    public XCNFSettingsConfigurator formatLocale(Locale formatLocale) {
        this.formatLocale = formatLocale;
        return this;
    }

    /**
     * Ist der Parameter true, dann wird für jede Dezimalzahl ein 1000er-Trennzeichen verwendet.
     *
     * @param doubleFormatGroupingUsed 1000er-Trennzeichen verwenden
     * @return this instance
     */
    public XCNFSettingsConfigurator doubleFormatGroupingUsed(boolean doubleFormatGroupingUsed) {
        this.doubleFormatGroupingUsed = doubleFormatGroupingUsed;
        return this;
    }

    /**
     * contextcolumn button. Default is false, unless the system property "xcnf.ccb" is "1".
     * see also {@link XCNFSettings#isCcb()}
     *
     * @param ccb show the contextcolumn button
     * @return this instance
     */
    public XCNFSettingsConfigurator ccb(boolean ccb) {
        this.ccb = ccb;
        return this;
    }

    /**
     * Accomodate frame size to JViewport content pane. Default is true.
     *
     * @param fitFrameToPane fit the frame to the pane
     * @return this instance
     */
    public XCNFSettingsConfigurator fitFrameToPane(boolean fitFrameToPane) {
        this.fitFrameToPane = fitFrameToPane;
        return this;
    }

    /**
     * Additional space (in pixel) on each side of every column. Default is determined by {@code System.getProperty("xcnf.layout.tableColSpace", "0")}
     *
     * @param tableColSpace Additional space (in pixel) on each side of every column. Default is determined by {@code
     *                      System.getProperty("xcnf.layout.tableColSpace", "0")}
     * @return this instance
     */
    public XCNFSettingsConfigurator tableColSpace(int tableColSpace) {
        this.tableColSpace = tableColSpace;
        return this;
    }

    /**
     * staticViews
     *
     * @param staticViews staticViews
     * @return this instance
     */
    public XCNFSettingsConfigurator staticViews(int staticViews) {
        this.staticViews = staticViews;
        return this;
    }

    /**
     * Default export profile, typically "default".
     *
     * @param defaultExportProfil Default export profile, typically "default".
     * @return this instance
     */
    public XCNFSettingsConfigurator defaultExportProfil(String defaultExportProfil) {
        this.defaultExportProfil = defaultExportProfil;
        return this;
    }

    /**
     * see also {@link #getSystemTypeFor(String)}
     *
     * @param systemType the system type
     * @return this instance
     */
    public XCNFSettingsConfigurator systemType(Global.SystemType systemType) {
        this.systemType = systemType;
        return this;
    }

    /**
     * Anwendung Dialoge (Masken Hauptfenster) im Vollbildmodus.
     *
     * @param fullScreen Vollbildmodus aktivieren
     * @return this instance
     */
    public XCNFSettingsConfigurator fullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    /**
     * Defines whether the "Copy CELL" shortcut is disabled.
     *
     * @param disableCopyCellShortcut Deaktiviere die Tastenkombination zum Kopieren von Zell-Inhalten.
     * @return this instance
     */
    public XCNFSettingsConfigurator disableCopyCellShortcut(boolean disableCopyCellShortcut) {
        this.disableCopyCellShortcut = disableCopyCellShortcut;
        return this;
    }

    /**
     * Suppress XCNF error messages dialogs. Only runtime throwable stack traces will be sent to logfile.
     *
     * @param suppressErrorMessages suppress error message dialogs
     * @return this instance
     */
    public XCNFSettingsConfigurator suppressErrorMessages(boolean suppressErrorMessages) {
        this.suppressErrorMessages = suppressErrorMessages;
        return this;
    }

    /**
     * Context menu entries to be displayed by default
     *
     * @param contextMenuEntries the entries; a copy of the array is stored
     * @return this instance
     */
    public XCNFSettingsConfigurator contextMenuEntries(ContextMenuEntry[] contextMenuEntries) {
        // The array is copied, so later changes to the caller's array do not affect the
        // configuration. A null argument throws NullPointerException.
        this.contextMenuEntries = contextMenuEntries.clone();
        return this;
    }

    /**
     * Namenskonzept
     *
     * @param viewNameModifier Modifier
     * @return this instance
     */
    public XCNFSettingsConfigurator viewNameModifier(INameModifier viewNameModifier) {
        this.viewNameModifier = viewNameModifier;
        return this;
    }

    /**
     * If this property is set to {@code false}, buttons will not be shown on Inner tables (tables on the {@code Links} panel)
     *
     * @param showButtonsOnInnerTables whether buttons should be displayed on inner view tables
     * @return this instance
     */
    @Deprecated(since = "11.2", forRemoval = true)
    public XCNFSettingsConfigurator showButtonsOnInnerTables(boolean showButtonsOnInnerTables) {
        this.showButtonsOnInnerTables = showButtonsOnInnerTables;
        return this;
    }

    /**
     * Appends the action to the end of the area's array. If the area has no entry yet, merge
     * stores a one-element array for it. The caller's map is modified in place.
     */
    private static void addActionToArea(Map<XCNFSettings.ButtonPanelArea, ButtonBarEntry[]> buttonBarEntries, XCNFSettings.ButtonPanelArea area, StdFunc.ActionType actionToAdd) {
        buttonBarEntries.merge(area, new ActionEntry[]{ActionEntry.of(actionToAdd)}, ArrayUtils::addAll);
    }

    /**
     * Replaces all button bar entries. Areas missing from the map stay empty, except where
     * EXPAND_REDUCE, UP or DOWN are added. These three actions are always present afterwards. Any
     * that is missing is appended to LOWER or UPPER. The passed map must be mutable, because it is
     * modified in place before being copied.
     */
    public final XCNFSettingsConfigurator buttonBarEntries(Map<XCNFSettings.ButtonPanelArea, ButtonBarEntry[]> buttonBarEntries) {
        // check if EXPAND_REDUCE, UP or DOWN are present
        boolean isExpandReducePresent = false, isUpPresent = false, isDownPresent = false;
        for (XCNFSettings.ButtonPanelArea area : XCNFSettings.ButtonPanelArea.values()) {
            for (ButtonBarEntry entry : buttonBarEntries.getOrDefault(area, new ButtonBarEntry[0])) {
                // Matching relies on ActionEntry equality against a newly created entry, so an
                // action counts as present in whichever area it appears.
                if (Objects.equals(entry, ActionEntry.of(StdFunc.ActionType.EXPAND_REDUCE))) {
                    // Case "EXPAND_REDUCE action is present"
                    isExpandReducePresent = true;
                } else if (Objects.equals(entry, ActionEntry.of(StdFunc.ActionType.UP))) {
                    // Case "UP action is present"
                    isUpPresent = true;
                } else if (Objects.equals(entry, ActionEntry.of(StdFunc.ActionType.DOWN))) {
                    // Case "DOWN action is present"
                    isDownPresent = true;
                }
            }
        }
        // EXPAND_REDUCE is appended at the end of LOWER, after any entries already given there.
        if (!isExpandReducePresent) {
            // Case "EXPAND_REDUCE action is not present": Add it to the LOWER area
            addActionToArea(buttonBarEntries, XCNFSettings.ButtonPanelArea.LOWER, StdFunc.ActionType.EXPAND_REDUCE);
        }
        // UP is appended before DOWN, so when both are missing UPPER ends with UP, DOWN.
        if (!isUpPresent) {
            // Case "UP action is not present": Add it to the UPPER area
            addActionToArea(buttonBarEntries, XCNFSettings.ButtonPanelArea.UPPER, StdFunc.ActionType.UP);
        }
        if (!isDownPresent) {
            // Case "DOWN action is not present": Add it to the UPPER area
            addActionToArea(buttonBarEntries, XCNFSettings.ButtonPanelArea.UPPER, StdFunc.ActionType.DOWN);
        }

        // Add to instance variable
        this.buttonBarEntries.clear();
        // Only the map is copied here. The entry arrays themselves are stored as passed.
        this.buttonBarEntries.putAll(buttonBarEntries);
        return this;
    }

    public XCNFSettingsConfigurator enabledColor(Color enabledColor) {
        this.enabledColor = enabledColor;
        return this;
    }

    public XCNFSettingsConfigurator editableColor(Color editableColor) {
        this.editableColor = editableColor;
        return this;
    }

    public XCNFSettingsConfigurator readonlyColor(Color readonlyColor) {
        this.readonlyColor = readonlyColor;
        return this;
    }

    public XCNFSettingsConfigurator readonlyBackgroundColor(Color readonlyBackgroundColor) {
        this.readonlyBackgroundColor = readonlyBackgroundColor;
        return this;
    }

    public XCNFSettingsConfigurator disabledColor(Color disabledColor) {
        this.disabledColor = disabledColor;
        return this;
    }

    public XCNFSettingsConfigurator fieldBorder(Border fieldBorder) {
        this.fieldBorder = fieldBorder;
        return this;
    }

    public XCNFSettingsConfigurator disabledExportTypes(ExportDialog.GenericExportType... disabledExportTypes) {
        // The varargs array is stored as given. An explicit null array throws, and calling with no
        // arguments stores an empty array.
        this.disabledExportTypes = Objects.requireNonNull(disabledExportTypes);
        return this;
    }

    public XCNFSettingsConfigurator editColor(Color editColor) {
        this.editColor = editColor;
        return this;
    }

    /**
     * Transfers the collected values to XCNFSettings and then XCNFUISettings, and marks each as
     * configured. A second call throws ConfigurationException because XCNFSettings is then already
     * configured. The configurator's own state is not reset by this call.
     */
    public void configure() throws ConfigurationException {
        if (XCNFSettings.isConfigured()) {
            throw new ConfigurationException("XCNFSettings.instance() is already configured");
        }
        // Number formats are set first, before the other XCNFSettings values.
        configureNumberFormats();
        XCNFSettings.instance().setLegacyClassNameMappingEnabled(legacyClassNameMappingEnabled);
        XCNFSettings.instance().setMemorizeRawUserPassword(memorizeRawUserPassword);
        XCNFSettings.instance().setViewCacheEnabled(viewCacheEnabled);
        XCNFSettings.instance().setCrossTable(crossTable);
        XCNFSettings.instance().setLayoutQuestion(layoutQuestion);
        XCNFSettings.instance().setMarkOnLink(markOnLink);
        XCNFSettings.instance().setSaveSel(saveSel);
        XCNFSettings.instance().setSaveSelLegacyMode(saveSelLegacyMode);
        XCNFSettings.instance().setXlsExp(xlsExp);
        XCNFSettings.instance().setNotNullColor(notNullColor);
        XCNFSettings.instance().setUisBw(uisBw);
        XCNFSettings.instance().setWildcard(wildcard);
        XCNFSettings.instance().setCcb(ccb);
        XCNFSettings.instance().setFitFrameToPane(fitFrameToPane);
        XCNFSettings.instance().setTableColSpace(tableColSpace);
        XCNFSettings.instance().setStaticViews(staticViews);
        XCNFSettings.instance().setDefaultExportProfil(defaultExportProfil);
        XCNFSettings.instance().setFullScreen(fullScreen);
        XCNFSettings.instance().setDisableCopyCellShortcut(disableCopyCellShortcut);
        XCNFSettings.instance().setSystemType(systemType);
        XCNFSettings.instance().setSuppressErrorMessages(suppressErrorMessages);
        XCNFSettings.instance().setContextMenuEntries(contextMenuEntries);
        XCNFSettings.instance().setViewNameModifier(viewNameModifier);
        XCNFSettings.instance().setShowButtonsOnInnerTables(showButtonsOnInnerTables);
        XCNFSettings.instance().setButtonBarEntries(buttonBarEntries);
        XCNFSettings.instance().setDisabledExportTypes(disabledExportTypes);
        // XCNFSettings is marked configured before XCNFUISettings is checked. If the check below
        // throws, XCNFSettings stays configured, and a retry fails at the first check.
        XCNFSettings.instance().setConfigured(true);

        // Checked separately, so XCNFUISettings configured elsewhere makes this call fail after
        // XCNFSettings has already been filled.
        if (XCNFUISettings.isConfigured()) {
            throw new ConfigurationException("XCNFUISettings are already configured");
        }
        final XCNFUISettings xcnfUiSettings = XCNFUISettings.INSTANCE;
        xcnfUiSettings.setEnabledColor(enabledColor);
        xcnfUiSettings.setReadonlyColor(readonlyColor);
        xcnfUiSettings.setReadonlyBackgroundColor(readonlyBackgroundColor);
        xcnfUiSettings.setDisabledColor(disabledColor);
        xcnfUiSettings.setFieldBorder(fieldBorder);
        xcnfUiSettings.setEditColor(editColor);
        xcnfUiSettings.setEditableColor(editableColor);
        xcnfUiSettings.setConfigured(true);
    }

    /**
     * Min and max decimal places are passed on as set, with defaults 1 and 12.
     */
    private void configureNumberFormats() {
        // Starts from the symbols of formatLocale, Locale.GERMANY by default, and then overrides
        // only the grouping separator, a space by default. All other symbols, such as the decimal
        // separator, come from the locale.
        final DecimalFormatSymbols dfs = new DecimalFormatSymbols(formatLocale);
        dfs.setGroupingSeparator(decimalFormatGroupingSeparator);
        XCNFSettings.instance().setDecimalFormatSymbols(dfs);
        XCNFSettings.instance().setFormatLocale(formatLocale);
        XCNFSettings.instance().setMinDecPlaces(minDecPlaces);
        XCNFSettings.instance().setMaxDecPlaces(maxDecPlaces);
        XCNFSettings.instance().setDoubleFormatGroupingUsed(doubleFormatGroupingUsed);
    }

    /**
     * Get the {@link Global.SystemType} defined by the given systemType.
     *
     * @param systemType the defining String.
     * @return the SystemType or Global.SystemType.UNKNOWN as a default. Never {@code null}.
     */
    public static Global.SystemType getSystemTypeFor(String systemType) {
        // Null, for example when "xcnf.variant" is not set, maps to UNKNOWN, so the result is
        // never null.
        if (systemType == null) {
            return Global.SystemType.UNKNOWN;
        }
        // Matching ignores case, so "TH", "Th" and "th" all give FISGEW. Any other value gives
        // UNKNOWN.
        return switch (systemType.toLowerCase()) {
            case "th" -> Global.SystemType.FISGEW;
            case "by" -> Global.SystemType.FAQHYD;
            case "bw" -> Global.SystemType.GEQUA;
            default -> Global.SystemType.UNKNOWN;
        };
    }
}
