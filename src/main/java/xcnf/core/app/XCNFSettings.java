/*
 * Holds one shared, mutable set of framework settings: flags, sizes, export and menu choices,
 * number and date formats, arrow icons. The single instance is reached through either static
 * accessor, and a separate volatile flag records whether configuration has run. Array settings are
 * copied on the way in and out, while number formats are built fresh on each request from the
 * stored symbols and decimal-place limits. Colour and field-border getters read from the UI
 * settings enum rather than from fields here.
 */
package xcnf.core.app;

import com.google.common.base.Suppliers;

import java.awt.Color;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.border.Border;

import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

import xcnf.basicPackage.INameModifier;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettingsConfigurator.Wildcard;
import xcnf.core.view.panel.buttonbar.ButtonBarEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.exportPackage.ExportDialog;

/**
 * Global settings of the framework, filled once by {@link XCNFSettingsConfigurator#configure()}.
 * Colours and the field border are those of {@link XCNFUISettings}.
 */
public final class XCNFSettings {

    /**
     * Created eagerly at class load, so both getInstance and instance return the same object
     * without locking.
     */
    private static final XCNFSettings INSTANCE = new XCNFSettings();

    private static final String DATE_PATTERN = "dd.MM.yyyy";
    private static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
    /**
     * DateTimeFormatter is immutable, so one shared formatter serves all callers, unlike the
     * SimpleDateFormat getters below.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern(DATE_PATTERN);
    /**
     * Font size passed to IconFontSwing when each arrow icon is first built.
     */
    private static final float ICON_SIZE = 14f;

    /**
     * The areas of the button bar of a view panel.
     */
    public enum ButtonPanelArea {
        UPPER, MIDDLE, LOWER
    }

    /**
     * Volatile, so a write on one thread is seen by later reads of isConfigured on other threads.
     */
    private volatile boolean configured;

    private boolean legacyClassNameMappingEnabled = true;
    private boolean memorizeRawUserPassword;
    private boolean viewCacheEnabled = true;
    private boolean crossTable;
    private boolean layoutQuestion;
    private boolean markOnLink;
    private boolean saveSel;
    private boolean saveSelLegacyMode;
    private boolean xlsExp = true;
    private Color notNullColor = Color.RED;
    private boolean uisBw;
    /**
     * Default for getWildcard; the symbol itself comes from the Wildcard enum.
     */
    private Wildcard wildcard = Wildcard.PERCENT;
    private boolean ccb;
    private boolean fitFrameToPane = true;
    private int tableColSpace;
    private int staticViews;
    private String defaultExportProfil = "default";
    private boolean fullScreen;
    private boolean disableCopyCellShortcut;
    private Global.SystemType systemType = Global.SystemType.UNKNOWN;
    private boolean suppressErrorMessages;
    private ContextMenuEntry[] contextMenuEntries = {};
    private INameModifier viewNameModifier;
    private boolean showButtonsOnInnerTables = true;
    /**
     * An area missing from this map reads as an empty entry array through getButtonBarEntriesFor.
     */
    private final Map<ButtonPanelArea, ButtonBarEntry[]> buttonBarEntries = new EnumMap<>(ButtonPanelArea.class);
    private ExportDialog.GenericExportType[] disabledExportTypes = {};

    private Locale formatLocale = Locale.GERMANY;
    /**
     * Used by both decimal-format factories below; createUsDoubleFormat ignores it and always uses
     * US symbols.
     */
    private DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.GERMANY);
    /**
     * With the default 1, whole numbers still show one fraction digit, e.g. 2 as "2,0" with German
     * symbols.
     */
    private int minDecPlaces = 1;
    private int maxDecPlaces = 12;
    private boolean doubleFormatGroupingUsed;

    private final Insets dataBorder = new Insets(5, 5, 5, 5);
    private final Insets areaBorder = new Insets(2, 2, 2, 2);

    /**
     * Each supplier builds its icon on the first get and returns that same icon afterwards, so the
     * icon font is touched only when an arrow is first needed.
     */
    private final Supplier<Icon> leftIcon = iconOf(FontAwesome.CHEVRON_LEFT);
    private final Supplier<Icon> rightIcon = iconOf(FontAwesome.CHEVRON_RIGHT);
    private final Supplier<Icon> upIcon = iconOf(FontAwesome.CHEVRON_UP);
    private final Supplier<Icon> downIcon = iconOf(FontAwesome.CHEVRON_DOWN);

    private XCNFSettings() {
    }

    private static Supplier<Icon> iconOf(FontAwesome iconCode) {
        // Guava's memoize runs the lambda at most once per supplier, even under concurrent first
        // calls.
        return Suppliers.memoize(() -> {
            // Registration happens inside each supplier, so the font is registered before
            // whichever icon is built first; with all four used it is registered four times.
            IconFontSwing.register(FontAwesome.getIconFont());
            return IconFontSwing.buildIcon(iconCode, ICON_SIZE);
        });
    }

    public static XCNFSettings getInstance() {
        return INSTANCE;
    }

    public static XCNFSettings instance() {
        return INSTANCE;
    }

    public static boolean isConfigured() {
        return INSTANCE.configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    /**
     * A new format of date and time, e.g. "31.12.2024 23:59:00".
     */
    public static DateFormat getDateTimeFormat() {
        // A new instance on every call because SimpleDateFormat keeps mutable state and must not
        // be shared between threads.
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }

    /**
     * A new format of a date, e.g. "31.12.2024".
     */
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_PATTERN);
    }

    public static DateTimeFormatter getDateFormatter() {
        return DATE_FORMATTER;
    }

    public boolean isLegacyClassNameMappingEnabled() {
        return legacyClassNameMappingEnabled;
    }

    public void setLegacyClassNameMappingEnabled(boolean legacyClassNameMappingEnabled) {
        this.legacyClassNameMappingEnabled = legacyClassNameMappingEnabled;
    }

    /**
     * Whether the plain password of the user is kept in the properties of the view context after
     * login, for other data sources to use.
     */
    public boolean isMemorizeRawUserPassword() {
        return memorizeRawUserPassword;
    }

    public void setMemorizeRawUserPassword(boolean memorizeRawUserPassword) {
        this.memorizeRawUserPassword = memorizeRawUserPassword;
    }

    public boolean isViewCacheEnabled() {
        return viewCacheEnabled;
    }

    public void setViewCacheEnabled(boolean viewCacheEnabled) {
        this.viewCacheEnabled = viewCacheEnabled;
    }

    public boolean isCrossTable() {
        return crossTable;
    }

    public void setCrossTable(boolean crossTable) {
        this.crossTable = crossTable;
    }

    public boolean isLayoutQuestion() {
        return layoutQuestion;
    }

    public void setLayoutQuestion(boolean layoutQuestion) {
        this.layoutQuestion = layoutQuestion;
    }

    public boolean isMarkOnLink() {
        return markOnLink;
    }

    public void setMarkOnLink(boolean markOnLink) {
        this.markOnLink = markOnLink;
    }

    public boolean isSaveSel() {
        return saveSel;
    }

    public void setSaveSel(boolean saveSel) {
        this.saveSel = saveSel;
    }

    public boolean isSaveSelLegacyMode() {
        return saveSelLegacyMode;
    }

    public void setSaveSelLegacyMode(boolean saveSelLegacyMode) {
        this.saveSelLegacyMode = saveSelLegacyMode;
    }

    public boolean isXlsExp() {
        return xlsExp;
    }

    public void setXlsExp(boolean xlsExp) {
        this.xlsExp = xlsExp;
    }

    public Color getNotNullColor() {
        return notNullColor;
    }

    public void setNotNullColor(Color notNullColor) {
        this.notNullColor = notNullColor;
    }

    public boolean isUisBw() {
        return uisBw;
    }

    public void setUisBw(boolean uisBw) {
        this.uisBw = uisBw;
    }

    /**
     * The wildcard symbol of search and filter texts.
     */
    public char getWildcard() {
        return wildcard.getWildcardSymbol();
    }

    public void setWildcard(Wildcard wildcard) {
        this.wildcard = wildcard;
    }

    public boolean isCcb() {
        return ccb;
    }

    public void setCcb(boolean ccb) {
        this.ccb = ccb;
    }

    public boolean isFitFrameToPane() {
        return fitFrameToPane;
    }

    public void setFitFrameToPane(boolean fitFrameToPane) {
        this.fitFrameToPane = fitFrameToPane;
    }

    public int getTableColSpace() {
        return tableColSpace;
    }

    public void setTableColSpace(int tableColSpace) {
        this.tableColSpace = tableColSpace;
    }

    public int getStaticViews() {
        return staticViews;
    }

    public void setStaticViews(int staticViews) {
        this.staticViews = staticViews;
    }

    public String getDefaultExportProfil() {
        return defaultExportProfil;
    }

    public void setDefaultExportProfil(String defaultExportProfil) {
        this.defaultExportProfil = defaultExportProfil;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isDisableCopyCellShortcut() {
        return disableCopyCellShortcut;
    }

    public void setDisableCopyCellShortcut(boolean disableCopyCellShortcut) {
        this.disableCopyCellShortcut = disableCopyCellShortcut;
    }

    public Global.SystemType getSystemType() {
        return systemType;
    }

    public void setSystemType(Global.SystemType systemType) {
        this.systemType = systemType;
    }

    public boolean isSuppressErrorMessages() {
        return suppressErrorMessages;
    }

    public void setSuppressErrorMessages(boolean suppressErrorMessages) {
        this.suppressErrorMessages = suppressErrorMessages;
    }

    public ContextMenuEntry[] getContextMenuEntries() {
        // Returns a copy, so callers cannot change the stored entries; the entry objects
        // themselves are shared.
        return contextMenuEntries.clone();
    }

    public void setContextMenuEntries(ContextMenuEntry[] contextMenuEntries) {
        // Stores a copy of the caller's array; a null argument fails with NullPointerException.
        this.contextMenuEntries = contextMenuEntries.clone();
    }

    public INameModifier getViewNameModifier() {
        return viewNameModifier;
    }

    public void setViewNameModifier(INameModifier viewNameModifier) {
        this.viewNameModifier = viewNameModifier;
    }

    public boolean showButtonsOnInnerTables() {
        return showButtonsOnInnerTables;
    }

    public void setShowButtonsOnInnerTables(boolean showButtonsOnInnerTables) {
        this.showButtonsOnInnerTables = showButtonsOnInnerTables;
    }

    /**
     * The entries of {@code area}, an empty array if it has none.
     */
    public ButtonBarEntry[] getButtonBarEntriesFor(ButtonPanelArea area) {
        // The array is cloned but its entries are not, so the same ButtonBarEntry objects go to
        // every caller.
        return buttonBarEntries.getOrDefault(area, new ButtonBarEntry[0]).clone();
    }

    public void setButtonBarEntries(Map<ButtonPanelArea, ButtonBarEntry[]> buttonBarEntries) {
        // Clearing first makes the new map replace the old one completely: an area absent from the
        // argument falls back to an empty array.
        this.buttonBarEntries.clear();
        // The arrays are stored as given, not copied, so later changes to them by the caller show
        // through.
        this.buttonBarEntries.putAll(buttonBarEntries);
    }

    /**
     * All export types except the disabled ones.
     */
    public ExportDialog.GenericExportType[] enabledExportTypes() {
        // Arrays.asList keeps the stored array as its backing list; contains compares by equals.
        List<ExportDialog.GenericExportType> disabled = Arrays.asList(disabledExportTypes);
        // Keeps the declaration order of GenericExportType; if every type is disabled the result
        // is an empty array.
        return Arrays.stream(ExportDialog.GenericExportType.values()).filter(type -> !disabled.contains(type))
                .toArray(ExportDialog.GenericExportType[]::new);
    }

    public void setDisabledExportTypes(ExportDialog.GenericExportType[] disabledExportTypes) {
        this.disabledExportTypes = disabledExportTypes.clone();
    }

    public Locale getFormatLocale() {
        return formatLocale;
    }

    public void setFormatLocale(Locale formatLocale) {
        this.formatLocale = formatLocale;
    }

    public void setDecimalFormatSymbols(DecimalFormatSymbols decimalFormatSymbols) {
        this.decimalFormatSymbols = decimalFormatSymbols;
    }

    public void setMinDecPlaces(int minDecPlaces) {
        this.minDecPlaces = minDecPlaces;
    }

    public void setMaxDecPlaces(int maxDecPlaces) {
        this.maxDecPlaces = maxDecPlaces;
    }

    public void setDoubleFormatGroupingUsed(boolean doubleFormatGroupingUsed) {
        this.doubleFormatGroupingUsed = doubleFormatGroupingUsed;
    }

    /**
     * A new format to show decimal numbers: the configured symbols, decimal places and grouping.
     */
    public DecimalFormat createDoubleFormat() {
        // The pattern sets grouping by three, which the grouping flag then switches on or off.
        // With German symbols and defaults, 1234.5 gives "1234,5"; with grouping on it gives
        // "1.234,5".
        DecimalFormat format = new DecimalFormat("#,##0.#", decimalFormatSymbols);
        format.setMinimumFractionDigits(minDecPlaces);
        format.setMaximumFractionDigits(maxDecPlaces);
        format.setGroupingUsed(doubleFormatGroupingUsed);
        return format;
    }

    /**
     * A new format to read decimal numbers typed by the user; it takes them with and without
     * grouping separators.
     */
    public DecimalFormat createDecimalFormat() {
        DecimalFormat format = new DecimalFormat("#,##0.#", decimalFormatSymbols);
        // Grouping stays on from the pattern and the minimum fraction digits stay at the pattern's
        // 0, so parsing takes "1.234,5" and "1234,5" alike as 1234.5.
        format.setMaximumFractionDigits(maxDecPlaces);
        return format;
    }

    /**
     * A new format of decimal numbers with a point and without grouping, e.g. "1234.5".
     */
    public DecimalFormat createUsDoubleFormat() {
        // Fixed US symbols and no grouping pattern, whatever the configured locale and grouping
        // flag; the decimal-place limits still apply, so 2 gives "2.0".
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMinimumFractionDigits(minDecPlaces);
        format.setMaximumFractionDigits(maxDecPlaces);
        return format;
    }

    /** Space around the fields of a mask. */
    public Insets getDataBorder() {
        // Returns a copy so callers may adjust it without changing the shared insets.
        return (Insets) dataBorder.clone();
    }

    /** Space around an area of a mask. */
    public Insets getAreaBorder() {
        return (Insets) areaBorder.clone();
    }

    public Icon getLeftIcon() {
        return leftIcon.get();
    }

    public Icon getRightIcon() {
        return rightIcon.get();
    }

    public Icon getUpIcon() {
        return upIcon.get();
    }

    public Icon getDownIcon() {
        return downIcon.get();
    }

    public Color getEnabledColor() {
        // Delegates to the UI settings enum, so this returns null until that colour has been set
        // there.
        return XCNFUISettings.INSTANCE.getEnabledColor();
    }

    public Color getEditableColor() {
        return XCNFUISettings.INSTANCE.getEditableColor();
    }

    public Color getReadonlyColor() {
        return XCNFUISettings.INSTANCE.getReadonlyColor();
    }

    public Color getReadonlyBackgroundColor() {
        return XCNFUISettings.INSTANCE.getReadonlyBackgroundColor();
    }

    public Color getDisabledColor() {
        return XCNFUISettings.INSTANCE.getDisabledColor();
    }

    public Color getEditColor() {
        return XCNFUISettings.INSTANCE.getEditColor();
    }

    public Border getFieldBorder() {
        return XCNFUISettings.INSTANCE.getFieldBorder();
    }
}
