package xcnf.core.view;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.basicPackage.AccessDesc;
import xcnf.basicPackage.IViewLocker;
import xcnf.core.Configuration;
import xcnf.core.configurable.ConfigTypeViewConfiguration;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;

/**
 * Holds view description data from XCNF_VIEW.
 */
public final class ViewDesc extends SqlSave implements Cloneable {
  private static final long serialVersionUID = 1L;

  /** The instance-specific logger. */
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  /** Menu id for Zugriffsschema */
  private static final String INTERNAL_VIEW = "";

  /** Kein Schluessel (View nur zum selektieren/anzeigen) */
  public static final int EMPTY_KEY_TYPE = -1;

  /** Default for the select interval. */
  public static final int SELECT_INTERVAL_DEFAULT = 0;
  /** Maximum selectable count. -1 means unlimited */
  public static final int SELECT_MAX_DEFAULT = -1;

  /**
   * Creates a new instance.
   * 
   * @return the instance builder.
   */
  public static final ViewDescBuilder builder() {
    return new ViewDescBuilder();
  }

  /*******************************************************************************************************************/
  /**
   * Skip flag set, v.a. if the user has no rights for the view.
   *
   * Sonderfall: Wenn die Verarbeitungsart NODATA in einem partitionierten View den Wert 1 hat, wird dieser View
   * nicht gezeigt !
   */
  private boolean noData;
  /** relevant flag: bit mask to filter views to display. */
  private int relevant;
  // View-Identifizierung
  /** View name like "ACCOUNT". */
  private String viewName = INTERNAL_VIEW;

  // Basis View Spezifikationen
  /** Human readable view title, like "Buchungskonten". */
  private String viewTitle;
  /**
   * A shorter title version than the full ViewTitle, necessary for usage in the GUI because a larger viewTitle
   * will cause the Panelheight to increase
   */
  private String shortTitle;
  /** Top-level view query, including FROM and WHERE. JOINs and the like might go there. */
  private String query;
  /**
   * SQL-Fehler-Warnungstyp: Bit mask; XCNF_ERROR analog.
   * 0x01 -> Warnung ausgeben, wenn der SQL-String bereits eine Selektionsbedingung WHERE enthaelt.
   *
   * Wenn der SQL-String in der Konfiguration bereits einen WHERE Ausdruck enthaelt, darf keine
   * dynamische Selektion mehr vorgenommen werden. Um solche inkonsistente Konfigurationen zu finden,
   * wird eine entsprechende Warnung ausgegeben, die ConfigError-Typ 0x01 zugeordnet ist.
   */
  private boolean containsWhere;
  /** View-Sortierung exkl. ORDER BY: View spezifische Sortierung */
  private String viewOrder;
  /**
   * Panel Verarbeitungsart:
   * table: Table-View, nodata table: keine Verarbeitung, par table: Mask-View auf Tableview erg. sonst abweichende Panels
   */
  private String panelType;
  /**
   * Panel Parameter: ignoriert fuer table eg. M_DETAIL_PANEL: MDetailPanels
   * Ergebnismanger-Parameter fuer ViewConstants.VIEW_NODATA_TABLE
   */
  private String panelParams;
  /**
   * Model Verarbeitungsart analog Panel, optimal View: TSelectionTableModel, edit View: TInsertTableModel,
   */
  private String modelType;
  /** Model Parameter */
  private String modelParams;
  /**
   * Daten-Selektionsart:
   * default: Keine dynamische Selektion!!!
   * menu: Menue: sel--, switch-menu-entries, where.js
   * dataKom: Selektion mit Kommentar: sel--,sel-, subQuery
   */
  private String selPanelType;
  /**
   * Data Selection extension Parameter:
   * ignore: alles Switches werden ignoriert
   * hyper: Hypertext-Menue: ';' yields menu-entry end, '=' row#=$ + 'bean.'
   * obj: Parameter ist das naechsthoehere Objekt (::$.par.par2)
   * complex: Komplexe Selektion (Menuename:Menu) ('site')
   */
  private String selPanelParams;
  /**
   * Specifies additional panel type for displaying command options like export and update.
   * When null, auto-detection based on panelName is performed.
   */
  private String cmdPanelType;
  /**
   * Specifies parameters for custom command options panel
   */
  private Object cmdPanelParams;
  /**
   * Comma separated keys for default sorting
   * If used along with sort button on GUI
   */
  private String sortColumn;
  /**
   * List of duplicate free columns to extent the keys by - excluding key columns.
   * Useful e.g. for ECOM tables, which use DATE_TIME fields, which can produce dulplicates though not intended for.
   * keys layout: "col1,col2", dupColumns: "col3,col5" so that implicit layout becomes "col1,col2,col3,col5"
   * If viewKeys is set, dupColumns is ignored.
   */
  private String dupColumns;
  /**
   * TRUE causes first or given key-row to be selected after load
   * Relevant only if keyIndex is set
   */
  private boolean selectFirst;
  /**
   * Bitmask analog ViewKeyInfo (Default=keys): Angabe ob und wie Schluessel definiert werden.
   * 	 0x0001: keys         : die Schluessel-Spalten werden automatisch ermittelt
   *	 0x0002: no keys      : es werden kein Schluessel verwendet
   *	 0x0004: define keys  : der/die Schluessel werden explizit definiert: viewKeys
   *	 0x0100: dynamic keys : wie define keys, jedoch werden die Schluessel nicht bei load, sondern dynamisch bestimmt
   *
   * This field is initialized with EMPTY_KEY_TYPE and NOT with NULL as default value !!!
   */
  private int keyType = EMPTY_KEY_TYPE;
  /** alternativer Where-Ausdruck fuer das Aendern und Loeschen von Access-Win */
  private String acSql;
  /**
   * Flag if the deletion of record is allowed
   *
   * TRUE is neccessary even if DELETE_BUTTON is false in order to use menu delete entry
   */
  private boolean deleteAllowed;
  /**
   * TableIndex for authorisation:  index to AccessWin
   * in case of import: If value is set temp access win is generated based on acTableIndex
   */
  private int acTableIndex = -1;
  /**
   * Spalte fuer dynamisches ACCESS WIN B02 Konzept
   * Nur bei der View-Definition verwendet
   */
  private String agentColumn;
  /**
   * Bequemes ViewTable:
   * false: table views
   * true: standard view-table, Sortieren ist deaktiviert
   */
  private boolean viewTable;
  /**
   * Copy description: Text einer Kopie
   * default = viewName
   */
  private String copyDesc;
  /**
   * Paste text: Text des Einfuegens (Paste)
   * default = viewName + ' [ $all $except ]'
   */
  private String pasteDesc;
  /**
   * Fuer Eltern/Kind-Tabellen Abruf
   * TRUE causes tabbed pane for all children
   * FALSE means check detailType
   */
  private boolean tabbedPane;
  /**
   * Detail Verarbeitungsart:
   *    0 detail ignorieren
   *    1 Detail Panel normal
   *    2 Detail Panel icon
   *    3 Detail Panel compress
   */
  private int detailType;
  /**
   * TRUE to enable save and restore of user table settings
   * Relevant only if user has column configuration right
   */
  private boolean configTable;
  /**
   * TRUE to enable save and restore of user selection
   * Relevant only if user has filter configuration right
   */
  private boolean configFilter;
  /**
   * TRUE to enable save and restore of user mask settings
   * Relevant only if user has mask configuration right
   */
  private boolean configMask;
  /**
   * TRUE to enable default filter loading
   * Relevant only if user has filter configuration right
   */
  private boolean configSelect;
  /**
   * TRUE to show select data button, which pops up table with text fields for required data
   */
  private boolean selectButton;
  /**
   * TRUE to always show export button. Else relies on user Layout rights.
   * Afterwards may be overridden by saved layout setting
   */
  private boolean exportButton;
  /**
   * TRUE to always show default global save button. Else relies on user rights and distinct Configuration.
   * Afterwards may be overridden by saved layout setting
   * Neither applies to buttons for save, sort and export.
   */
  private boolean saveLayout;
  /**
   * TRUE to show sort button, which pops up table with text fields for required data
   */
  private boolean sortButton;
  /**
   * TRUE supports up / down buttons for tables
   * See also XcnfTableUp, XcnfTableDown
   */
  private boolean upDown;
  /**
   * TRUE supports expand group and reduce group buttons for tables
   * See also XcnfGroupExpand, XcnfGroupReduce
   */
  private boolean expandReduce;
  /**
   * TRUE maintains yes button for producing new datarow
   */
  private boolean insertButton;
  /**
   * TRUE to copy current row contents in new column
   */
  private boolean insertCopy;
  /**
   * TRUE maintains yes button for deletion of current record
   */
  private boolean deleteButton;
  /**
   * TRUE maintains yes button for refresh current record
   */
  private boolean refreshButton;
  /**
   * TRUE provides row copy function
   */
  private boolean copyButton;
  /**
   * TRUE provides row paste function
   */
  private boolean pasteButton;
  /**
   * True: XSYSFunctionUser Menu Data Save / XCheckBox for all data changes
   */
  private boolean saveButton;
  /**
   * TRUE: View provides SaveActionListener
   * or save at runtime (==saveButton?)
   */
  private boolean saveAction;
  /**
   * TRUE: View provides tableSaveAction for cross table save on close
   * or save at runtime (==saveAction)
   */
  private boolean crossTable;
  /**
   * Force optimal/optimized View twin
   */
  private boolean optimal;
  /**
   * Validator of the view.
   */
  private String validator;
  /**
   * Optional Schluessel fuer RESULT und VERWALTUNG: include($will_be_add,..), exclude($won't)
   * Default = automatic recognition
   */
  private String viewKeys;
  /**
   * specialized updater class implementation for given view
   * which should be applied instead of DefaultViewManagerBean
   */
  private String updater;
  /**
   * Flag for the framework standard buttons.
   */
  private boolean stdButtons;
  /**
   * Path to the import script
   *
   * e.g. SYS_MENU
   *
   * If a full SYS_MENU path is set, the first SYS_MENU entry is replaced with this import action
   * The path must not contain any menu keywords like PERM or $:!.
   * If the path starts with SYS_MENU, it has to consists exactly 4 entries, like:
   *    SYS_MENU;Menu name; Upload file; view name
   * SYS_MENU indicates an import script. Upload file is just a precondition, while view name indicates the import scripts view.
   *
   * In order to pass parasitic parameters, a trailing '|' is required.
   *
   * See also OpsMenuImport.cRequest for parameter transfer and processing
   */
  private String importAction;
  /**
   * Insert statements of the view.
   */
  private String insertStatements;
  /**
   * sub statements like insertStatements
   */
  private String updateStatements;
  /**
   * Sub statements like insertStatements
   */
  private String deleteStatements;
  /**
   * Maximum selectable count.
   *
   * Maximale Anzahl der geladenen Tupel: 0 = default, -1 = alle
   */
  private int selectMax = SELECT_MAX_DEFAULT;
  /**
   * Maximum in chunks loadable count.
   */
  private int selectInterval = SELECT_INTERVAL_DEFAULT;
  /**
   * Default auto-creator text (XCNF_CONFIG)
   */
  private String creator;
  /**
   * Kaskadierendes Erzeugen in Sub-Detail Bereichen:
   * 		false: kein Cascading
   *		true: Cascading beim Erzeugen verwenden
   */
  private boolean newCascade;
  /**
   * TRUE causes to use views  TableHeader with wrapping for CSV, EXCEL, XML export
   */
  private boolean wrapExport;
  /**
   * Experten Level der View.
   * Value = 1 Einfach, 2 Normal, 4 Experte
   */
  private int mExpertLevel;
  /**
   * A bitmask for settings...
   */
  private int properties;
  /**
   * A holder for some special parameterized configurations.
   */
  private String configuration;

  /*******************************************************************************************************************/
  /** View header description XCNF_VIEW_L in view Text */
  private String headerSpec;

  // Nutzer Berechtigungen
  /** Viewable: TRUE wenn Nutzer und View Berechtigungen die Erzeugung erlauben */
  private boolean viewable;
  /**
   * View-Verarbeitungsart:
   *   false   -> View erzeugen, aber keine Operationen erlaubt
   *   true    -> View Operationen (Editierungen) erlaubt
   */
  private boolean editable;
  /** true if user can change all - ignores the following rights (remove view, screen, button lock)  */
  private boolean adminRight;
  /** true if user can change own views  Admin ignores that and can change all of them */
  private boolean privilegedRight;
  /** true if user can insert */
  private boolean insertRight;
  /** true if user can select */
  private boolean selectRight;
  /** true if user can update */
  private boolean updateRight;
  /** true if user can delete */
  private boolean deleteRight;
  /** true if user can import */
  private boolean importRight;
  /** true if user can export */
  private boolean exportRight;
  /** true if user can save config table */
  private boolean cTableRight;
  /** true if user can save config mask */
  private boolean cMaskRight;
  /** true if user can ignore Access Win */
  private boolean ignoreAcRight;
  /** true if user can save config selction */
  private boolean cFilterRight;
  /** true if user can save layout of screen */
  private boolean layoutRight;
  /*******************************************************************************************************************/
  /** User specific where clause */
  private String usrWhere;
  // Selbstkonfiguration bei XcnfTable
  /**
   * User specific order.
   */
  private String usrOrder;
  /**
   * horizontal vs. vertical split
   * default = vertical split (false)
   */
  private boolean horizontalSplit;
  /**
   * X-Breite des Frames (ViewX), Default 500
   */
  private int xWidth;
  /**
   * Y-Hoehe der oberen Tabelle des Frames, Default 200
   */
  private int yTop;
  /**
   * Y-Hoehe der unteren Tabelle, Default 200
   */
  private int yBottom;
  /** Absolute Position des Frames (in Pixel) */
  private int xPos;
  /** Absolute Position des Frames (in Pixel) */
  private int yPos;
  /** '§'-delimited layout and configuration information   */
  private String columnLayout;
  /**
   * export layout information
   */
  private String exportLayout;
  /** sort layout information */
  private String sortLayout;
  /** filter layout information */
  private String filterLayout;
  /** TRUE if the view is scrollable */
  private boolean scrollable;
  /** Bitmask of the layout buttons */
  private int buttons;
  /**
   * Expert level of the layout.
   */
  private int expertLevel;
  /**
   * Layout profile number
   */
  private int layoutProfileNr = -1;
  // Interne Cals
  /** for backing up only */
  private String usrOrderSave;
  /** only for backup */
  private boolean horizontalSplitSave;
  /** for backup only */
  private int yTopSave;
  /** only for backup */
  private int yBottomSave;
  /** for backup only */
  private String columnLayoutSave;
  /** for backup only */
  private String sortLayoutSave;
  /** for backup only */
  private String filterLayoutSave;
  /** for backup only */
  private boolean scrollableSave;
  /** for backup only */
  private int buttonsSave;

  /*******************************************************************************************************************/
  /** Columns */
  public AbstractColumnDesc[] cd;
  /** Access rights (could be generated from convT but at the moment not) */
  public AccessDesc[] ad;
  /** Index der Schluesselspalten */
  public int[] idKey;
  /** Access selectors */
  public SelectorDesc[] sd;
  /** Link descriptions */
  /* loaded on demand by calling getLinkDescs() */
  public LinkDesc[] ld;

  private IViewLocker viewLocker;

  private Supplier<List<Annotation>> annotationsSupplier;

  /*************************************************************************************************/
  /** constructors *********************************************************************************/
  /** creates empty ViewDesc */
  public ViewDesc() {
    this.annotationsSupplier = Suppliers.memoize(() -> Annotations.parseAnnotationsOf(getQuery()));
  }

  /*************************************************************************************************/
  /** methods **************************************************************************************/

  /**
   * Is no-data.
   *
   * @return true if no-data, otherwise false.
   */
  public final boolean isNoData() {
    return this.noData;
  }

  /**
   * Sets the no-date flag.
   *
   * @param noData the no-date-flag.
   */
  public final void setNoData(final boolean noData) {
    this.noData = noData;
  }

  /**
   * Gets the relevant flag.
   *
   * @return relevant flag.
   */
  public final int getRelevant() {
    return this.relevant;
  }

  /**
   * @return the view name.
   */
  public final String getViewName() {
    return this.viewName;
  }

  public final void setViewName(final String viewName) {
    this.viewName = Objects.requireNonNullElse(viewName, "");
  }

  /**
   * @return the view title.
   */
  public final String getViewTitle() {
    return this.viewTitle;
  }

  /**
   * Sets the view title.
   *
   * @param viewTitle the view title.
   * @see #getViewTitle()
   */
  public final void setViewTitle(final String viewTitle) {
    this.viewTitle = viewTitle;
  }

  /**
   * @return the short title.
   */
  public final String getShortTitle() {
    return this.shortTitle;
  }

  final void setShortTitle(final String shortTitle) {
    this.shortTitle = shortTitle;
  }

  /**
   * @return the query string.
   */
  public final String getQuery() {
    return this.query;
  }

  /**
   * Sets the query string.
   *
   * @param query the query string.
   * @see #getQuery()
   */
  public final void setQuery(final String query) {
    this.query = query;
    // Annotations are parsed lazily from the query
    this.annotationsSupplier = Suppliers.memoize(() -> Annotations.parseAnnotationsOf(getQuery()));
  }

  /**
   * Returns true if view contains where otherwise false
   *
   * @return whether query contains where or not.
   */
  public final boolean isContainsWhere() {
    return this.containsWhere;
  }

  /**
   * Enables/Disables whether query contains a where.
   *
   * @param containsWhere flag to enable/disable.
   */
  public final void setContainsWhere(final boolean containsWhere) {
    this.containsWhere = containsWhere;
  }

  /**
   * @return view order.
   */
  public final String getViewOrder() {
    return this.viewOrder;
  }

  /**
   * @param viewOrder the view order.
   * @see #getViewOrder()
   */
  public final void setViewOrder(final String viewOrder) {
    this.viewOrder = viewOrder;
  }

  /**
   * @return the panel type.
   */
  public final String getPanelType() {
    return this.panelType;
  }

  /**
   * Sets the panel type.
   *
   * @param panelType the panel type.
   * @see #getPanelType()
   */
  public final void setPanelType(final String panelType) {
    this.panelType = panelType;
  }

  /**
   * @return the panel params
   */
  public final String getPanelParams() {
    return this.panelParams;
  }

  /**
   * Sets the panel params.
   *
   * @param panelParams the panel params.
   * @see #getPanelParams()
   */
  public final void setPanelParams(final String panelParams) {
    this.panelParams = panelParams;
  }

  /**
   * @return the model type.
   */
  public final String getModelType() {
    return this.modelType;
  }

  /**
   * Sets the model type.
   *
   * @param modelType the model type.
   * @see #getModelType()
   */
  public final void setModelType(final String modelType) {
    this.modelType = modelType;
  }

  /**
   * @return the model params.
   */
  public final String getModelParams() {
    return this.modelParams;
  }

  /**
   * Sets the model params.
   *
   * @param modelParams the model params.
   * @see #getModelParams()
   */
  public final void setModelParams(final String modelParams) {
    this.modelParams = modelParams;
  }

  /**
   * @return the sel panel type.
   */
  public final String getSelPanelType() {
    return this.selPanelType;
  }

  /**
   * Sets the sel panel type.
   *
   * @param selPanelType the sel panel type.
   * @see #getSelPanelType()
   */
  public final void setSelPanelType(final String selPanelType) {
    this.selPanelType = selPanelType;
  }

  /**
   * @return the sel panel params.
   */
  public final String getSelPanelParams() {
    return this.selPanelParams;
  }

  /**
   * Sets the sel panel params.
   *
   * @param selPanelParams the sel panel params.
   * @see #getSelPanelParams()
   */
  public void setSelPanelParams(final String selPanelParams) {
    this.selPanelParams = selPanelParams;
  }

  /**
   * @return the command panel type - may be null.
   */
  public final String getCmdPanelType() {
    return this.cmdPanelType;
  }

  /**
   * Sets the command panel type.
   *
   * @param cmdPanelType the command panel type - may be null.
   * @see #getCmdPanelType()
   */
  public final void setCmdPanelType(final String cmdPanelType) {
    this.cmdPanelType = cmdPanelType;
  }

  /**
   * @return the command panel params.
   */
  public final Object getCmdPanelParams() {
    return this.cmdPanelParams;
  }

  /**
   * Sets the command panel params.
   *
   * @param cmdPanelParams the command panel params.
   * @see #getCmdPanelParams()
   */
  public final void setCmdPanelParams(final Object cmdPanelParams) {
    this.cmdPanelParams = cmdPanelParams;
  }

  /**
   * @return sort column.
   */
  public final String getSortColumn() {
    return this.sortColumn;
  }

  /**
   * @param sortColumn the sort column.
   * @see #getSortColumn()
   */
  public final void setSortColumn(final String sortColumn) {
    this.sortColumn = sortColumn;
  }

  /**
   * @return the `dup columns`
   */
  public final String getDupColumns() {
    return this.dupColumns;
  }

  /**
   * Sets the `dup columns`.
   *
   * @param dupColumns
   * @see #getDupColumns()
   */
  final void setDupColumns(final String dupColumns) {
    this.dupColumns = dupColumns;
  }

  /**
   * @return whether to select first row when loading the table.
   */
  public final boolean isSelectFirst() {
    return this.selectFirst;
  }

  /**
   * Enables/Disables to select first row when loading the table.
   *
   * @param selectFirst whether to select first row when loading the table.
   * @see #isSelectFirst()
   */
  public final void setSelectFirst(final boolean selectFirst) {
    this.selectFirst = selectFirst;
  }

  /**
   * @return teh key type - whether keys are defined and how.
   */
  public final int getKeyType() {
    return this.keyType;
  }

  /**
   * Sets the key type.
   *
   * @param keyType the key type - whether keys are defined and how.
   * @see #getKeyType()
   */
  public final void setKeyType(final int keyType) {
    this.keyType = keyType;
  }

  /**
   * @return the ac sql string.
   */
  public final String getAcSql() {
    return this.acSql;
  }

  /**
   * Set the ac sql string.
   *
   * @param acSql the ac sql string.
   * @see #getAcSql()
   */
  final void setAcSql(final String acSql) {
    this.acSql = acSql;
  }

  /**
   * @return true if deletion of records is allowed.
   */
  public final boolean isDeleteAllowed() {
    return this.deleteAllowed;
  }

  /**
   * Sets the deletion of records is allow flag.
   *
   * @param deleteAllowed flag whether deletion of records is allowed.
   * @see #isDeleteAllowed()
   */
  final void setDeleteAllowed(final boolean deleteAllowed) {
    this.deleteAllowed = deleteAllowed;
  }

  /**
   * @return the access table index.
   */
  public final int getAcTableIndex() {
    return this.acTableIndex;
  }

  /**
   * Set the access table index.
   *
   * @param acTableIndex the access table index.
   * @see #getAcTableIndex()
   */
  final void setAcTableIndex(final int acTableIndex) {
    this.acTableIndex = acTableIndex;
  }

  /**
   * @return the agent column.
   */
  public final String getAgentColumn() {
    return this.agentColumn;
  }

  /**
   * Sets the agent column.
   *
   * @param agentColumn the agent column.
   * @see #getAgentColumn()
   */
  public final void setAgentColumn(final String agentColumn) {
    this.agentColumn = agentColumn;
  }

  /**
   * @return the view table flag
   */
  public final boolean isViewTable() {
    return this.viewTable;
  }

  /**
   * Sets whether view is a `view table`.
   *
   * @param viewTable whether view is a `view table`.
   * @see #isViewTable()
   */
  public final void setViewTable(final boolean viewTable) {
    this.viewTable = viewTable;
  }

  /**
   * @return copy description.
   */
  public final String getCopyDesc() {
    return this.copyDesc;
  }

  /**
   * @param copyDesc the copy description.
   */
  final void setCopyDesc(final String copyDesc) {
    this.copyDesc = copyDesc;
  }

  /**
   * @return paste desc.
   */
  public final String getPasteDesc() {
    return this.pasteDesc;
  }

  /**
   * Sets the paste description.
   *
   * @param pasteDesc the paste description.
   * @see #getPasteDesc()
   */
  public final void setPasteDesc(final String pasteDesc) {
    this.pasteDesc = pasteDesc;
  }

  /**
   * Tabbed pane view?
   *
   * @return true if tabbed pane, otherwise false.
   */
  public final boolean isTabbedPane() {
    return this.tabbedPane;
  }

  /**
   * Enables/Disables tabbed pane.
   *
   * @param tabbedPane tabbed pane flag.
   */
  public final void setTabbedPane(final boolean tabbedPane) {
    this.tabbedPane = tabbedPane;
  }

  /**
   * @return detail type.
   */
  public final int getDetailType() {
    return this.detailType;
  }

  /**
   * Sets the detail type.
   *
   * @param detailType the detail type.
   * @see #getDetailType()
   *
   */
  public final void setDetailType(final int detailType) {
    this.detailType = detailType;
  }

  /**
   * @return whether save/restore of table settings are enabled.
   */
  public final boolean isConfigTable() {
    return this.configTable;
  }

  /**
   * Enables/disables save/restore of table settings.
   *
   * @param configTable the flag.
   * @see #isConfigTable()
   */
  public final void setConfigTable(final boolean configTable) {
    this.configTable = configTable;
  }

  /**
   * @return save/restore of user selections is enabled.
   */
  public final boolean isConfigFilter() {
    return this.configFilter;
  }

  /**
   * Sets whether save/restore of user selections is enabled.
   *
   * @param configFilter flag to enable/disable save/restore of user selections.
   *
   */
  final void setConfigFilter(final boolean configFilter) {
    this.configFilter = configFilter;
  }

  /**
   * Returns true if save/restore mask settings, otherwise false.
   *
   * @return true if save/restore mask settings, otherwise false.
   */
  public final boolean isConfigMask() {
    return this.configMask;
  }

  /**
   * Sets flag to save/restore mask settings.
   *
   * @param configMask flag to set.
   */
  public final void setConfigMask(final boolean configMask) {
    this.configMask = configMask;
  }

  /**
   * @return use configured selections.
   */
  public final boolean isConfigSelect() {
    return this.configSelect;
  }

  /**
   * Sets flag whether to use configured default selections.
   *
   * @param configSelect flag whether to use configured default selections.
   */
  final void setConfigSelect(final boolean configSelect) {
    this.configSelect = configSelect;
  }

  /**
   * @return true if select button should be displayed for the view, otherwise false.
   */
  public final boolean isSelectButton() {
    return this.selectButton;
  }

  /**
   * Set the flag whether to display the select button
   *
   * @param selectButton the flag.
   */
  public final void setSelectButton(final boolean selectButton) {
    this.selectButton = selectButton;
  }

  /**
   * @return export button is enabled/disabled.
   */
  public final boolean isExportButton() {
    return this.exportButton;
  }

  /**
   * Sets the export button visibility flag for the view.
   *
   * @param exportButton flag to enable/disable export functionality.
   * @see #isExportButton()
   */
  final void setExportButton(final boolean exportButton) {
    this.exportButton = exportButton;
  }

  /**
   * @return true of save layout is enabled.
   */
  public final boolean isSaveLayout() {
    return this.saveLayout;
  }

  /**
   * Enable/Disable save layout.
   * @param saveLayout the save layout flag.
   */
  public final void setSaveLayout(final boolean saveLayout) {
    this.saveLayout = saveLayout;
  }

  /**
   * @return sort button is enabled/disabled.
   */
  public final boolean isSortButton() {
    return this.sortButton;
  }

  /**
   * @param isSortButton flag to enable/disable the sort button.
   * @see #isSortButton()
   */
  public final void setSortButton(final boolean isSortButton) {
    this.sortButton = isSortButton;
  }

  /**
   * @return up down info.
   */
  public final boolean isUpDown() {
    return this.upDown;
  }

  /**
   * Sets flag whether up and down buttons should be displayed for the view.
   *
   * @param upDown the flag.
   */
  final void setUpDown(final boolean upDown) {
    this.upDown = upDown;
  }

  /**
   * @return view expand-reduce info.
   */
  public final boolean isExpandReduce() {
    return this.expandReduce;
  }

  /**
   * Sets flag whether expand and reduce buttons should be displayed for the view.
   *
   * @param expandReduce the flag.
   */
  final void setExpandReduce(final boolean expandReduce) {
    this.expandReduce = expandReduce;
  }

  /**
   * @return insert button is enabled/disabled.
   */
  public final boolean isInsertButton() {
    return this.insertButton;
  }

  /**
   * Sets the visibilty of the insert button.
   *
   * @param insertButton the boolean flag.
   * @see #isInsertButton()
   */
  public final void setInsertButton(final boolean insertButton) {
    this.insertButton = insertButton;
  }

  /**
   * @return insert copy.
   */
  public final boolean isInsertCopy() {
    return this.insertCopy;
  }

  /**
   * somehow like insert button status
   * @param insertCopy the element copy
   */
  final void setInsertCopy(final boolean insertCopy) {
    this.insertCopy = insertCopy;
  }

  /**
   * @return the delete button status.
   */
  public final boolean isDeleteButton() {
    return this.deleteButton;
  }

  /**
   * Enables the delete button within panels for the current view.
   *
   * @param deleteButton the enable/disable flag.
   * @see #isDeleteButton()
   */
  public final void setDeleteButton(final boolean deleteButton) {
    this.deleteButton = deleteButton;
  }

  /**
   * @return the refreshButton flag.
   */
  public final boolean isRefreshButton() {
    return this.refreshButton;
  }

  /**
   * Sets the visibility of the refresh button.
   *
   * @param refreshButton the refresh button flag.
   *
   */
  public final void setRefreshButton(final boolean refreshButton) {
    this.refreshButton = refreshButton;
  }

  /**
   * @return the copy functionality is enabled.
   */
  public final boolean isCopyButton() {
    return this.copyButton;
  }

  /**
   * Set the state of the copy button visibility for the view.
   *
   * @param copyButton the copy button visibility.
   * @see #isCopyButton()
   */
  final void setCopyButton(final boolean copyButton) {
    this.copyButton = copyButton;
  }

  /**
   * @return paste button is enabled/disabled.
   */
  public final boolean isPasteButton() {
    return this.pasteButton;
  }

  /**
   * Enables the functionality of the paste button for the view.
   *
   * @param pasteButton
   * @see #isPasteButton()
   */
  final void setPasteButton(final boolean pasteButton) {
    this.pasteButton = pasteButton;
  }

  /**
   * @return the save button is enabled/disabled.
   */
  public final boolean isSaveButton() {
    return this.saveButton;
  }

  /**
   * Enables/Disables the visibility of the save button for the view.
   *
   * @param saveButton the enable/disable flag.
   * @see #isSaveButton()
   */
  public final void setSaveButton(final boolean saveButton) {
    this.saveButton = saveButton;
  }

  /**
   * @return he save action is enabled.
   */
  public final boolean isSaveAction() {
    return this.saveAction;
  }

  /**
   * Sets the enable/disable save action flag for the view.
   *
   * @param saveAction the enable/disable save action flag.
   * @see #isSaveAction()
   */
  final void setSaveAction(final boolean saveAction) {
    this.saveAction = saveAction;
  }

  /**
   * @return the whether a cross table exists.
   */
  public final boolean isCrossTable() {
    return this.crossTable;
  }

  /**
   * Sets whether a cross table exists.
   *
   * @param crossTable whether a cross table exists.
   */
  public final void setCrossTable(final boolean crossTable) {
    this.crossTable = crossTable;
  }

  /**
   * @return true if view is optimized for update, otherwise false.
   */
  public final boolean isOptimal() {
    return this.optimal;
  }

  /**
   * Sets the optimal flag.
   *
   * @param optimal optimal flag.
   */
  public final void setOptimal(final boolean optimal) {
    this.optimal = optimal;
  }

  /**
   * @return the view validator class.
   */
  public final String getValidator() {
    return this.validator;
  }

  /**
   * @param validator the validator.
   * @see #getValidator()
   *
   */
  public final void setValidator(final String validator) {
    this.validator = validator;
  }

  /**
   * @return the view keys definition.
   */
  public final String getViewKeys() {
    return this.viewKeys;
  }

  /**
   * Sets the view keys definition.
   *
   * @param viewKeys the view keys.
   * @see #getViewKeys()
   */
  public final void setViewKeys(final String viewKeys) {
    this.viewKeys = viewKeys;
  }

  /**
   * @return special view updater
   */
  public final String getUpdater() {
    return this.updater;
  }

  /**
   * Set the view updater class.
   *
   * @param updater the view updater class.
   * @see #getUpdater()
   */
  public final void setUpdater(final String updater) {
    this.updater = updater;
  }

  /**
   * @return the std buttons flags.
   */
   public final boolean isStdButtons() {
    return this.stdButtons;
  }

  /**
   * @param stdButtons the std buttons flag.
   */
  public final void setStdButtons(final boolean stdButtons) {
    this.stdButtons = stdButtons;
  }

  /**
   * @return the import action.
   */
  public final String getImportAction() {
    return this.importAction;
  }

  /**
   * Sets the import action.
   *
   * @param importAction the import action string.
   * @see #getImportAction()
   */
  public final void setImportAction(final String importAction) {
    this.importAction = importAction;
  }

  /**
   * @return the insert statements.
   */
  public final String getInsertStatements() {
    return this.insertStatements;
  }

  /**
   * Sets the insert statemtns.
   *
   * @param insertStatements the insert statements.
   * @see #getInsertStatements()
   */
  final void setInsertStatements(final String insertStatements) {
    this.insertStatements = insertStatements;
  }

  /**
   * @return the update statements.
   */
  public final String getUpdateStatements() {
    return this.updateStatements;
  }

  /**
   * Sets the update statemtns.
   *
   * @param updateStatements the update statements.
   * @see #getUpdateStatements()
   */
  final void setUpdateStatements(final String updateStatements) {
    this.updateStatements = updateStatements;
  }

  /**
   * @return the delete statements.
   */
  public final String getDeleteStatements() {
    return this.deleteStatements;
  }

  /**
   * Sets the delete statemtns.
   *
   * @param deleteStatements the delete statements.
   * @see #getDeleteStatements()
   */
  final void setDeleteStatements(final String deleteStatements) {
    this.deleteStatements = deleteStatements;
  }

  /**
   * @return the max limit of queried rows.
   */
  public final int getSelectMax() {
    return this.selectMax;
  }

  /**
   * Sets the max limit of queried rows.
   *
   * @param selectMax the max limit of queries rows.
   * @see #getSelectMax()
   */
  public final void setSelectMax(final int selectMax) {
    this.selectMax = selectMax;
  }

  /**
   * @return the select interval.
   */
  public final int getSelectInterval() {
    return this.selectInterval;
  }

  /**
   * Sets the select interval.
   *
   * @param selectInterval the rows select interval.
   * @see #getSelectInterval()
   */
  public final void setSelectInterval(final int selectInterval) {
    this.selectInterval = selectInterval;
  }

  /**
   * @return the creator of the view.
   */
  public final String getCreator() {
    return this.creator;
  }

  /**
   * Sets the creator.
   *
   * @param creator the view creator.
   * @see #getCreator()
   */
  public final void setCreator(final String creator) {
    this.creator = creator;
  }

  /**
   * @return the new cascade flag.
   */
  public final boolean isNewCascade() {
    return this.newCascade;
  }

  /**
   * Enables/Disables cascading for upcoming newly detail views to open.
   *
   * @param newCascade the new cascade flag.
   */
  final void setNewCascade(final boolean newCascade) {
    this.newCascade = newCascade;
  }

  /**
   * @return the wrap export flag.
   */
  public final boolean isWrapExport() {
    return this.wrapExport;
  }

  /**
   * Set the wrap export flag.
   *
   * @param wrapExport wrap export flag.
   */
  final void setWrapExport(final boolean wrapExport) {
    this.wrapExport = wrapExport;
  }

  /**
   * @return the view expert level.
   */
  public final int getMExpertLevel() {
    return this.mExpertLevel;
  }

  /**
   * Sets the view expert level.
   *
   * @param mExpertLevel the expert level to set for the view.
   */
  final void setMExpertLevel(final int mExpertLevel) {
    this.mExpertLevel = mExpertLevel;
  }

  /**
   * @return the properties bitmask.
   */
  final int getProperties() {
    return this.properties;
  }

  /**
   * Set the properties bitmask.
   *
   * @param properties the properties bitmask.
   */
  public final void setProperties(final int properties) {
    this.properties = properties;
  }

  /**
   * Get configuration properties of this view.
   *
   * @return configuration properties
   */
  public final Optional<ViewConfiguration> getViewConfiguration() {
    return ConfigTypeViewConfiguration.initFrom(this.configuration);
  }

  /**
   * Get the header specification, XCNF_VIEW_L in view Text
   * @return header specification
   */
  public final String getHeaderSpec() {
    return this.headerSpec;
  }

  /**
   * @param headerSpec the header specification.
   */
  public final void setHeaderSpec(final String headerSpec) {
    this.headerSpec = headerSpec;
  }

  /**
   * @return true if the user can view the view, otherwise false.
   */
  public final boolean isViewable() {
    return this.viewable;
  }

  /**
   * Sets the viewable flag.
   *
   * @param viewable viewable flag.
   */
  public final void setViewable(final boolean viewable) {
    this.viewable = viewable;
  }

  /**
   * Is the view editable?
   *
   * @return true if view is editable, otherwise false.
   */
  public final boolean isEditable() { return this.editable; }

  /**
   * Sets edibility for the view.
   *
   * @param editable the edit flag.
   */
  public final void setEditable(final boolean editable) { this.editable = editable; }

  /**
   * Does the user have the admin rights?
   *
   * @return true if user has admin rights, otherwise false.
   */
  public final boolean hasAdminRight() { return this.adminRight; }

  /**
   * Sets admin rights for this view.
   *
   * @param adminRight admin flag.
   */
  public final void setAdminRight(final boolean adminRight) {
    this.adminRight = adminRight;
  }

  /**
   * Does the user have privileged rights for this view?
   *
   * @return true of user has privileges for this view, otherwise false.
   */
  public final boolean hasPrivilegedRight() { return this.privilegedRight; }

  /**
   * Sets privileged access rights for this view.
   *
   * @param privilegedRight flag to enable privileged rights.
   */
  public final void setPrivilegedRight(final boolean privilegedRight) {
    this.privilegedRight = privilegedRight;
  }

  /**
   * Does the user has rights to insert on this view?
   *
   * @return true if user has insert rights, otherwise false.
   */
  public final boolean hasInsertRight() {
    return this.insertRight;
  }

  /**
   * Sets the insert rights for this view.
   *
   * @param insertRight insert flag.
   */
  public final void setInsertRight(final boolean insertRight) {
    this.insertRight = insertRight;
  }

  /**
   * Has the user select rights within this view?
   *
   * @return true if user has select rights, otherwise false.
   */
  public final boolean hasSelectRight() {
    return this.selectRight;
  }

  /**
   * Sets the select rights for this view.
   *
   * @param selectRight select flag.
   */
  public final void setSelectRight(final boolean selectRight) {
    this.selectRight = selectRight;
  }

  /**
   * Has the user update rights witin this view?
   *
   * @return true if user has rights to update, otherwise false.
   */
  public final boolean hasUpdateRight() {
    return this.updateRight;
  }

  /**
   * Sets the update rights for the view.
   *
   * @param updateRight update flag.
   */
  public final void setUpdateRight(final boolean updateRight) {
    this.updateRight = updateRight;
  }

  /**
   * Has the user delete rights within this view?
   *
   * @return true if user has delete rights, otherwise false.
   */
  public final boolean hasDeleteRight() {
    return this.deleteRight;
  }

  /**
   * Sets the delete rights for the view.
   *
   * @param deleteRight delete flag.
   */
  public final void setDeleteRight(final boolean deleteRight) {
    this.deleteRight = deleteRight;
  }

  /**
   * Has the user import rights within this view?
   *
   * @return true if user import rights, otherwise false.
   */
  public final boolean hasImportRight() {
    return this.importRight;
  }

  /**
   * Sets the import rights for the view.
   *
   * @param importRight import flag.
   */
  public final void setImportRight(final boolean importRight) {
    this.importRight = importRight;
  }

  /**
   * Has the user export rights within this view?
   *
   * @return true if user export rights, otherwise false.
   */
  public final boolean hasExportRight() {
    return this.exportRight;
  }

  /**
   * Sets the export rights for the view.
   *
   * @param exportRight export rights.
   */
  public final void setExportRight(final boolean exportRight) {
    this.exportRight = exportRight;
  }

  /**
   * Has the user the rights to configure tables?
   *
   * @return true if user has table configuration rights, otherwise false.
   */
  public final boolean hasCTableRight() {
    return this.cTableRight;
  }

  /**
   * Sets table configuration rights for this view.
   *
   * @param cTableRight table configuration rights flag.
   */
  public final void setCTableRight(final boolean cTableRight) {
    this.cTableRight = cTableRight;
  }

  /**
   * Has the user the rights to configure masks?
   *
   * @return true user has rights for mask configuration, otherwise false.
   */
  public final boolean hasCMaskRight() {
    return this.cMaskRight;
  }

  /**
   * Sets the mask configuration rights for this view.
   *
   * @param cMaskRight mask rights flag.
   */
  public final void setCMaskRight(final boolean cMaskRight) {
    this.cMaskRight = cMaskRight;
  }

  /**
   * Has the user the rights to ignore `view protection`.
   *
   * @return true if user has rights to ignore access protection, otherwise false.
   */
  public final boolean hasIgnoreAcRight() {
    return this.ignoreAcRight;
  }

  /**
   * Sets the access ignore rights for this view.
   *
   * @param ignoreAcRight ignore access rights flag.
   */
  public final void setIgnoreAcRight(final boolean ignoreAcRight) {
    this.ignoreAcRight = ignoreAcRight;
  }

  /**
   * Has the user the rights to configure user filters?
   *
   * @return true if user has rights to configure filter, otherwise false.
   */
  public final boolean hasCFilterRight() {
    return this.cFilterRight;
  }

  /**
   * Sets the user filter configuration rights for this view.
   *
   * @param cFilterRight filter configration rights.
   */
  public final void setCFilterRight(final boolean cFilterRight) {
    this.cFilterRight = cFilterRight;
  }

  /**
   * Has the user the rights to configure view layout?
   *
   * @return true if user has rights to configure view layout, otherwise false.
   */
  public final boolean hasLayoutRight() {
    return this.layoutRight;
  }

  /**
   * Sets the view layout rights.
   *
   * @param layoutRights view layout configuration rights flag.
   */
  public final void setLayoutRight(final boolean layoutRights) {
    this.layoutRight = layoutRights;
  }

  /**
   * @return a default user where clause.
   */
  public final String getUsrWhere() {
    return this.usrWhere;
  }

  /**
   * Sets the default user where clause.
   *
   * @param usrWhere the default user where clause.
   * @see #getUsrWhere()
   */
  public final void setUsrWhere(final String usrWhere) {
    this.usrWhere = usrWhere;
  }

  /**
   * @return the user order.
   */
  public final String getUsrOrder() {
    return this.usrOrder;
  }

  /**
   * Sets the usr order.
   *
   * @param usrOrder the usr order.
   * @see #getUsrOrder()
   */
  final void setUsrOrder(final String usrOrder) {
    this.usrOrder = usrOrder;
  }

  /**
   * @return true if split is horizontal, otherwise false.
   */
  public final boolean isHorizontalSplit() {
    return this.horizontalSplit;
  }

  /**
   * Enables/Disables horizontal split for the view.
   *
   * @param horizontalSplit flag to set horizontal split.
   */
  final void setHorizontalSplit(final boolean horizontalSplit) {
    this.horizontalSplit = horizontalSplit;
  }

  /**
   * @return x width.
   */
  public final int getXWidth() { return this.xWidth; }

  /**
   * Sets the X width of the frame
   * @param zXWidth X width of frame
   */
  public final void setXWidth(final int zXWidth) {
    this.xWidth = zXWidth;
  }

  /**
   * @return the upper part height.
   */
  public final int getYTop() {
    return this.yTop;
  }

  /**
   * Sets the upper part height.
   *
   * @param yTop for height of the upper part.
   */
  public final void setYTop(final int yTop) {
    this.yTop = yTop;
  }

  /**
   * @return the lower part height.
   */
  public final int getYBottom() {
    return this.yBottom;
  }

  /**
   * Sets the lower part height.
   *
   * @param yBottom the lower part height.
   */
  public final void setYBottom(final int yBottom) {
    this.yBottom = yBottom;
  }

  /**
   * Get absolute x position of the frame
   * @return x position.
   */
  public final int getXPos() {
    return this.xPos;
  }

  /**
   * Sets the anchored x position.
   *
   * @param xPos the position
   */
  public final void setXPos(final int xPos) {
    this.xPos = xPos;
  }

  /**
   * Set the absolute y position of the frame.
   *
   * @param yPos the y position
   */
  public final void setYPos(final int yPos) {
    this.yPos = yPos;
  }

  /**
   * Get the absolute y position of the frame
   * @return y position
   */
  public final int getYPos() {
    return this.yPos;
  }

  /**
   * Get a column layout pattern if set. Each column entry should be delimited by section sign §
   *
   * @return the column layout pattern
   * @see #setColumnLayout(String)
   */
  public final String getColumnLayout() {
    return this.columnLayout;
  }

  /**
   * Sets the column layout. Each column description has to be delimited by section sign §
   *
   * @param columnLayout the column layout description
   * @see #getColumnLayout()
   */
  public final void setColumnLayout(final String columnLayout) {
    this.columnLayout = columnLayout;
  }

  /**
   * Get an export layout.
   *
   * @return the export layout
   */
  public final String getExportLayout() {
    return this.exportLayout;
  }

  /**
   * Sets an export layout.
   *
   * @param exportLayout the export layout
   */
  public final void setExportLayout(final String exportLayout) {
    this.exportLayout = exportLayout;
  }

  /**
   * Get table sort settings if set.
   *
   * @return layout information for column sorting
   * @see #setSortLayout(String)
   */
  public final String getSortLayout() {
    return this.sortLayout;
  }

  /**
   * Sets table sort settings.
   *
   * @param sortLayout layout information for column sorting
   * @see #getSortLayout()
   */
  public final void setSortLayout(final String sortLayout) {
    this.sortLayout = sortLayout;
  }

  /**
   * Get table filter settings if some exists.
   *
   * @return layout information for table filters
   * @see #setFilterLayout(String)
   */
  public final String getFilterLayout() {
    return this.filterLayout;
  }

  /**
   * Sets table filter settings.
   *
   * @param filterLayout the layout information for the table filters
   * @see #getFilterLayout()
   */
  public final void setFilterLayout(final String filterLayout) {
    this.filterLayout = filterLayout;
  }

  /**
   * @return true if the view is scrollable otherwise false
   */
  public final boolean isScrollable() {
    return this.scrollable;
  }

  /**
   * Sets the scrollable flag.
   *
   * @param scrollable scrollable flag.
   * @see #isScrollable()
   */
  public final void setScrollable(final boolean scrollable) {
    this.scrollable = scrollable;
  }

  /**
   * @return the buttons bitmask.
   */
  public final int getButtons() {
    return this.buttons;
  }

  /**
   * Sets the buttons bitmask.
   *
   * @param buttons the buttons bitmask.
   * @see #getButtons()
   */
  public final void setButtons(final int buttons) {
    this.buttons = buttons;
  }

  /**
   * @return expert level.
   */
  public final int getExpertLevel() {
    return this.expertLevel;
  }

  /**
   * Sets the view expert level.
   *
   * @param expertLevel the expert level to set for the view.
   */
  public final void setExpertLevel(final int expertLevel) {
    this.expertLevel = expertLevel;
  }

  /**
   * @return the layout profile number.
   */
  public final int getLayoutProfileNr() {
    return this.layoutProfileNr;
  }

  /**
   * Sets the layout profile number.
   *
   * @param layoutProfileNr the layout profile number
   * @see #getLayoutProfileNr()
   */
  final void setLayoutProfileNr(final int layoutProfileNr) {
    this.layoutProfileNr = layoutProfileNr;
  }

  /**
   * Determine the select mask for a view
   *
   * @param ctx      the view context.
   * @return the bitmask.
   */
  public final int getSelectMask(final ViewContext ctx) {
    final int expertLevel = getApplicableExpertLevel(ctx);

    if (expertLevel == ExpertLevel.Level.SIMPLE.getBitMask()) {
      return 4;
    }
    if (expertLevel == ExpertLevel.Level.STANDARD.getBitMask()) {
      return 16;
    }
    if (expertLevel == ExpertLevel.Level.EXPERT.getBitMask()) {
      return 64;
    }

    return 0;
  }

  /**
   * Determine the mask mask for a view.
   *
   * @param ctx      the view context
   * @return the bitmask.
   */
  public final int getMaskMask(final ViewContext ctx) {
    final int expertLevel = getApplicableExpertLevel(ctx);

    if (expertLevel == ExpertLevel.Level.SIMPLE.getBitMask()) {
      return 8;
    }
    if (expertLevel == ExpertLevel.Level.STANDARD.getBitMask()) {
      return 32;
    }
    if (expertLevel == ExpertLevel.Level.EXPERT.getBitMask()) {
      return 128;
    }

    return 0;
  }

  /**
   * Determine the link mask for a view.
   *
   * @param ctx      the view context
   * @return the bitmask.
   */
  public final int getLinkMask(final ViewContext ctx) {
    final int expertLevel = getApplicableExpertLevel(ctx);

    if (expertLevel == ExpertLevel.Level.SIMPLE.getBitMask()) {
      return 256;
    }
    if (expertLevel == ExpertLevel.Level.STANDARD.getBitMask()) {
      return 512;
    }
    if (expertLevel == ExpertLevel.Level.EXPERT.getBitMask()) {
      return 1024;
    }

    return 0;
  }

  /*****************************************/
  /**
   * Determines the expert level to apply: the layout level (or the context level for DEFAULT), falling back to
   * STANDARD, EXPERT or SIMPLE if the view does not support it.
   *
   * @return the applicable expert level bitmask
   */

  private int getApplicableExpertLevel(final ViewContext ctx) {
    int expertLevel = getExpertLevel();
    if (expertLevel == ExpertLevel.Level.DEFAULT.getBitMask()) {
      expertLevel = ViewContexts.getExpertLevelFor(ctx);
    }
    if ((expertLevel & getMExpertLevel()) == 0) {
      expertLevel = ExpertLevel.Level.STANDARD.getBitMask();
      if ((expertLevel & getMExpertLevel()) == 0) {
        if ((getMExpertLevel() & ExpertLevel.Level.EXPERT.getBitMask()) != 0) {
          expertLevel = ExpertLevel.Level.EXPERT.getBitMask();
        } else if ((getMExpertLevel() & ExpertLevel.Level.SIMPLE.getBitMask()) != 0) {
          expertLevel = ExpertLevel.Level.SIMPLE.getBitMask();
        }
      }
    }
    return expertLevel;
  }

  public final boolean isMustWarn() {
    return (getSelectMax() > 0) || (getSelectInterval() > 0);
  }

  /**
   * Get the view annotations.
   *
   * @return view annotations
   */
  public List<Annotation> getAnnotations() {
    return annotationsSupplier.get();
  }

  /**
   * Tells whether the view layout is the default layout profile.
   *
   * @return true for default.
   */
  public boolean isDefaultViewLayout() {
    return Configuration.DEFAULT_LAYOUT_PROFILE_NR.intValue() == getLayoutProfileNr();
  }

  /**
   * Deletes the view layout from database.
   *
   * @param ctx        view context
   * @param viewDesc   the view description
   * @throws SQLException on SQL error
   */
  public static void deleteViewLayout(final ViewContext ctx, final ViewDesc viewDesc) throws SQLException {
    ViewLayout.deleteViewLayout(ctx, viewDesc);
  }

  /**
   * Load Layout from XCNF_VIEW_LAYOUT.
   *
   * @param ctx           the view context
   * @param viewDesc      the view description to fill
   * @param viewName      name of the desired view configuration
   * @param layoutProfile the layout profile
   * @param profileOnly   whether only the given profile is loaded
   */
  public static void loadViewLayout(final ViewContext ctx, final ViewDesc viewDesc,
      final String viewName, final String layoutProfile, final boolean profileOnly) {
    ViewLayout.loadViewLayout(ctx, viewDesc, viewName, layoutProfile, profileOnly);
  }

  /**
   * Loads view layout and model configuration
   *
   * @param zViewConnector view context
   * @param zViewName      name of the selected view
   */
  public void load(final ViewContext zViewConnector, final String zViewName) {
    setViewName(zViewName);
    ViewDescHelper.load(zViewConnector, this);
    if (logger.isWarnEnabled() && !isSortButton() && getSortLayout() != null) {
      logger.warn("Encountered layout specific sort configuration although sort button is disabled for view '{}'.",
          zViewName);
    }
  }

  /**
   * Loads the query of a view from XCNF_VIEW.
   *
   * @param ctx       the view context
   * @param viewName  the view name
   * @return the query, or null if the view does not exist or has no query
   */
  public static String loadQuery(final ViewContext ctx, final String viewName) {
    final String sql = "select VQ1,VQ2,VQ3,VQ4,VQ5 from XCNF_VIEW where VIEW_NAME=?";
    final JdbcTemplate jdbcTemplate = new JdbcTemplate(ctx.getDataSource());
    return jdbcTemplate.query(sql, parts -> parts.next() ? makeQuery(
                                      parts.getString(1),
                                      parts.getString(2),
                                      parts.getString(3),
                                      parts.getString(4),
                                      parts.getString(5)
                          ) : null,
        viewName
    );
  }

  /**
   * Makes a query from VQ parts
   *
   * @param vq1 the last part of the query
   * @param vq2 the first part of the query
   * @param vq3 the second part of the query
   * @param vq4 the third part of the query
   * @param vq5 the fourth part of the query
   * @return the whole query string
   */
  public static String makeQuery(final String vq1, final String vq2, final String vq3, final String vq4,
      final String vq5) {
    final String[] viewQueryParts = {vq2, vq3, vq4, vq5, vq1};
    return Strings.emptyToNull(Joiner.on("").useForNull("").join(viewQueryParts).trim());
  }

  /*****************************************/
  /*****************************************/
  /** XCNF_VIEW query.  Returns the next column index to work on. */
  int loadType(final int col, final ResultSet data) throws SQLException {
    int c = col;
    this.relevant = data.getInt(c++);
    setViewTitle(data.getString(c++));
    if (getViewTitle() == null) {
      setViewTitle(getViewName()); // Use primary view name field instead
    }
    setShortTitle(data.getString(c++));
    if (getShortTitle() == null) {
      setShortTitle(getViewTitle());
    }
    final String vq2 = data.getString(c++);
    final String vq3 = data.getString(c++);
    final String vq4 = data.getString(c++);
    final String vq5 = data.getString(c++);
    final String vq1 = data.getString(c++);
    setQuery(makeQuery(vq1, vq2, vq3, vq4, vq5));
    setContainsWhere(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setViewOrder(data.getString(c++));
    if (getPanelType() == null) {
      setPanelType(data.getString(c++));
      setPanelParams(data.getString(c++));
    } else {
      c += 2;
    }
    if (getModelType() == null) {
      setModelType(data.getString(c++));
      setModelParams(data.getString(c++));
    } else {
      c += 2;
    }
    if (getSelPanelType() == null) {
      setSelPanelType(data.getString(c++));
      setSelPanelParams(data.getString(c++));
    } else {
      c += 2;
    }
    if (getCmdPanelType() == null) {
      setCmdPanelType(data.getString(c++));
      setCmdPanelParams(data.getString(c++));
    } else {
      c += 2;
    }
    setSortColumn(data.getString(c++));
    setDupColumns(data.getString(c++));
    setSelectFirst(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setKeyType(JdbcUtils.getInt(data, -1, c++));
    setAcSql(data.getString(c++));
    setDeleteAllowed(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setAcTableIndex(JdbcUtils.getInt(data, -1, c++));
    setAgentColumn(data.getString(c++));
    setViewTable(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setCopyDesc(Objects.requireNonNullElse(data.getString(c++), getViewName()));
    setPasteDesc(Objects.requireNonNullElseGet(data.getString(c++), () -> getViewName() + " [ $all $except ]"));
    setTabbedPane(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setDetailType(JdbcUtils.getInt(data, 1, c++));
    setConfigTable(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setConfigFilter(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setConfigMask(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setConfigSelect(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setSelectButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setExportButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setSaveLayout(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setSortButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setUpDown(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setExpandReduce(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setInsertButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setInsertCopy(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setDeleteButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setRefreshButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setCopyButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setPasteButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setSaveButton(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setSaveAction(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setCrossTable(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setOptimal(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setValidator(data.getString(c++));
    setViewKeys(data.getString(c++));
    setUpdater(data.getString(c++));
    setStdButtons(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setImportAction(data.getString(c++));
    setInsertStatements(data.getString(c++));
    setUpdateStatements(data.getString(c++));
    setDeleteStatements(data.getString(c++));
    setSelectMax(JdbcUtils.getInt(data, -1, c++));
    setSelectInterval(JdbcUtils.getInt(data, 0, c++));
    setCreator(data.getString(c++));
    setNewCascade(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setWrapExport(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setMExpertLevel(JdbcUtils.getInt(data, 4, c++));
    setProperties(JdbcUtils.getInt(data, 0, c++));
    this.configuration = data.getString(c++);
    return c;
  }

  /*****************************************/
  /**
   * Parse capabilities.
   *
   * @param col  column to read from
   * @param data result set to read from
   * @return the next column to read from
   */
  int loadCap(int col, final ResultSet data) throws SQLException {
    int c = col;

    setViewable(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setEditable(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setAdminRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setPrivilegedRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setInsertRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setSelectRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setUpdateRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setDeleteRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setImportRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setExportRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setCTableRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setCMaskRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setIgnoreAcRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setCFilterRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));
    setLayoutRight(SqlTools.getXcnfEncodedBooleanFrom(data, c++));

    setUsrWhere(data.getString(c++));
    return c;
  }

  /**
   * Sets layout information for the Instance of Viewdesc
   *
   * @param zColumn      columnindex of the SQL query
   * @param data         ResultSet of many various values
   * @return             the column
   * @throws SQLException
   */
  int loadLayout(int zColumn, final ResultSet data) throws SQLException {
    int col = zColumn;
    setUsrOrder(data.getString(col++));
    setHorizontalSplit(SqlTools.getXcnfEncodedBooleanFrom(data, col++));
    setXWidth(JdbcUtils.getInt(data, 500, col++));
    setYTop(JdbcUtils.getInt(data, 200, col++));
    setYBottom(JdbcUtils.getInt(data, 200, col++));
    setXPos(JdbcUtils.getInt(data, 40, col++));
    setYPos(JdbcUtils.getInt(data, 40, col++));
    setColumnLayout(data.getString(col++));
    setExportLayout(data.getString(col++));
    setSortLayout(data.getString(col++));
    setFilterLayout(data.getString(col++));
    setScrollable(SqlTools.getXcnfEncodedBooleanFrom(data, col++));
    setButtons(JdbcUtils.getInt(data, 0, col++));
    setExpertLevel(JdbcUtils.getInt(data, 4, col++));
    setLayoutProfileNr(JdbcUtils.getInt(data, -1, col++));
    return col;
  }

  /*****************************************/

  /**
   * Save the actual view layout set with layout Manager.
   *
   * @param ctx the view context.
   * @param isInner true to skip saving the buttons.
   */
  @Deprecated(forRemoval = true, since = "11.2")
  public void save(final ViewContext ctx, final boolean isInner) {
    save(ctx, ViewContexts.getUserLayoutProfileFor(ctx), isInner);
  }

  /**
   * Save the actual view layout set with layout Manager.
   *
   * @param ctx the view context.
   */
  public void save(final ViewContext ctx) {
    save(ctx, false);
  }

  /**
   * Save the actual view layout for the given layout profile.
   *
   * @param ctx            the view context.
   * @param context        the layout profile nr.
   */
  public void save(final ViewContext ctx, final String context) {
    save(ctx, context, false);
  }

  /**
   * Save the actual view layout for the given layout profile.
   *
   * @param ctx            the view context.
   * @param layoutProfileNr the layout profile nr.
   * @param isInner        true to skip saving the buttons.
   */
  private void save(final ViewContext ctx, final String layoutProfileNr, final boolean isInner) {
    final StringBuilder sb = new StringBuilder("update xcnf_view_layout set ");
    this.firstLayoutValue = true;
    saveString(sb, "USR_ORDER", getUsrOrder());
    saveBoolean(sb, "HORIZONTAL_SPLIT", isHorizontalSplit());
    saveInt(sb, "X_WIDTH", getXWidth());
    saveInt(sb, "Y_TOP", getYTop());
    saveInt(sb, "Y_BOTTOM", getYBottom());
    saveInt(sb, "X_POS", getXPos());
    saveInt(sb, "Y_POS", getYPos());
    saveString(sb, "COLUMN_LAYOUT", getColumnLayout());
    saveString(sb, "SORT_LAYOUT", getSortLayout());
    saveString(sb, "FILTER_LAYOUT", getFilterLayout());
    saveBoolean(sb, "SCROLLABLE", isScrollable());
    // Buttons are only saved for non-inner views
    if (!isInner) {
      saveInt(sb, "BUTTONS", getButtons());
    }
    saveInt(sb, "EXPERT_LEVEL", this.expertLevel);
    sb.append(" where view_name='").append(getViewName())
        .append("' and profile_nr=")
        .append(layoutProfileNr)
        .append(" and context='")
        .append(this.layoutContext)
        .append('\'');
    super.saveLayoutTransactional(ctx, getViewName(), sb.toString());
    // the layout shown is now the one of this profile
    setLayoutProfileNr(Integer.parseInt(layoutProfileNr));
  }

  /**
   * Save export layout for the actual view
   *
   * @param ctx the view context.
   * @param layoutString layout to append to the export layout, may be null.
   */
  public void saveExport(final ViewContext ctx, final String layoutString) {
    final StringBuilder sb = new StringBuilder("update xcnf_view_layout set ");
    this.firstLayoutValue = true;
    if (layoutString != null) {
      setExportLayout(Objects.requireNonNullElse(getExportLayout(), "") + layoutString);
    }
    saveString(sb, "EXPORT_LAYOUT", getExportLayout());
    sb.append(" where view_name='")
        .append(getViewName())
        .append("' and profile_nr=")
        .append(ViewContexts.getUserLayoutProfileFor(ctx))
        .append(" and  context='")
        .append(this.layoutContext)
        .append('\'');
    super.saveLayoutTransactional(ctx, getViewName(), sb.toString());
  }

  /**
   * Clones ViewDesc without link descriptions.
   *
   * @param viewContext view context
   * @return cloned view description
   * @throws CloneNotSupportedException if clone not supported
   */
  public ViewDesc makeClone(final ViewContext viewContext) throws CloneNotSupportedException {
    return makeClone(viewContext, null);
  }

  /**
   * Clones ViewDesc without link descriptions.
   *
   * @param viewContext view context
   * @param modifier optional modifier applied to the clone, may be null
   * @return cloned view description
   * @throws CloneNotSupportedException if clone not supported
   */
  public ViewDesc makeClone(final ViewContext viewContext, final ViewDescModifier modifier)
      throws CloneNotSupportedException {
    final ViewDesc viewDescClone = (ViewDesc) clone();
    viewDescClone.ld = null; // reset for clone, it will be read on demand
    if (modifier != null) {
      modifier.modifyViewDesc(viewContext, viewDescClone);
    }
    viewDescClone.cd = ColumnDescs.getClones(this.cd, viewDescClone);
    return viewDescClone;
  }

  public void internalSaveLayout() {
    this.usrOrderSave = getUsrOrder();
    this.horizontalSplitSave = isHorizontalSplit();
    this.yTopSave = getYTop();
    this.yBottomSave = getYBottom();
    this.columnLayoutSave = getColumnLayout();
    this.sortLayoutSave = getSortLayout();
    this.filterLayoutSave = getFilterLayout();
    this.scrollableSave = isScrollable();
    this.buttonsSave = getButtons();
  }

  public boolean isInternalLayoutModified() {
    if (!hasLayoutRight()) {
      return false;
    }
    if (!Objects.equals(getUsrOrder(), this.usrOrderSave)) {
      return true;
    }
    if (isHorizontalSplit() != this.horizontalSplitSave) {
      return true;
    }
    final JDesktopPane desktop = XcnfInternalFrame.getDesktop();
    if (desktop != null) {
      final JInternalFrame selectedFrame = desktop.getSelectedFrame();
      if (selectedFrame != null && !selectedFrame.isMaximum() && getYTop() != this.yTopSave) {
        return true;
      }
    }
    if (getYBottom() != this.yBottomSave) {
      return true;
    }
    if (!Utilities.stringIsEquivalent(getColumnLayout(), this.columnLayoutSave)) {
      return true;
    }
    if (!Utilities.stringIsEquivalent(getSortLayout(), this.sortLayoutSave)) {
      return true;
    }
    if (!Utilities.stringIsEquivalent(getFilterLayout(), this.filterLayoutSave)) {
      return true;
    }
    if (isScrollable() != this.scrollableSave) {
      return true;
    }
    if (getButtons() != this.buttonsSave) {
      return true;
    }
    return false;
  }

  public LinkDesc[] getLinkDescs(final ViewContext ctx) {
    if (this.ld == null) {
      this.ld = ctx.getInstance(ViewCache.class).makeLinkDescsClone(
          this.getViewName(),
          this.getLinkMask(ctx)
      );
    }
    return this.ld;
  }

  /**
   * Forwards to the corresponding static method of {@link ViewProperties}.
   *
   * @param key the property key.
   * @return true if the property is set.
   */
  public boolean hasProperty(final ViewProperties.ViewPropertyKey key) {
    return ViewProperties.hasProperty(this, key);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("viewName", getViewName())
        .add("editable", isEditable())
        .addValue("...")
        .toString() + '@' + Integer.toHexString(hashCode());
  }

  /**
   * Gets the view locker.
   *
   * @return view locker.
   */
  public IViewLocker getViewLocker() {
    return this.viewLocker;
  }

  /**
   * Sets the view locker.
   *
   * @param viewLocker the view locker.
   */
  public void setViewLocker(final IViewLocker viewLocker) {
    this.viewLocker = viewLocker;
  }

  /**
   * Builder for view descriptions.
   */
  public static final class ViewDescBuilder {

    private final ViewDesc viewDesc = new ViewDesc();

    private ViewDescBuilder() {
    }

    public ViewDescBuilder viewName(final String viewName) {
      viewDesc.setViewName(viewName);
      return this;
    }

    public ViewDescBuilder viewTitle(final String viewTitle) {
      viewDesc.setViewTitle(viewTitle);
      return this;
    }

    public ViewDescBuilder panelType(final String panelType) {
      viewDesc.setPanelType(panelType);
      return this;
    }

    public ViewDescBuilder selPanelType(final String selPanelType) {
      viewDesc.setSelPanelType(selPanelType);
      return this;
    }

    public ViewDescBuilder selPanelParams(final String selPanelParams) {
      viewDesc.setSelPanelParams(selPanelParams);
      return this;
    }

    public ViewDescBuilder viewTable() {
      return viewTable(true);
    }

    public ViewDescBuilder viewTable(final boolean viewTable) {
      viewDesc.setViewTable(viewTable);
      return this;
    }

    public ViewDescBuilder tabbedPane() {
      return tabbedPane(true);
    }

    public ViewDescBuilder tabbedPane(final boolean tabbedPane) {
      viewDesc.setTabbedPane(tabbedPane);
      return this;
    }

    public ViewDescBuilder detailType(final int detailType) {
      viewDesc.setDetailType(detailType);
      return this;
    }

    public ViewDesc build() {
      return viewDesc;
    }
  }
}
