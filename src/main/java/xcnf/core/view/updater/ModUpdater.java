/*
 * Stamps the master row of a satellite with who changed its details, when, and how many detail
 * rows it now has, once the detail model has been stored. parseParams chooses which of the three
 * master columns to fill. updateBeforeStore records whether the detail model had changes, and
 * updateAfterStore uses that flag, finds the columns in the master base model and writes values
 * through the satellite. With one base row the single link is stamped; with several, each link
 * found for a deleted or modified row is stamped. The count comes from a count query built from
 * the detail view's own SQL.
 */
package xcnf.core.view.updater;

import com.google.common.base.Strings;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.SatelliteLink;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public class ModUpdater extends UpdaterAdapter {
    /**
     * Slots in the three-element index and value arrays are the ModColumn ordinals, so USR is 0,
     * DATE 1 and COUNT 2.
     */
    private static final int USR = ModColumn.USR.ordinal();
    private static final int DATE = ModColumn.DATE.ordinal();
    private static final int COUNT = ModColumn.COUNT.ordinal();

    /**
     * Default master column names for user and date, kept when $b or $d has no name after it;
     * modCount has no default and is set only by $n.
     */
    private String modUsr = "MOD_BENUTZER_NR";
    private String modDate = "MOD_DATUM";
    private String modCount;

    /**
     * Set by updateBeforeStore and read by updateAfterStore, so both must be called on the same
     * instance, before and after the same store.
     */
    private boolean update;

    private boolean isModUsr;
    private boolean isModDate;
    private boolean isModCount;

    @Override
    public void parseParams(final String params) {
        // Only the flags are reset; column names from an earlier call, or the defaults, stay until
        // a token overwrites them.
        isModUsr = isModDate = isModCount = false;

        final StringTokenizer tokens = new StringTokenizer(params);
        // The first token is skipped unread, so params must hold at least one token, otherwise
        // nextToken throws.
        tokens.nextToken();

        String token = null;
        // A token read ahead by $b or $d that starts with '$' is kept in token and handled on the
        // next pass, which is why the loop also runs when no tokens are left. Example: "x $b $d D2
        // $n CNT" enables user with its default name, date as D2 and count as CNT.
        while (tokens.hasMoreTokens() || token != null) {
            if (token == null)
                token = tokens.nextToken();
            // Every option must start with '$', and its second character selects it; any other
            // letter throws.
            if (token.charAt(0) != '$')
                throw new IllegalArgumentException("$ erwartet");
            switch (token.charAt(1)) {
                case 'b' -> {
                    isModUsr = true;
                    if (tokens.hasMoreTokens()) {
                        token = tokens.nextToken();
                        // A following '$' token is the next option, not a column name, so it stays
                        // in token and the default name is kept.
                        if (token.charAt(0) == '$')
                            continue;
                        modUsr = token;
                    }
                    token = null;
                }
                case 'd' -> {
                    isModDate = true;
                    if (tokens.hasMoreTokens()) {
                        token = tokens.nextToken();
                        if (token.charAt(0) == '$')
                            continue;
                        modDate = token;
                    }
                    token = null;
                }
                case 'n' -> {
                    isModCount = true;
                    token = null;
                    // $n needs a column name right after it; nextToken throws if none follows, and
                    // the next token is taken even if it starts with '$'.
                    modCount = tokens.nextToken();
                }
                default -> throw new IllegalArgumentException();
            }
        }
    }

    @Override
    public void updateBeforeStore(final ViewModel model) throws UpdaterException {
        // Captured before the store so that the after-store step runs only for models that had
        // changes at this point.
        update = model.isModified();
    }

    /**
     * Looks the name up in the master base model, then as TOP_ plus the name; when both fail it
     * returns -1 if silent, else throws. Every caller here passes silent as true.
     */
    private static int findMasterColumnIndex(final ViewSatellite parent, final String columnName, final boolean silent) throws UpdaterException {
        ViewModel baseModel = parent.getMasterBaseModel();
        int idx = baseModel.findColumn(columnName);
        if (idx == -1) {
            idx = baseModel.findColumn("TOP_" + columnName);
            if (!silent && (idx == -1))
                throw new UpdaterException("can't find master column " + columnName + " or TOP_" + columnName, true);
        }
        return idx;
    }

    @Override
    public void updateAfterStore(final ViewModel model)
            throws UpdaterException {
        if (!update) return;

        try {
            ViewSatellite parent = model.getSatellite();
            if (parent == null) return;

            final int[] baseRowIndizes = parent.getBaseRowIndizes();
            // Without base rows there is no master row to stamp.
            if (baseRowIndizes.length == 0) return;
            var valueIndices = new int[3];
            valueIndices[USR] = isModUsr
                    ? findMasterColumnIndex(parent, modUsr, true)
                    : -1;
            // Disabled columns keep -1; an enabled column found in neither form ends the update
            // with nothing written, even if the other columns exist.
            if (isModUsr && (valueIndices[USR] == -1))
                return;
            valueIndices[DATE] = isModDate
                    ? findMasterColumnIndex(parent, modDate, true)
                    : -1;
            if (isModDate && (valueIndices[DATE] == -1))
                return;
            valueIndices[COUNT] = isModCount
                    ? findMasterColumnIndex(parent, modCount, true)
                    : -1;
            if (isModCount && (valueIndices[COUNT] == -1))
                return;

            // With more than one base row the links to stamp are chosen from the model's changed
            // rows; with exactly one, link index 0 is used.
            if (baseRowIndizes.length > 1)
                updateMultipleAfter(model, valueIndices);
            else
                updateSingleAfter(parent, 0, valueIndices);
        } catch (SQLException exc) {
            throw new UpdaterException(exc, true);
        }
    }

    /**
     * Builds the values for link linkIndex: the user id from the master's view context, the
     * current time and the detail row count. Slots of disabled columns stay null next to their -1
     * index, and storeSetValue receives both arrays.
     */
    protected void updateSingleAfter(ViewSatellite parent, int linkIndex, int[] valueIndices)
            throws UpdaterException, SQLException {
        var values = new Object[3];
        if (isModUsr)
            values[USR] = ViewContexts.getUserIdFor(parent.getMasterBaseModel().getViewContext());
        if (isModDate)
            values[DATE] = Date.from(Instant.now());
        if (isModCount)
            values[COUNT] = getCount(parent, linkIndex);
        parent.storeSetValue(linkIndex, valueIndices, values);
    }

    /**
     * Counts the detail rows of one master link by reusing the detail view's FROM and WHERE under
     * count(*) and adding the link condition. Example: FROM "T d", no WHERE and link condition L
     * give "select count(*) from T d where 1=1 and L".
     */
    private static Integer getCount(final ViewSatellite parent, final int linkIndex)
            throws UpdaterException, SQLException {
        ViewModel detailModel = parent.getDetailModel();

        ViewDesc viewDesc = detailModel.getViewDesc();
        if (viewDesc == null)
            throw new UpdaterException("no view desc", true);
        final SqlSplitter spl = new SqlSplitter();

        spl.parseSql(viewDesc.getQuery());
        spl.getSelect(true);

        final String fromClause = spl.getFrom(false);
        final String whereClause = Strings.nullToEmpty(spl.getWhere(false)).trim();

        final StringBuilder queryBuilder = new StringBuilder();
        // 1=1 keeps the clause valid when the view has no WHERE, so the link condition can still
        // be joined with and.
        queryBuilder.append("select count(*) from ").append(fromClause).append(" where ").append(Strings.isNullOrEmpty(whereClause) ? "1=1" : whereClause);
        getLinkSql(parent, linkIndex).ifPresent(linkSql -> queryBuilder.append(" and ").append(linkSql));

        return SqlExecutor.selectSingleValue(detailModel.getViewContext().getDataSource(), queryBuilder.toString(), Integer.class);
    }

    /**
     * Builds "((detail columns) in (master values))" from the link columns marked keyLink, taking
     * the detail side through detailIndex and the master values from key row linkIndex. Returns
     * empty when there is no link description, no link columns or no master link index, and the
     * count then covers the whole view.
     */
    private static Optional<String> getLinkSql(final ViewSatellite parent, final int linkIndex) {
        ViewModel detailModel = parent.getDetailModel();
        LinkDesc linkDesc = detailModel.getLinkDesc();
        if (linkDesc == null)
            return Optional.empty();
        LinkColumnDesc[] linkColumnDescs = linkDesc.linkColumn;
        if (linkColumnDescs.length == 0)
            return Optional.empty();
        parent.getBaseRowIndizes();
        int[] detailIndex = detailModel.getDetailIndex();
        StringBuilder result = new StringBuilder(128);
        result.append("((");
        addMappedKeyColumnDescValuesToBuilder(linkColumnDescs,index -> ViewModels.qualifiedColumnNameOf(detailModel, detailIndex[index]), result);
        result.append(") in \n(");
        int[] masterLinkIndex = parent.getMasterLinkIndex();
        if (masterLinkIndex == null)
            return Optional.empty();

        Object[] keys = parent.getKeys()[linkIndex];
        ViewModel masterModel = parent.getMasterBaseModel();
        // Each value is the master column's storeValue of the key at that column's position; both
        // sides use the same keyLink filter, so value k pairs with detail column k.
        addMappedKeyColumnDescValuesToBuilder(linkColumnDescs,index -> masterModel.getColumnDesc(masterLinkIndex[index]).storeValue(keys[masterLinkIndex[index]]), result);
        result.append("))");
        return Optional.of(result.toString());
    }

    /**
     * Keeps only link columns with keyLink set, maps each index to text and appends the texts
     * joined by commas in link order.
     */
    private static void addMappedKeyColumnDescValuesToBuilder(LinkColumnDesc[] linkColumnDescs, IntFunction<String> mappingFunction, StringBuilder builderToAddTo) {
        IntStream.range(0, linkColumnDescs.length)
                .filter(index -> linkColumnDescs[index].keyLink)
                .mapToObj(mappingFunction)
                .collect(Collectors.collectingAndThen(Collectors.joining(","), builderToAddTo::append));
    }

    private void updateMultipleAfter(final ViewModel model, int[] valueIndices)
            throws UpdaterException, SQLException {
        // Only models exposing row state arrays through IViewModelDbi are handled; any other model
        // gets no update.
        if (!(model instanceof IViewModelDbi))
            return;
        IViewModelDbi viewModelDbi = (IViewModelDbi) model;
        ViewSatellite parent = model.getSatellite();
        SatelliteLink satelliteLink = parent.createSatelliteLink();
        // The link is prepared with setMasterIndex before any row is matched against it.
        satelliteLink.setMasterIndex();

        boolean[] invalid = viewModelDbi.getInvalid();
        boolean[] deleted = viewModelDbi.getDeleted();
        boolean[][] modified = viewModelDbi.getModified();
        int insertBase = viewModelDbi.getInsertBase();
        Object[][] value = viewModelDbi.getData();
        int columns = model.getColumnCount();

        // Only rows below insertBase are scanned; invalid rows are skipped, while deleted rows and
        // rows with any modified cell mark their master link as found.
        for (int i = 0; i < insertBase; ++i) {
            if (invalid[i])
                continue;
            if (deleted[i]) {
                satelliteLink.findMasterLink(value[i]);
                continue;
            }
            boolean mod = false;
            for (int k = 0; k < columns; ++k) {
                if (modified[i][k]) {
                    mod = true;
                    break;
                }
            }
            if (mod)
                satelliteLink.findMasterLink(value[i]);
        }

        // One flag per link index; each set flag gives one stamp, so a link found for several rows
        // is stamped only once.
        boolean[] foundIndex = satelliteLink.getFoundIndizes();

        for (int i = 0; i < foundIndex.length; ++i)
            if (foundIndex[i])
                updateSingleAfter(parent, i, valueIndices);
    }

    private enum ModColumn {USR, DATE, COUNT}
}
