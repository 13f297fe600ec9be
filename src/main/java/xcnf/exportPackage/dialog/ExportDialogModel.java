package xcnf.exportPackage.dialog;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlOut;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.exportPackage.ExportDialog;
import xcnf.exportPackage.ExportParameter;
import xcnf.exportPackage.Exporter;
import xcnf.structuredPackage.NewJoinedModel;

/** Model for the export dialog. */
public final class ExportDialogModel {
    /** The {@link Logger} of this class. */
    private static final Logger logger = LoggerFactory.getLogger(ExportDialogModel.class);

    /** Buffer size passed to the joined model. */
    private static final int BUF_SIZE = 60;

    /**
     * Prefix for extra columns.
     *
     * <p>Used to create column descriptor names from column labels.
     */
    private static final String EXTRA_COLUMN_PREFIX = "#";

    /** The {@link ViewPanel} presenting the data to be exported. */
    private final ViewPanel parentViewPanel;

    /** Original view model. */
    private final SequentialViewModel myOriginalModel;

    /** Table selection at the time this model was created. */
    private final int[] mySelected;

    /** The export parameters. */
    private final ExportParameter myExpPar;

    /** Parameters for export. */
    private ViewModel myParameterModel;

    /** Context used. */
    private final ViewContext context;

    /** Profile number. */
    private int myProfileNr;

    /** Profile name. */
    private String myProfileName = "default";

    /** model of this view. */
    private ViewModel myModel;

    /** Tree specification, as selected by the user. */
    private String myTreeSpec;

    /** Column layout as defined by get column descriptions. */
    private String myColumnLayout;

    /** Component used as parent when switching profiles. */
    private final Component myComp;

    /**
     * Create Model for Export.
     *
     * @param viewPanel        Module in which the export is started.
     * @param aModel           View model for the module to be selected.
     * @param context          application context this module is part of.
     * @param comp             component used as parent when switching profiles.
     */
    public ExportDialogModel(ViewPanel viewPanel, ViewModel aModel, ViewContext context, Component comp) {
        // Keeps the panel, context and parent component for later profile switching and saving;
        // the row selection is captured once here and reused for every joined model.
        this.parentViewPanel = viewPanel;
        this.context = context;
        this.myComp = comp;
        myExpPar = new ExportParameter(viewPanel.getViewDesc().getViewName(), context);
        JTable table = parentViewPanel.getJTable();
        this.mySelected = JTables.selectedModelRowsOf(table);
        Color tableColor = null;
        int switchColumn = aModel.getSwitchColumn();
        // The colour is taken from the first selected row only when the view has a switch column
        // and at least one row is selected; otherwise it stays null.
        if (switchColumn != -1 && mySelected.length > 0) {
            tableColor = aModel.getTableColor(mySelected[0], switchColumn);
        }
        ViewModel model = aModel.copy(mySelected, true, false);
        if (switchColumn != -1) {
            model.setSwitchColumn(switchColumn, tableColor);
        }
        this.myOriginalModel = new SequentialViewModelAdapter(model);
        // The copy's switch column is read back and its row-0 colour is applied to the adapter,
        // replacing the colour found above.
        int swColumn = model.getSwitchColumn();
        if (swColumn != -1) {
            tableColor = model.getTableColor(0, swColumn);
            myOriginalModel.setSwitchColumn(swColumn, tableColor);
        }
    }

    /** @return the model to adapt */
    public ViewModel getMyModel() {
        return myModel;
    }

    /** @param myModel the model to adapt */
    public void setMyModel(ViewModel myModel) {
        // The parameter model must already be loaded. Its master is re-pointed even when the model
        // is unchanged, before the equality check.
        myParameterModel.setMasterModel(myModel, null);
        // An unchanged model returns here, so its extra columns are not added a second time.
        if (myModel.equals(this.myModel))
            return;
        this.myModel = myModel;
        if (hasExtraColumnFeature()) {
            String extraColumns = getParameter("EXTRA_COLUMNS", "");
            if (!extraColumns.isEmpty()) {
                // Stored names are turned back into labels by undoing addColumn: "#Net__Price"
                // becomes "Net Price" after dropping the first character. Passing false leaves the
                // parameter untouched, because these names were read from it.
                String[] columnNames = extraColumns.split(";");
                Stream.of(columnNames)
                        .distinct()
                        .map(columnName -> columnName.replace("__", " ").substring(1))
                        .forEach(columnLabel -> addColumn(columnLabel, false));
            }
        }
    }

    /** @return list of extra column descriptions */
    List<AbstractColumnDesc> getExtraColumns() {
        // An empty parameter gives a new empty list. Otherwise names are deduplicated and resolved
        // against the current model.
        String extraColumns = getParameter("EXTRA_COLUMNS", "");
        if (extraColumns.isEmpty()) {
            return new ArrayList<>();
        }
        String[] columnNames = extraColumns.split(";");
        return Stream.of(columnNames)
                .distinct()
                .map(columnName -> ViewModels.findColumnDesc(myModel, columnName))
                .collect(Collectors.toList());
    }

    /** @return true if this dialog supports the "Extra Columns" feature */
    boolean hasExtraColumnFeature() {
        return myParameterModel.findColumn("EXTRA_COLUMNS") != -1;
    }

    /** Remove a column. */
    void removeColumn(AbstractColumnDesc columnDesc) {
        // Nothing happens unless the column is in the model.
        if (myModel.findColumn(columnDesc.columnName) == -1)
            return;
        String extraColumnsString = getParameter("EXTRA_COLUMNS", "");
        List<String> xtraColumns = new ArrayList<>();
        // The working list holds the stored names with duplicates removed and names missing from
        // the model dropped. The parameter written below is rebuilt from this list.
        for (String extraColumn : removeDuplicates(extraColumnsString.split(";"))) {
            if (myModel.findColumn(extraColumn) != -1) {
                xtraColumns.add(extraColumn);
            }
        }
        String[] extraColumns = xtraColumns.toArray(String[]::new);
        // This is one slot shorter than the extra list, leaving out the column being removed.
        AbstractColumnDesc[] extraCds = new AbstractColumnDesc[extraColumns.length - 1];
        AbstractColumnDesc[] allCds = myModel.getAllColumnDescs();
        for (int k = 0, c = 0; k < extraColumns.length; k++) {
            // Extra columns are taken to be the last descriptors of the model, in parameter order.
            // For example, with 10 descriptors and 3 extras, indices 7, 8 and 9 are read.
            AbstractColumnDesc srcCd = allCds[allCds.length - extraColumns.length + k];
            if (!columnDesc.columnName.equals(srcCd.columnName))
                extraCds[c++] = srcCd;
        }
        // All trailing extras are dropped and the survivors re-added, so the remaining ones keep
        // their relative order.
        myModel.removeColumns(extraColumns.length);
        if (extraCds.length > 0)
            myModel.addColumns(extraCds);
        List<String> columns = new ArrayList<>();
        for (String col : extraColumns) {
            if (!columnDesc.columnName.equals(col))
                columns.add(col);
        }
        setParameter("EXTRA_COLUMNS", String.join(";", columns));
    }

    /** Add an empty column for the given text label. */
    AbstractColumnDesc addColumn(String label, boolean add) {
        // A label becomes a name with the prefix added and spaces replaced: "Net Price" becomes
        // "#Net__Price". setMyModel reverses this.
        String columnName = (EXTRA_COLUMN_PREFIX + label).replace(" ", "__");
        // An existing column with that name is returned as is, and the parameter is not changed.
        for (AbstractColumnDesc columnDesc : myModel.getAllColumnDescs()) {
            if (columnDesc.columnName.equals(columnName))
                return columnDesc;
        }
        AbstractColumnDesc colDesc = new ColumnDescString();
        colDesc.columnName = columnName;
        colDesc.columnLabel = Objects.requireNonNullElse(label, colDesc.columnName);
        colDesc.dataType = "String";
        colDesc.maskLabel = colDesc.columnName;
        // The new column goes after the current last column.
        colDesc.columnPosition = myModel.getColumnCount();
        myModel.addColumns(new AbstractColumnDesc[] {colDesc});
        String extraColumns = getParameter("EXTRA_COLUMNS", "");
        extraColumns = (extraColumns.isEmpty()) ? colDesc.columnName : extraColumns + ";" + colDesc.columnName;
        // The parameter is only written when requested. Callers restoring columns from the
        // parameter pass false.
        if (add) {
            setParameter("EXTRA_COLUMNS", extraColumns);
        }
        return colDesc;
    }

    /** Remove duplicates from the given string array. */
    private static String[] removeDuplicates(String[] extraColumns) {
        // This keeps the first occurrence of each name and preserves order, for example
        // ["a","b","a"] gives ["a","b"]. It nulls duplicates in the passed array itself, and input
        // nulls are dropped as well.
        for (int k = 1; k < extraColumns.length; k++) {
            String col = extraColumns[k];
            if (col == null)
                continue;
            for (int j = 0; j < k; j++) {
                if (extraColumns[j] != null && col.equals(extraColumns[j])) {
                    extraColumns[k] = null;
                    break;
                }
            }
        }
        return Arrays.stream(extraColumns).filter(Objects::nonNull).toArray(String[]::new);
    }

    /** Get the parent {@link ViewDesc}. */
    public ViewDesc getParentViewDesc() {
        return parentViewPanel.getViewDesc();
    }

    /** @return name of the view being exported */
    public String getExportedViewName() {
        return parentViewPanel.getViewDesc().getViewName();
    }

    /** @return the {@link ViewPanel} presenting the data to be exported. */
    public ViewPanel getParentViewPanel() {
        return parentViewPanel;
    }

    /** Create a joined model for the selected rows of the original model. */
    public NewJoinedModel createJoinedModel() {
        return new NewJoinedModel(parentViewPanel, mySelected, myOriginalModel, BUF_SIZE);
    }

    /** Restore the selection in the parent view panel. */
    public void restoreSelection() {
        parentViewPanel.restoreSelection();
    }

    /** Rewind original model */
    public void rewindOriginalModel() {
        try {
            // A failed rewind is rethrown unchecked, so no joined model is built from an
            // unrewound adapter.
            myOriginalModel.rewind();
        } catch (IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }

    /** Get the export parameters. */
    public ExportParameter getExportParameters() {
        return myExpPar;
    }

    /** Store parameters. */
    String storeParameters(boolean owner, boolean switchProfile)
            throws SQLException, IOException, UserErrorException {
        ExportParameter exportParameters = getExportParameters();
        // The profile number and name are copied back from the parameters after the store, so this
        // model follows the profile the store ended on.
        String result = exportParameters.storeToDB(owner, switchProfile);
        this.myProfileNr = exportParameters.getProfileNr();
        this.myProfileName = exportParameters.getProfileName();
        return result;
    }

    /** @param profileName profile name */
    public void setProfile(String profileName, int profileNr) {
        // This only sets the fields. Call loadParameter afterwards to read the profile.
        this.myProfileNr = profileNr;
        this.myProfileName = profileName;
    }

    /** Load parameters for this profile. */
    public void loadParameter() {
        try {
            // Failures are reported through Global.err rather than thrown, and the parameter model
            // keeps whatever value it had reached.
            loadParameter(myProfileName);
        } catch (Exception exc) {
            Global.err(context, "can't load export parameters", exc);
        }
    }

    /**
     * Load parameters for given profile name.
     *
     * @param profileName profile name
     */
    private void loadParameter(String profileName) throws Exception {
        myExpPar.setProfileNr(myProfileNr);
        myParameterModel = myExpPar.loadParameter(profileName, null, null, false);
        // When the profile has no parameters, this falls back to profile 0 and the name "default",
        // then loads again with the last flag set.
        if (myParameterModel == null) {
            setProfileNr(0);
            myExpPar.setProfileNr(myProfileNr);
            myProfileName = "default";
            myParameterModel = myExpPar.loadParameter(profileName, null, null, true);
        }
        // Parameters not yet stored are written once as owner, inside a transaction.
        if (!myExpPar.isPresent()) {
            ViewContexts.applyInTransaction(context, dataSource -> storeParameters(true, false));
        }
        // Empty parameters give the tree spec "[ ]" and no layout. Otherwise both are read from
        // row 0, with null turned into "".
        if (myExpPar.isEmpty()) {
            myTreeSpec = "[ ]";
            myColumnLayout = "";
        } else {
            myTreeSpec = ViewModels.getValueAt(myParameterModel, 0, "TREE_SPEC", String.class);
            if (myTreeSpec == null) {
                myTreeSpec = "";
            }
            myColumnLayout = ViewModels.getValueAt(myParameterModel, 0, "COLUMN_LAYOUT", String.class);
            if (myColumnLayout == null) {
                myColumnLayout = "";
            }
        }
    }

    /** @return name of user that owns the currently selected profile */
    public String getUsrName() {
        return getUsrName(myProfileNr);
    }

    /** Return the usr name owning this profile. */
    private String getUsrName(int profileNr) {
        try {
            String sql = "select U.USR_NAME from XCNF_APP_USR A,XCNF_USR u where A.PROFILE_NR=?"
                    + " and A.TYPE=2 and A.USR_ID=U.USR_ID and A.APP_ID=?";
            // This returns null when no row matches. SQL errors are rethrown unchecked.
            return SqlExecutor.selectOptionalValue(context.getDataSource(), sql,
                    String.class, profileNr, ViewContexts.getAppIdFor(context)).orElse(null);
        } catch (SQLException exc) {
            throw new IllegalStateException(exc);
        }
    }

    /** @return name of the currently loaded profile */
    public String getProfileName() {
        return myProfileName;
    }

    /**
     * Read parameter value of the current profile.
     *
     * @param parameterColumnName column name of parameter
     * @param defaultValue        value to return if parameter is not set
     * @return the parameter for the given name - if null, returns given default value
     */
    public String getParameter(String parameterColumnName, String defaultValue) {
        // Parameters live in row 0 of the parameter model, and a null value yields the default.
        String value = ViewModels.getValueAt(myParameterModel, 0, parameterColumnName, String.class);
        return StringUtils.defaultString(value, defaultValue);
    }

    /**
     * Set parameter value for the current profile.
     *
     * @param parameterColumnName column name of parameter
     * @param value               parameter value
     */
    public void setParameter(String parameterColumnName, Object value) {
        ViewModels.setValueAt(myParameterModel, value, 0, parameterColumnName);
    }

    /**
     * Get the exporter to perform the export with this profile
     *
     * @param exportPath  export path where to create the file
     * @param myCnfDataTable  view table whose component is passed to the exporter
     * @return Exporter
     */
    public Exporter createExporter(Path exportPath, ViewTable myCnfDataTable) {
        Exporter exporter = new Exporter(exportPath, myCnfDataTable.getComponent());
        exporter.setParameterModel(this.myParameterModel);
        return exporter;
    }

    /** Save exported view profile to view description */
    private void saveToViewDesc(int profileNr, String profileName) {
        XmlOut xml = new XmlOut();
        // The profile name goes in an "n" element and its number in an "nr" element.
        xml.putStartTag("n");
        xml.putContents(profileName);
        xml.putEndTag("n");
        xml.putStartTag("nr");
        xml.putContents(Integer.toString(profileNr));
        xml.putEndTag("nr");
        getParentViewDesc().setExportLayout(xml.getResult());
    }

    /** Save exported view profile to view description */
    private void saveToViewDesc() {
        saveToViewDesc(myProfileNr, myProfileName);
    }

    /** @return true if selected profile is the layout profile of the context */
    private boolean isLayoutProfile() {
        // The number is compared as a string with the context's layout profile; a null layout
        // profile gives false.
        String profileNr = String.valueOf(myProfileNr);
        return profileNr.equals(ViewContexts.getLayoutProfileFor(context));
    }

    /** Close the tree model */
    public void closeMyModel() {
        // Only sequential models hold resources that need closing.
        if (myModel instanceof SequentialViewModel) {
            ((SequentialViewModel) myModel).close();
        }
    }

    /**
     * Update the tree specification as built by the tree builder and
     * rebuild the joined model.
     *
     * @param newTreeSpec the new (possibly modified) tree spec
     * @return true if the tree spec has been modified
     */
    public boolean updateTreeSpec(String newTreeSpec) {
        // An identical spec skips the rebuild and returns false; the argument must not be null.
        if (newTreeSpec.equals(myTreeSpec))
            return false;
        myTreeSpec = newTreeSpec;
        // The order matters. Close the old model and rewind the original so the joined model reads
        // from the first row. The layout is captured from the old model before it is replaced.
        closeMyModel();
        rewindOriginalModel();
        saveTableLayout();
        NewJoinedModel joinedModel = createJoinedModel();
        StringTokenizer tokenizer = new StringTokenizer(myTreeSpec);
        joinedModel.buildDetails(tokenizer, null);

        // copy export layout of old model to new model
        Map<String, Integer> columnMap = new HashMap<>();
        int columns = myModel.getColumnCount();
        for (int k = 0; k < columns; k++) {
            AbstractColumnDesc srcCd = myModel.getColumnDesc(k);
            columnMap.put(srcCd.columnName, k);
        }
        ViewModel newModel = joinedModel.make();
        columns = newModel.getColumnCount();
        for (int k = 0; k < columns; k++) {
            AbstractColumnDesc dstCd = newModel.getColumnDesc(k);
            dstCd.setExportPresent(false);
            Integer srcColumn = columnMap.get(dstCd.columnName);
            if (srcColumn != null) {
                AbstractColumnDesc srcCd = myModel.getColumnDesc(srcColumn);
                dstCd.setExportPresent(srcCd.exportPresent);
                dstCd.setExportPosition(srcCd.exportPosition);
                dstCd.setColumnExportWidth(srcCd.columnExportWidth);
            }
        }
        // The new model is installed last, so the old model was still readable during the copy.
        setMyModel(newModel);
        return true;
    }

    /** Refresh the model. */
    public void refresh() {
        try {
            myModel.refresh(null);
        } catch (IOException ignored) {
            Loggers.logIgnoredThrowable(logger, ignored);
        }
    }

    /** Save table layout. */
    private void saveTableLayout() {
        AbstractColumnDesc[] cds = myModel.getAllColumnDescs();
        myColumnLayout = ColumnDescs.getExportLayout(cds);
    }

    /** @return the profile number */
    public int getProfileNr() {
        return myProfileNr;
    }

    /** @param profileNr the profileNr to set */
    private void setProfileNr(int profileNr) {
        this.myProfileNr = profileNr;
    }

    /** @return the tree specification as built by tree builder */
    public String getTreeSpec() {
        return myTreeSpec;
    }

    /** Save profile */
    void saveOptions() throws SQLException, IOException, UserErrorException {
        AbstractColumnDesc[] cds = myModel.getAllColumnDescs();
        myColumnLayout = ColumnDescs.getExportLayout(cds);
        // The current layout and tree spec are written into the parameters before storing. The
        // store is done as owner only for the layout profile.
        setParameter("TREE_SPEC", getTreeSpec());
        setParameter("COLUMN_LAYOUT", myColumnLayout);
        saveToViewDesc();
        String layoutString = storeParameters(isLayoutProfile(), false);
        this.getParentViewDesc().saveExport(context, layoutString);
    }

    /** Save profile */
    public void saveOptions(ViewModel viewModel, boolean switchProfile) throws NumberFormatException, IOException,
            UserErrorException, SQLException, ExecutionException {
        // The layout profile is never switched. Parameters are written before the switch dialog so
        // the chosen profile gets the current layout. The dialog's result decides the switch flag
        // used for storing.
        if (switchProfile && !isLayoutProfile()) {
            AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
            myColumnLayout = ColumnDescs.getExportLayout(cds);
            setParameter("TREE_SPEC", getTreeSpec());
            setParameter("COLUMN_LAYOUT", myColumnLayout);
            switchProfile = getExportParameters().switchProfile(myComp);
        }
        boolean localSwitchProfile = switchProfile; // java needs local "final" copy for use in anonymous class
        SwingWorkers.doInBackground(new ViewContexts.TransactionalFunction<Void, Void>(viewModel.getViewContext()) {
            @Override
            public Void applyInTransaction(Void input) throws SQLException, IOException, UserErrorException {
                saveOptionsInTransaction(viewModel);
                return null;
            }

            void saveOptionsInTransaction(ViewModel viewModel) throws SQLException, IOException, UserErrorException {
                AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
                myColumnLayout = ColumnDescs.getExportLayout(cds);
                setParameter("TREE_SPEC", getTreeSpec());
                setParameter("COLUMN_LAYOUT", myColumnLayout);
                // Here the view description is saved after the store, so it records the profile
                // number and name copied back by the store.
                String layoutString = storeParameters(isLayoutProfile(), localSwitchProfile);
                saveToViewDesc();
                getParentViewDesc().saveExport(ExportDialogModel.this.context, layoutString);
            }
        });
    }

    public final String getColumnLayout() {
        return myColumnLayout;
    }

    public final ExportDialog.GenericExportType getExportType() {
        // A missing export type reads as CSV.
        return ExportDialog.GenericExportType.forId(Objects.requireNonNullElseGet(
                ViewModels.getValueAt(myParameterModel, 0, "EXPORT_TYPE_NR", Integer.class),
                () -> ExportDialog.GenericExportType.CSV.getId()));
    }

    public final void setExportType(ExportDialog.GenericExportType exportType) {
        ViewModels.setValueAt(myParameterModel,
                (exportType == null ? ExportDialog.GenericExportType.CSV : exportType).getId(),
                0, "EXPORT_TYPE_NR");
    }
}
