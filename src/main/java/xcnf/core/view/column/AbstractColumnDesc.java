package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.table.TableColumn;

import org.apache.commons.collections4.Transformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.core.Global;
import xcnf.core.api.view.column.Column;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.ConfigTypeValueGenerator;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.checker.LegacyColumnChecker;
import xcnf.core.view.column.checker.LegacyEditChecker;
import xcnf.core.view.column.checker.LegacyNotNullChecker;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.style.StylerFactory;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.structuredPackage.StructModel;

/**
 * <p>
 * Abstract indication of a field of an view.
 * </p>
 * <p>Implementations of this class perform transformations between JDBC and rich user experience.
 * </p>
 * <p>Stored (JDBC) values are typically stored in database tables.</p>
 */
public abstract class AbstractColumnDesc extends EditDesc
    implements Column, Transformer<Object, Object> {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(AbstractColumnDesc.class);

  private static final int ORACLE_JDBC_ORACLE_TYPES_CLOB = 2005;
  private static final int ORACLE_JDBC_ORACLE_TYPES_OPAQUE = 2007;

  /**
   * Table column default width.
   */
  public static final int DEFAULT_COLUMN_SIZE = (new TableColumn()).getWidth();

  private boolean added;

  // modification flags of the layout properties saved by save(ViewContext)
  private boolean maskPaneI;
  private boolean maskPositionI;
  private boolean selectPaneI;
  private boolean selectPositionI;

  /**
   * Column expression parsed from the view query, falls back to the column name.
   */
  private final transient Supplier<String> columnExpressionSupplier = Suppliers.memoize(() -> {
    // Memoized, so this is computed once per instance; later changes to viewName or columnIndex
    // are not picked up. A missing query, or a data access or parse failure, yields the column
    // name.
    try {
      String viewQuery = ViewDesc.loadQuery(getViewContext(), viewName);
      return viewQuery == null ? this.columnName : parseSelect(viewQuery);
    } catch (DataAccessException | LexException exc) {
      logger.debug("Failed to parse column expression from view query.", exc);
      return this.columnName;
    }
  });

  /**
   * Decimal separator of the database session, falls back to the locale's separator.
   */
  protected final Supplier<Character> decimalSeparatorSupplier = Suppliers.memoize(() -> {
    // Computed once per instance from the first character of the session's NLS_NUMERIC_CHARACTERS.
    // Only SQLException falls back to the default locale's separator; other failures propagate and
    // are retried on the next get, since memoize does not cache exceptions.
    try {
      return SqlExecutor.selectSingleValue(getViewContext(),
          "select substr(value,1,1)decimal_character from nls_session_parameters"
              + " where PARAMETER='NLS_NUMERIC_CHARACTERS'",
          Character.class);
    } catch (SQLException ignored) {
      Loggers.logIgnoredThrowable(logger, ignored);
      return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }
  });

  /**
   * Value of JDBC Type as in java.sql.Types
   *
   * @see java.sql.Types
   */
  public int sqlType = Types.VARCHAR;

  /**
   * Data type name of this column desc.
   */
  public String dataType;

  /**
   * Table and column type parameters.
   */
  public String typeParams;

  /**
   * Table synonym used to qualify the database column.
   */
  public String tableSyn;

  /**
   * Type definition on initial select.
   */
  public String initType;
  /**
   * Paramters at initial select.
   */
  public String initParams;
  /**
   * Type definition from update.
   */
  public String updateType;

  /**
   * Parameters at update.
   */
  public String updateParams;

  /**
   * Loaded from cap at column creation.
   */
  public boolean viewable;

  // [dependency layout]

  /**
   * Whether this column is present in the table layout.
   */
  public boolean columnPresent;

  /**
   * Position of this column in the table layout.
   */
  public int columnPosition;

  /**
   * Whether this column is present in the export.
   */
  public boolean exportPresent;

  /**
   * Position of this column in the export.
   */
  public int exportPosition;

  /**
   * Whether this column is present in the sort.
   */
  public boolean sortPresent;

  /**
   * Position of this column in the sort.
   */
  public int sortPosition;

  /**
   * Whether this column is present in the filter.
   */
  public boolean filterPresent;

  /**
   * Position of this column in the filter.
   */
  public int filterPosition;

  /**
   * Mask pane of this column.
   */
  public String maskPane;

  /**
   * Position of this column in the mask pane.
   */
  public int maskPosition;

  /**
   * Select pane of this column.
   */
  public String selectPane;

  /**
   * Position of this column in the select pane.
   */
  public int selectPosition;

  /**
   * Table column width.
   */
  public int columnWidth;

  /**
   * Table column width in export table.
   */
  public int columnExportWidth;
  /**
   * Initial sort order.
   */
  public boolean sortDesc;
  /**
   * Control of sort order.
   */
  public boolean sortCtrl;

  public int apNr;

  public boolean virtual;

  public boolean slave;

  /**
   * Whether this column is hidden.
   */
  public boolean dependent;

  /**
   * Whether export and import of this column is possible.
   */
  public boolean importable;

  /**
   * Uri of a linked URL from a column body.
   */
  private String uri;

  /**
   * Comments of a column body.
   */
  private String comments;

  /**
   * {@link AbstractColumnDesc#columnPosition} as object.
   */
  public Integer columnPositionObj;

  /**
   * {@link AbstractColumnDesc#exportPosition} as object.
   */
  public Integer exportPositionObj;

  /**
   * {@link AbstractColumnDesc#sortPosition} as object.
   */
  public Integer sortPositionObj;

  /**
   * {@link AbstractColumnDesc#filterPosition} as object.
   */
  public Integer filterPositionObj;

  /**
   * {@link AbstractColumnDesc#maskPosition} as object.
   */
  public Integer maskPositionObj;

  /**
   * {@link AbstractColumnDesc#selectPosition} as object.
   */
  public Integer selectPositionObj;

  public String columnTableLabel;

  public String columnMaskLabel;

  public String columnCnfLabel;

  public Object listComparator;

  /**
   * Value generator built from the update type and parameters, if any.
   */
  private final Supplier<Optional<ValueGenerator>> updateValueGeneratorSupplier =
      Suppliers.memoize(() -> {
        // Computed once per instance, so updateType and updateParams must be final before the
        // first autoUpdate. A generator configured from updateParams takes precedence; otherwise
        // updateType names a ValueGeneratorFactory class. A reflection failure is rethrown and,
        // not being cached, retried on the next call.
        if (updateType == null && updateParams == null) {
          return Optional.empty();
        }
        if (updateParams != null) {
          Optional<ValueGenerator> configuredValueGenerator =
              ConfigTypeValueGenerator.newValueGeneratorInstanceFrom(new ConfigTypeValueGenerator(),
                  this, updateParams);
          if (configuredValueGenerator.isPresent()) {
            return Optional.of(configuredValueGenerator.get());
          }
        }
        try {
          ValueGeneratorFactory vgf =
              ViewContexts.newInstanceOf(getViewContext(), updateType, ValueGeneratorFactory.class);
          return Optional.of(vgf.newGenerator(getViewContext(), updateParams));
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
          throw new IllegalArgumentException(
              "can't create value generator '" + updateType + "(" + updateParams + ")", exc);
        }
      });

  // #############################################
  // [init values]
  // #############################################
  /**
   * Creates a column desc without setting it's column name.
   */
  protected AbstractColumnDesc() {
    this(null);
  }

  /**
   * Cretaes a column with a given column name.
   *
   * @param columnName the column name of this column desc.
   */
  protected AbstractColumnDesc(String columnName) {
    this.columnName = columnName;
  }

  public static String getToolTip(ViewContext ctx, String viewName, String columnName) {
    // The SQL falls back from tool tip to column label to column name. The column name is also
    // returned when no row matches or the query fails.
    try {
      final String cmd =
          "select nvl(nvl(tool_tip,column_label),column_name) from xcnf_column"
              + " where view_name=?"
              + " and column_name=?";
      return SqlExecutor.selectOptionalValue(ctx, cmd, String.class, viewName, columnName)
          .orElse(columnName);
    } catch (SQLException masked) {
      Loggers.logMaskedThrowable(logger, masked);
      return columnName;
    }
  }

  /**
   * Sets this column desc's importable flag.
   *
   * @param importable {@code true}, if this column desc shall be available for import.
   */
  public final void setImportable(boolean importable) {
    this.importable = importable;
  }

  // ##################################################
  // [ config functions ]
  // ##################################################

  /**
   * Gets this column's desc importable flag.
   *
   * @return returns {@code true}, if this column desc is available for data import.
   */
  public final boolean isImportable() {
    return this.importable;
  }

  /**
   * Gets if this column is hidden.
   *
   * @return return {@code true} if this column is hidden.
   */
  public final boolean isHidden() {
    return this.dependent;
  }

  public final String getUri() {
    return this.uri;
  }

  public final String getComments() {
    return this.comments;
  }

  public Object getResultSetValue(ResultSet resultSet, int columnIndex) throws SQLException {
    return loadValue(resultSet.getObject(columnIndex));
  }

  public int getKeyIndex(AbstractColumnDesc[] columnDescs) {
    return -1;
  }

  public boolean saveLayout() {
    // Dependent and slave columns never persist a table layout. The export layout excludes only
    // dependent ones.
    return this.columnPresent && !this.dependent && !this.slave;
  }

  public boolean saveExportLayout() {
    return this.exportPresent && !this.dependent;
  }

  protected void init() {}

  public boolean check() {
    return true;
  }

  public void parseParams() {
    this.parseClasses();
  }

  @Override
  public String getColumnLabel() {
    return this.columnLabel;
  }

  @Override
  public String getMaskLabel() {
    return this.maskLabel;
  }

  /**
   * loadType reads the leading columns starting at index 1 and returns the next index, and loadCap
   * continues from there. The select list order must match both methods exactly. parseParams runs
   * afterwards, so the checkers and renderers it builds report the loaded view and column names on
   * failure.
   */
  public final void load(ResultSet resultSet) {
    try {
      int i = loadType(resultSet, 1);
      loadCap(i, resultSet);
      parseParams();
      // [init Select load value]
      if (this.initSelect != null) {
        // initSelect must be non-empty here. A leading "[" marks a generator declaration; anything
        // else is taken as a literal criteria value.
        if (this.initSelect.charAt(0) == '[') {
          generateSelectValue(this.initSelect);
        } else {
          loadSelectValue(this.initSelect);
        }
      }
    } catch (SQLException exc) {
      Global.err(getViewContext(), exc);
    }
  }

  /**
   * [ ************** LOAD ************** ]
   */
  private int loadType(ResultSet resultSet, int columnIndexOffset) throws SQLException {
    // Reads are positional. Adding or removing one shifts every later column, including those read
    // by loadCap.
    int columnIndex = columnIndexOffset;
    this.viewName = resultSet.getString(columnIndex++);
    this.columnName = resultSet.getString(columnIndex++);
    this.columnLabel = resultSet.getString(columnIndex++);
    if (this.columnLabel == null) {
      this.columnLabel = this.columnName;
    }

    this.maskLabel = resultSet.getString(columnIndex++);
    if (this.maskLabel == null) {
      this.maskLabel = this.columnLabel;
    }

    this.dbColumn = resultSet.getString(columnIndex++);
    setColumnExpression(resultSet.getString(columnIndex++));
    this.tableSyn = resultSet.getString(columnIndex++);
    this.dataType = resultSet.getString(columnIndex++);
    columnIndex++; // column not read

    // EDITOR_TYPE:
    final String edtType = resultSet.getString(columnIndex++);
    if (edtType != null) {
      this.editorType = edtType;
    }

    this.editorParams = resultSet.getString(columnIndex++);

    this.initType = resultSet.getString(columnIndex++);
    this.initParams = resultSet.getString(columnIndex++);

    this.updateType = resultSet.getString(columnIndex++);
    this.updateParams = resultSet.getString(columnIndex++);

    // wasNull is checked because getInt returns 0 for NULL. A NULL size, precision or scale leaves
    // the current value untouched.
    int i = resultSet.getInt(columnIndex++);
    if (!resultSet.wasNull()) {
      // max_lenght:
      setDataSize(i);
    }
    i = resultSet.getInt(columnIndex++);
    if (!resultSet.wasNull()) {
      // precision:
      setDataPrecision(i);
    }
    i = resultSet.getInt(columnIndex++);
    if (!resultSet.wasNull()) {
      // scale:
      setDataScale(i);
    }

    // SELECT_TYPE:
    this.initSelect = resultSet.getString(columnIndex++);
    // SELECT_ENABLE:
    this.selectEnabled = SqlTools.getXcnfEncodedBooleanFrom(resultSet, columnIndex++);

    // NOT_NULL:
    this.notNull = SqlTools.getXcnfEncodedBooleanFrom(resultSet, columnIndex++);
    this.usrNotNull = SqlTools.getXcnfEncodedBooleanFrom(resultSet, columnIndex++);
    // lobs get the maximum data size

    // DATA_TYPE:
    this.sqlType = JdbcUtils.getInt(resultSet, Types.VARCHAR, columnIndex++);
    // CLOB and OPAQUE columns get Integer.MAX_VALUE as data size, overriding any max length read
    // above.
    if (sqlType == ORACLE_JDBC_ORACLE_TYPES_CLOB
        || sqlType == ORACLE_JDBC_ORACLE_TYPES_OPAQUE) {
      setDataSize(Integer.MAX_VALUE);

    }

    // MASK_COLOUR_NR:
    this.maskColourNr = JdbcUtils.getInt(resultSet, 0, columnIndex++);
    // The table colour always starts equal to the mask colour.
    this.tableColourNr = this.maskColourNr;

    // ALIGNMENT:
    int alignVal = JdbcUtils.getInt(resultSet, 0, columnIndex++);

    // keep alignment bits already set on this column desc
    alignVal |= this.align;
    // The low three bits (0x07) hold the table alignment and bits 0x38 hold the mask alignment.
    // For example, 0x0A gives align 0x02 and mask code 0x08, which setMaskAlign turns into flag
    // 0x40. setAlign must run first because it overwrites align entirely.
    setAlign(alignVal & 0x07);
    setMaskAlign(alignVal & 0x38);

    // MASK_PANE
    maskPane = resultSet.getString(columnIndex++);
    // MASK_POSITION
    maskPosition = JdbcUtils.getInt(resultSet, -1, columnIndex++);
    // SELECT_PANE
    selectPane = resultSet.getString(columnIndex++);
    // SELECT_POSITION
    selectPosition = JdbcUtils.getInt(resultSet, -1, columnIndex++);
    // UOS_PRESENT
    this.dependent = SqlTools.getXcnfEncodedBooleanFrom(resultSet, columnIndex++);
    // IMPORT_PRESENT
    this.importable = SqlTools.getXcnfEncodedBooleanFrom(resultSet, columnIndex++);
    // COLUMN_INDEX
    this.columnIndex = resultSet.getInt(columnIndex++);
    // URI
    this.uri = resultSet.getString(columnIndex++);
    // COMMENTS
    this.comments = resultSet.getString(columnIndex++);
    this.apNr = resultSet.getInt(columnIndex++);

    return columnIndex;
  }

  /**
   * Sets the aligment.
   *
   * @param value
   */
  protected void setAlign(int value) {
    this.align = value;
    this.alignment = ColumnDescs.alignToSwing(this.align);
  }

  /**
   * Sets the aligment to a customized value.
   *
   * @param value
   */
  public final void setUsrAlign(int value) {
    this.align = ColumnDescs.calcUsrAlign(this.align, value);
    this.alignment = ColumnDescs.alignToSwing(this.align);
  }

  /**
   * maskAlign map aligment parser for mask definition
   *
   * @param maskAlign
   */
  private void setMaskAlign(int maskAlign) {

    // The three mask flags are exclusive. All are cleared before at most one is set, so a combined
    // code such as 0x18 leaves no mask alignment.
    this.align &= ~0x40;
    this.align &= ~0x80;
    this.align &= ~0x100;

    switch (maskAlign) {

      case 0x00:
        // no MaskAlign
        break;

      case 0x08:
        // left align for mask
        this.align |= 0x40;
        break;

      case 0x10:
        // right align for mask
        this.align |= 0x80;
        break;

      case 0x20:
        this.align |= 0x100;
        break;

      default:
        break;
    }
  }

  private int loadCap(int start, ResultSet resultSet) throws SQLException {
    // Continues at the index returned by loadType. The EDITABLE1 flag is stored inverted, so a
    // true value clears meditable.
    int i = start;

    // Cap SELECT_ENABLE:
    this.selectable = SqlTools.getXcnfEncodedBooleanFrom(resultSet, i++);

    // Cap VISIABLE:
    this.viewable = SqlTools.getXcnfEncodedBooleanFrom(resultSet, i++);

    // Cap EDITABLE0:
    this.editable = JdbcUtils.getInt(resultSet, 0, i++);

    // Cap EDITABLE1:
    this.meditable = !(SqlTools.getXcnfEncodedBooleanFrom(resultSet, i++));

    // Cap UPDATABLE:
    this.writeable = JdbcUtils.getInt(resultSet, 0, i++);

    return i;
  }

  /**
   * Loads a value.
   *
   * @param readValue the value to load.
   * @return returns a transformed (loaded) copy of the value.
   */
  public Object loadValue(Object readValue) {
    return readValue == null ? null : readValue.toString();
  }

  /**
   * Gets if this value is a hidden key.
   *
   * @return {@code false}
   */
  public boolean isHiddenKey() {
    return false;
  }

  /**
   * Stores a given value.
   *
   * @param value the runtime value to store.
   * @return returns a transformed string representation of the value to store.
   */
  public String storeValue(Object value) {
    return Objects.toString(value);
  }

  public String formatValue(Object value) {
    return value == null ? null : value.toString();
  }

  public String formatViewDataExportValue(Object value) {
    return Strings.nullToEmpty(formatValue(value));
  }

  public Object readViewDataImportValue(String textual) {
    return loadInitialValue(textual);
  }

  public String csvValue(Object value) {
    return formatValue(value);
  }

  public Object getValueForSort(int valueIndex, Object value) {
    return value;
  }

  @Override
  public Object transform(Object input) {
    // Values already of the column class, and StructModel.NoValue markers, pass through unchanged.
    // Everything else, including null, goes through loadInitialValue.
    if (input != null) {
      Class<?> myClass = getColumnClass();
      if (myClass.isAssignableFrom(input.getClass())
          || input instanceof StructModel.NoValue) {
        return input;
      }
    }

    return loadInitialValue(input);
  }
  // =====================================================

  /**
   * [ ************** VALUES ************** ]
   *
   * @param readValue
   * @return
   */
  public Object loadInitialValue(Object readValue) {
    // An empty string is treated like null, so the "" that storeAsInitialValue writes for null
    // reads back as loadValue(null).
    if (readValue instanceof String && ((String) readValue).isEmpty()) {
      readValue = loadValue(null);
    } else {
      readValue = loadValue(readValue);
    }
    return readValue;
  }

  protected String storeAsInitialValue(Object storeValue) {
    // Counterpart of loadInitialValue: null is stored as "".
    if (storeValue == null) {
      return "";
    }
    return storeValue.toString();
  }

  /**
   * Silently loads an initial value.
   *
   * @param initialValue
   * @return
   * @throws ParseException
   */
  public Object silentlyLoadInitialValue(Object initialValue) throws ParseException {
    return loadInitialValue(initialValue);
  }

  public final boolean isAdded() {
    return added;
  }

  public final void setAdded(boolean added) {
    this.added = added;
  }

  // ####################################################
  // [ save properties
  // ####################################################

  /**
   * Sets the present.
   *
   * @param value
   */
  public final void setColumnPresent(boolean value) {
    this.columnPresent = value;
  }

  public final void setColumnPosition(int pos) {
    // Unlike the mask and select setters, this always updates the Integer mirror and sets no save
    // flag.
    this.columnPosition = pos;
    this.columnPositionObj = pos;
  }

  public final void setExportPresent(boolean b) {
    this.exportPresent = b;
    // Enabling export raises the export width to at least 70. Disabling it leaves the width
    // unchanged.
    if (b && this.columnExportWidth < 70) {
      this.columnExportWidth = 70;
    }
  }

  public final void setExportPosition(int value) {
    this.exportPosition = value;
    this.exportPositionObj = value;
  }

  public final void setSortPresent(boolean b) {
    this.sortPresent = b;
  }

  public final void setSortPosition(int p) {
    this.sortPosition = p;
    this.sortPositionObj = p;
  }

  public final void setFilterPresent(boolean b) {
    this.filterPresent = b;
  }

  public final void setFilterPosition(int value) {
    this.filterPosition = value;
    this.filterPositionObj = value;
  }

  /**
   * Set the Mask Pane for that column.
   *
   * @param value the mask pane name.
   */
  public final void setMaskPane(String value) {
    // The modification flag is set only on a real change, including a change to or from null.
    // save(ViewContext) writes only flagged fields.
    if ((value != null && !value.equals(maskPane)) || (value == null && maskPane != null)) {
      maskPane = value;
      maskPaneI = true;
    }
  }

  public final void setMaskPosition(int value) {
    // The flag and maskPositionObj change only when the value differs. Setting the current value
    // leaves maskPositionObj as it was.
    if (maskPosition != value) {
      maskPosition = value;
      maskPositionI = true;
      maskPositionObj = value;
    }
  }

  public final void setSelectPane(String value) {
    if ((value != null && !value.equals(selectPane)) || (value == null && selectPane != null)) {
      selectPane = value;
      selectPaneI = true;
    }
  }

  /**
   * Setting SelectPosition from columnSetup loader.
   *
   * @param value
   */
  public final void setSelectPosition(int value) {
    if (selectPosition != value) {
      selectPosition = value;
      selectPositionI = true;
      selectPositionObj = value;
    }
  }

  /**
   * Saving columnWidth.
   *
   * @param width
   */
  public final void setColumnWidth(int width) {
    columnWidth = width;
  }

  /**
   * Saving columnExportWidth.
   *
   * @param width
   */
  public final void setColumnExportWidth(int width) {
    this.columnExportWidth = width;
  }

  /**
   * [ ************** SAVE ************** ]
   *
   * @param ctx
   * @throws SQLException
   */
  public final void save(ViewContext ctx) throws SQLException {
    // Only mask and select layout fields whose setters recorded a change are written. If none
    // changed, no statement runs.
    boolean updStmtI = false;

    StringBuilder updateStmt = new StringBuilder("update xcnf_column set ");
    // Reset before building, so the first saveType call is treated as the first assignment of the
    // SET list.
    firstTypeValue = true;

    // update column_order
    if (maskPaneI) {
      saveTypeString(updateStmt, "MASK_PANE", maskPane);
      updStmtI = true;
    }

    if (maskPositionI) {
      // -1 is also the default loadType uses for a missing MASK_POSITION.
      saveTypeInt(updateStmt, "MASK_POSITION", maskPosition, -1);
      updStmtI = true;
    }

    if (selectPaneI) {
      saveTypeString(updateStmt, "SELECT_PANE", selectPane);
      updStmtI = true;
    }

    if (selectPositionI) {
      saveTypeInt(updateStmt, "SELECT_POSITION", selectPosition, -1);
      updStmtI = true;
    }

    if (updStmtI) {
      // quotes are doubled to keep the names inside the SQL literals
      updateStmt.append(" where view_name = '").append(escapeSqlLiteral(viewName))
          .append("' and column_name = '")
          .append(escapeSqlLiteral(columnName)).append('\'');
      SqlExecutor.executeCmdInTransaction(ctx, updateStmt.toString());
    }
  }

  /**
   * Doubles single quotes, e.g. it's becomes it''s. null is returned as null.
   */
  private static String escapeSqlLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * [ ************** SELECTION ************** ]
   *
   * @param value
   */
  private void generateSelectValue(String value) {
    // Expects whitespace-separated tokens such as "[ Gen a b ]". The first token is skipped
    // unchecked, so "[" needs a space after it, and tokens after "]" are ignored. This example
    // gives type Gen and params "a b " with a trailing space; no params gives null.
    Iterator<String> splittedValue =
        Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(value).iterator();
    splittedValue.next(); // skip [
    String type = splittedValue.next();
    StringBuilder params = new StringBuilder();
    for (String token; splittedValue.hasNext();) {
      if ("]".equals(token = splittedValue.next())) {
        break;
      }
      params.append(token).append(' ');
    }
    try {
      ValueGeneratorFactory valueGeneratorFactory =
          ViewContexts.newInstanceOf(getViewContext(), type, ValueGeneratorFactory.class);
      ValueGenerator valueGenerator = valueGeneratorFactory.newGenerator(getViewContext(),
          params.length() == 0 ? null : params.toString());
      // Generated once at load time, with no model and row -1.
      this.selectValue = valueGenerator.makeValue(null, -1, this.columnIndex, null);
    } catch (Exception exc) {
      throw new IllegalArgumentException("can't generate value from " + value, exc);
    }
  }

  /**
   * Only applies a given selection value.
   *
   * @param value the criteria value to load.
   * @return {@code false}
   */
  @Override
  public boolean loadSelectValue(String value) {
    this.selectValue = value;
    return false;
  }

  /**
   * Loads criteria from a previously saved criteria model.
   *
   * @param model the criteria model to load from.
   * @return returns the result of loading the criteria value, {@code false} if none was found.
   */
  @Override
  public boolean loadSelectValue(ICriteriaSaveModel model) {
    if (model == null) {
      return false;
    }

    // Load a specific modified criteria.
    final String criteriaName = this.columnName;
    // Criteria rows are matched by column name alone, and -1 means nothing is saved for this
    // column. Value, enabled, negated and modifier are restored in that order.
    int row = ViewModels.findRowByStringValue(model, "CRITERIA_NAME", criteriaName);
    if (row == -1) {
      return false;
    }

    // Configure the desired criteria that gets used by the selection view.
    boolean res = loadSelectValue(ViewModels.getValueAt(model, row, "CRITERIA_VALUE", String.class));
    Boolean enabled = ViewModels.getValueAt(model, row, "IS_ENABLED", Boolean.class);
    this.setEnabled(enabled);
    Boolean negated = ViewModels.getValueAt(model, row, "CRITERIA_NEGATED", Boolean.class);
    this.setNegated(negated);
    setModifier(recieveModifier(model, row));

    return res;
  }

  /**
   * Gets the definition of the criteria modifier from model.
   *
   * @param model the model holding the criteria.
   * @param row the row index of the criteria definition.
   * @return returns the definition of the criteria modifier.
   */
  // Override for new modifiers.
  protected String recieveModifier(ICriteriaSaveModel model, int row) {
    return ViewModels.getValueAt(model, row, "CRITERIA_MODIFIER", String.class);
  }

  /**
   * Only applies criteria to save model.
   *
   * @param model the save model to collect criteria from.
   * @param context the context passed on inserting a new criteria row.
   */
  @Override
  public void storeSelectValue(ICriteriaSaveModel model, long context) {
    if (model == null) {
      return;
    }

    final String value = this.selectValue == null ? null : this.selectValue.toString();

    // Insert or update the criteria row.
    final String criteriaName = this.columnName;
    // Inserts the row on first save and updates it afterwards, keyed by column name.
    int row = ViewModels.findRowByStringValue(model, "CRITERIA_NAME", criteriaName);
    if (row == -1) {
      model.insertRow(this.viewName, this.columnName, context, value,
          this.isEnabled(), this.isNegated(), this.getModifier());
    } else {
      model.updateRow(row, value, this.isEnabled(), this.isNegated(), this.getModifier());
    }
  }

  @Override
  public Condition getCondition() {
    String sql = getWhereTerm();
    // An empty or null term becomes VoidCondition rather than an empty SQL fragment.
    return Strings.isNullOrEmpty(sql) ? VoidCondition.get() : new SimpleCondition(sql);
  }

  /**
   * Gets the where term of this column.
   *
   * <p>By default, an empty select value checks the column for NULL, the wildcard
   * checks it for NOT NULL, else the expression is used.
   * Override this in order to implement an own SQL where term.</p>
   *
   * <p>Output NULL, nothing or a complete SQL boolean expression without
   * leading logical operators (like 'AND' or 'OR').</p>
   *
   * @return returns the generated where term.
   */
  public String getWhereTerm() {
    // An empty criterion means the value is null, and negation turns it into IS NOT NULL.
    if (this.selectValue == null || "".equals(this.selectValue)) {
      return getColumnSQL() + " IS" + (this.selectNegated ? " NOT" : "") + " NULL";
    }

    // An exact match with the configured wildcard inverts the null test. With wildcard "*" and
    // column t.NAME the term is "t.NAME IS NOT NULL", or "t.NAME IS NULL" when negated.
    if (String.valueOf(XCNFSettings.getInstance().getWildcard()).equals(this.selectValue)) {
      return getColumnSQL() + " IS" + (this.selectNegated ? "" : " NOT") + " NULL";
    }

    // The parentheses make a leading NOT negate the whole expression from getSql. A LexException
    // yields an empty term, which getCondition turns into no condition at all.
    try {
      return (this.selectNegated ? "NOT " : "") + "(" + this.getSql() + ")";
    } catch (LexException ignored) {
      Loggers.logIgnoredThrowable(logger, ignored);
      // produce an empty term
      return "";
    }
  }

  @Override
  public boolean isOr() {
    return false;
  }

  // [ select where ]
  public String getColumnSQL() {
    // Without a database column, the expression parsed from the view query is used. Otherwise the
    // column is qualified by the table synonym, e.g. "t.NAME", or used bare when there is none.
    if (this.dbColumn == null) {
      return this.columnExpressionSupplier.get();
    } else {
      return this.tableSyn != null ? this.tableSyn + "." + this.dbColumn : this.dbColumn;
    }
  }

  /**
   * Parse select expr to name.
   *
   * @param sql
   * @return column name
   * @throws LexException
   */
  public final String parseSelect(String sql) throws LexException {
    Stream stream = new Stream("");
    stream.parse(sql, 1, 1, Symbol.EOF_SYM);
    Symbol symbol = stream.nextSymbol();
    if ("select".equalsIgnoreCase(symbol.getValue())) {
      symbol = stream.nextSymbol();
    }
    // wildcard symbol
    if (symbol.getType() == Symbol.STAR_SYM) {
      // A wildcard select list has no expressions to index, so the column name is used.
      return this.columnName;
    }
    // distinct symbol
    if (symbol.getType() != Symbol.DISTINCT_KEYW) {
      // Any symbol other than DISTINCT belongs to the first column and is pushed back to be read
      // again.
      stream.pushbSym();
    }
    // skip ahead to columnIndex
    int index = 0;
    // Skips columnIndex entries of the select list and returns the next one. columnIndex therefore
    // counts from zero: index 2 returns the third column.
    while (index++ < this.columnIndex) {
      ColumnDescs.parseColumn(stream, true);
    }
    return ColumnDescs.parseColumn(stream, true);
  }

  /**
   * Gets the textual representation of the given value.
   *
   * @param value the value to represent.
   * @return returns the textual representation of the given value.
   */
  public String genVal(Object value) {
    return storeValue(value);
  }

  public String xmlValue(IDataModel model, int row, Object value, boolean renderer) {
    if (value == null) {
      return "";
    } else if (renderer && getRenderer() != null) {
      return getRenderer().getText(model, value, row, this.columnIndex);
    } else {
      return value.toString();
    }
  }

  public abstract String xmlType();

  public Object xmlObject(String value) {
    // Null and empty text map to null without calling loadInitialValue.
    if (value == null || value.isEmpty()) {
      return null;
    }
    return loadInitialValue(value);
  }

  /**
   * If the default value of this column desc.
   *
   * @return
   */
  public Object xmlDefault() {
    return null;
  }

  /**
   * Checks whether a given value is the default value of this column desc.</p>
   *
   * <p>By default, this check is implemented equivalent to {@code value == null}.</p>
   *
   * @param value
   * @return
   */
  public boolean isXmlDefault(Object value) {
    return value == null;
  }

  public boolean autoUpdate(ViewModel docViewModel, int row) throws Exception {
    // Returns false when no update generator exists. Otherwise it writes the generated value into
    // the given row at columnIndex.
    if (this.updateValueGeneratorSupplier.get().isEmpty()) {
      return false;
    }

    docViewModel.setValueAt(
        this.updateValueGeneratorSupplier.get().get().makeValue(docViewModel, row,
            this.columnIndex, null),
        row, this.columnIndex);

    return true;
  }

  /**
   * Parses the class declarations in braces from the type params.
   *
   * @return the remaining type params, {@code null} if none remain.
   */
  protected final String parseClasses() {
    // Works on a local copy, so typeParams itself is never changed. parseParams ignores the
    // returned remainder.
    if (this.typeParams == null) {
      return null;
    }

    String params = this.typeParams;
    // Each declaration is "{" followed by a one-character tag, then its content up to the next
    // "}". Braces do not nest. For example, "a {r MyRenderer x} b" builds the renderer from
    // "MyRenderer x" and leaves "a  b" as the remaining params.
    int pos = params.indexOf('{');
    while (pos != -1) {
      int endPos = params.indexOf('}', pos);
      if (endPos == -1) {
        throw new IllegalArgumentException("invalid type params on column " + this.columnName);
      }
      String typeAndMore = params.substring(pos + 2, endPos).trim();
      String rest = params.substring(0, pos) + params.substring(endPos + 1);
      rest = rest.trim();
      // tag character directly follows the opening brace, e.g. {e checkerClass params}
      switch (params.charAt(pos + 1)) {

        case 'n':
          parseNotNullChecker(typeAndMore);
          break;

        case 'p':
          // A non-numeric value throws NumberFormatException, which load does not catch.
          this.myPdf = Integer.parseInt(typeAndMore);
          break;

        case 'r':
          parseRenderer(typeAndMore);
          break;

        case 's':
          // The first token names the StylerFactory class. The remaining tokens are rejoined with
          // single spaces as its parameters, so "{s Fac a  b}" passes "a b".
          Iterator<String> splittedTypeAndMore =
              Splitter.on(' ').omitEmptyStrings().split(typeAndMore).iterator();
          setStyler(newStylerFactoryOf(splittedTypeAndMore.next())
              .newStylerOf(this.columnName, Joiner.on(' ').join(splittedTypeAndMore)));
          break;

        case 'v':
          parseValueChecker(typeAndMore);
          break;

        case 'e':
          parseEditChecker(typeAndMore);
          break;
        default:
          // Unknown tags go to parseSpecificClass, which can be overridden to handle further tags.
          // The default only logs and discards them.
          parseSpecificClass(params.charAt(pos + 1), typeAndMore);
          break;
      }
      params = rest;
      pos = params.indexOf('{');
    }

    return params.isEmpty() ? null : params;
  }

  private StylerFactory newStylerFactoryOf(String type) {
    try {
      return ViewContexts.newInstanceOf(getViewContext(), type, StylerFactory.class);
    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
      throw new IllegalStateException(failure);
    }
  }

  protected void parseSpecificClass(char tag, String typeAndMore) {
    if (logger.isWarnEnabled()) {
      logger.warn(String.format("discarded unexpected specific class parameters on"
          + " custom tag '%s' encountered: %s", tag, typeAndMore));
    }
  }

  protected final void parseRenderer(String type) {
    if (type == null || type.isEmpty()) {
      return;
    }
    String params = null;
    String className = type;
    // Everything after the first space becomes the renderer's parameters. Without a space, params
    // stays null.
    int pos = type.indexOf(' ');
    if (pos != -1) {
      params = type.substring(pos + 1).trim();
      className = type.substring(0, pos);
    }
    try {
      CellRenderer renderer =
          ViewContexts.newInstanceOf(getViewContext(), className, CellRenderer.class);
      renderer.setViewContext(getViewContext());
      renderer.setParams(params);
      setCellRenderer(renderer);
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
      throw new IllegalArgumentException(
          "can't make Renderer " + className + " for column "
              + this.columnName + " of view "
              + this.viewName,
          exc);
    }
  }


  private final void parseEditChecker(String type) {
    this.editChecker = buildChecker(type, LegacyEditChecker.class);
  }

  protected final void parseNotNullChecker(String type) {
    this.notNullChecker = buildChecker(type, LegacyNotNullChecker.class);
  }

  private <T extends LegacyColumnChecker> T buildChecker(String checkerDeclaration,
      Class<T> designatedClassType) {
    // A null or empty declaration yields null, which clears any checker set earlier.
    if (Strings.isNullOrEmpty(checkerDeclaration)) {
      return null;
    }

    final Iterable<String> splittedDeclaration =
        Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(checkerDeclaration);
    Iterator<String> declarationPartsIterator = splittedDeclaration.iterator();

    // The first whitespace-separated token is the class name. The rest are rejoined with single
    // spaces as parameters, or null if there are none.
    final String className = declarationPartsIterator.next();
    try {
      T checker = ViewContexts.newInstanceOf(getViewContext(), className, designatedClassType);
      final String params =
          declarationPartsIterator.hasNext() ? Joiner.on(' ').join(declarationPartsIterator)
              : null;
      checker.setParams(params);
      return checker;
    } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
      throw new IllegalArgumentException("can't make Checker " + className + " for column "
          + this.columnName + " of view "
          + this.viewName,
          exc);
    }
  }

  protected final void parseValueChecker(String type) {
    this.valueChecker = buildChecker(type, LegacyValueChecker.class);
  }


  // impl Cloneable
  // ================================================

  public AbstractColumnDesc makeClone() {
    return clone();
  }

  /* *
   * Implements Core Clone Understanding for AbstractColumnDesc
   */
  @Override
  public AbstractColumnDesc clone() {
    AbstractColumnDesc clone = (AbstractColumnDesc) super.clone();
    // The renderer is cloned so the copy does not share it with the original.
    CellRenderer cr = clone.getCellRenderer();
    clone.setCellRenderer(cr != null ? cr.makeClone() : null);
    return clone;
  }

  /**
   * @return returns a String with textually represented information about a column desc.
   */
  @Override
  public String toString() {
    // The hash code is appended to tell apart instances with equal names.
    return MoreObjects.toStringHelper(this)
        .add("viewName", this.viewName)
        .add("columnName", this.columnName)
        .add("dataType", this.dataType)
        .addValue("...")
        .toString() + "@" + Integer.toHexString(hashCode());
  }
}
