/*
 * Builds an output format that writes imported rows into staging tables. Creating the format opens
 * a transaction, draws a session number from the _IMPACT_S sequence and inserts one session row
 * into the _IMPACT table. Each written row then becomes an insert into _IMPBUF that is tied to
 * that session through _IMPACT_S.CURRVAL. The inner format is wrapped in a
 * HospitalOutputDataFormat whose processPatient hook inserts a buffer row holding an error message
 * instead of column values. Commit and rollback both go to the view context's data source.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Suppliers;

import iowizard.io.DataFormatException;
import iowizard.io.DataObject;
import iowizard.io.HospitalOutputDataFormat;
import iowizard.io.OutputDataFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.TransactionException;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * <p>
 * Creates an OutputDataFormat which can write its data in
 * a xcnf staging view.
 * </p>
 */
public abstract class AbstractStagingViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

    /**
     * Default column that receives each buffer row's _IMPBUF_S.NEXTVAL value.
     */
    private static final String DEFAULT_ORDER_IMPORTED_COLUMN_NAME = "NR";

    /**
     * The second %s is "," or "", so any extra session columns follow MOD_DATUM. For base table T
     * with no extras, the result plus the joining suffix is "insert into
     * T_IMPACT(NR,TYP,ERZ_BENUTZER_NR,ERZ_DATUM,MOD_BENUTZER_NR,MOD_DATUM)".
     */
    private static final String SESSION_INSERT_HEADER = "insert into %s_IMPACT(NR,TYP,ERZ_BENUTZER_NR,ERZ_DATUM,MOD_BENUTZER_NR,MOD_DATUM%s";

    /**
     * The four placeholders take the session number, the activity type and the user id twice, and
     * SYSDATE fills both dates.
     */
    private static final String SESSION_INSERT_HEADER_VALUES = "values(?,?,?,SYSDATE,?,SYSDATE%s";

    /**
     * Ends with a comma because the importable column names are appended after it. The first %s is
     * the order column and the second is the session column.
     */
    private static final String INSERT_HEADER = "insert into %s_IMPBUF(%s,%s,ERZ_BENUTZER_NR,ERZ_DATUM,MOD_BENUTZER_NR,MOD_DATUM,";

    /**
     * The session link uses CURRVAL, which is the value last drawn by NEXTVAL on the same database
     * session, that is, the number drawn in init.
     */
    private static final String INSERT_HEADER_VALUES = "values(%s_IMPBUF_S.NEXTVAL,%s_IMPACT_S.CURRVAL,?,SYSDATE,?,SYSDATE,";

    /**
     * Memoized and lazy, so the format runs on the first get(), after the constructor has assigned
     * the names it reads.
     */
    private final Supplier<String> insertHeaderSupplier = Suppliers.memoize(() -> String.format(INSERT_HEADER,
            this.getDatabaseBaseTableName(),
            this.getOrderImportedColumnName(),
            this.getSessionColumnName()));

    private final Supplier<String> insertHeaderValuesSupplier = Suppliers.memoize(() -> String.format(INSERT_HEADER_VALUES,
            this.getDatabaseBaseTableName(),
            this.getDatabaseBaseTableName()));

    private final String databaseBaseTableName;

    private final String orderImportedColumnName;

    private final String sessionColumnName;

    /**
     * Stays -1 until a format is created, and each makeOutputDataFormat call overwrites it with
     * the newest session number.
     */
    private Long sessionNo = -1L;

    protected AbstractStagingViewOutputDataFormatFactory(final ViewModel viewModel, final String databaseBaseTableName) {
        this(viewModel, databaseBaseTableName, DEFAULT_ORDER_IMPORTED_COLUMN_NAME, "IMPACT_NR");
    }

    protected AbstractStagingViewOutputDataFormatFactory(final ViewModel viewModel, final String databaseBaseTableName,
                                                         final String orderImportedColumnName, final String sessionColumnName) {
        super(viewModel);
        this.databaseBaseTableName = databaseBaseTableName;
        this.orderImportedColumnName = orderImportedColumnName;
        this.sessionColumnName = sessionColumnName;
    }

    protected final String getDatabaseBaseTableName() {
        return databaseBaseTableName;
    }

    protected final String getOrderImportedColumnName() {
        return orderImportedColumnName;
    }

    protected final String getSessionColumnName() {
        return sessionColumnName;
    }

    /**
     * Returns the session number of the most recently created format, or -1 before any has been
     * created.
     */
    public final Long getSessionNo() {
        return sessionNo;
    }

    /**
     * The names are paired by position with getAddtionalSessionValues, so overrides must keep the
     * same count and order.
     */
    protected List<String> getAdditionalSessionColumns() {
        return Collections.emptyList();
    }

    protected List<Object> getAddtionalSessionValues() {
        return Collections.emptyList();
    }

    /**
     * Stored in the session row's TYP column.
     */
    protected abstract String getActivityType();

    @Override
    public OutputDataFormat makeOutputDataFormat() throws IOException {
        final OutputDataFormat outputDataFormat = new OutputDataFormat() {

            // Only columns flagged importable are written.
            private final Predicate<AbstractColumnDesc> importableColumnPredicate = (input) -> input.importable;

            // The order of getAllColumnDescs fixes both the SQL column order and the argument
            // order in makeInsertSqlArgs.
            private final Supplier<List<AbstractColumnDesc>> importableColumnsSupplier = Suppliers.memoize(() -> Arrays
                    .stream(AbstractStagingViewOutputDataFormatFactory.this.getViewModel().getAllColumnDescs())
                    .filter(this.importableColumnPredicate)
                    .collect(Collectors.toUnmodifiableList()));

            // For table T with columns NR and IMPACT_NR and importable A,B, this yields "insert
            // into
            // T_IMPBUF(NR,IMPACT_NR,ERZ_BENUTZER_NR,ERZ_DATUM,MOD_BENUTZER_NR,MOD_DATUM,A,B)values(T_IMPBUF_S.NEXTVAL,T_IMPACT_S.CURRVAL,?,SYSDATE,?,SYSDATE,?,?)".
            private final Supplier<String> insertSqlSupplier = Suppliers.memoize(() -> new StringBuilder(this.importableColumnsSupplier.get()
                    .stream()
                    .map((columDesc) -> columDesc.columnName)
                    .collect(Collectors.joining(",", insertHeaderSupplier.get(), ")")))
                    .append(
                            this.importableColumnsSupplier
                                    .get()
                                    .stream()
                                    .map((columDesc) -> "?")
                                    .collect(Collectors.joining(",", insertHeaderValuesSupplier.get(), ")"))
                    ).toString());

            // Set in init and reused as both the creating and the modifying user for every buffer
            // row.
            private Integer importUserId;

            {
                // Runs after the field initializers above, so constructing the format already
                // opens the session, and an IOException from init propagates out of
                // makeOutputDataFormat.
                this.init();
            }

            private void init() throws IOException {
                final ViewContext viewContext = AbstractStagingViewOutputDataFormatFactory.this.getViewModel().getViewContext();
                final XCNFDataSource xcnfDataSource = viewContext.getDataSource();
                try {
                    // This transaction stays open and is ended only by commit or rollback on this
                    // format.
                    xcnfDataSource.beginTransaction();
                    final String sqlToInitSessionNo = String.format("select %s_IMPACT_S.NEXTVAL from dual", getDatabaseBaseTableName());
                    // Written into the outer factory so that getSessionNo reports it.
                    AbstractStagingViewOutputDataFormatFactory.this.sessionNo = new JdbcTemplate(xcnfDataSource).queryForObject(sqlToInitSessionNo, Long.class);
                    this.importUserId = ViewContexts.getUserIdFor(viewContext);
                    final List<String> additionalSessionColumns = getAdditionalSessionColumns();
                    // The comma is needed only when extra columns or placeholders follow MOD_DATUM
                    // and SYSDATE.
                    final String commaOrEmpty = !additionalSessionColumns.isEmpty() ? "," : "";
                    final String sqlToInitSession = new StringBuilder(additionalSessionColumns
                            .stream()
                            .collect(Collectors.joining(",", String.format(SESSION_INSERT_HEADER, getDatabaseBaseTableName(), commaOrEmpty), ")")))
                            .append(
                                    additionalSessionColumns.stream()
                                            .map((column) -> "?")
                                            .collect(Collectors.joining(",", String.format(SESSION_INSERT_HEADER_VALUES, commaOrEmpty), ")"))
                            ).toString();
                    // The order matches the placeholders NR, TYP, ERZ_BENUTZER_NR and
                    // MOD_BENUTZER_NR, with any extra values after them.
                    final ArrayList<Object> argsToInitSession = new ArrayList<>(List.of(sessionNo,
                            getActivityType(),
                            this.importUserId,
                            this.importUserId));
                    argsToInitSession.addAll(getAddtionalSessionValues());
                    new JdbcTemplate(
                            getViewModel()
                                    .getViewContext()
                                    .getDataSource()
                    ).update(
                            sqlToInitSession,
                            argsToInitSession.toArray()
                    );
                } catch (final DataAccessException failure) {
                    // Undoes the partial session so that no format is returned with a half-built
                    // session.
                    xcnfDataSource.rollback();
                    throw new IOException(failure);
                }
            }

            // Ending the transaction is left to commit or rollback.
            @Override
            public void close() {
                //nothing to be done
            }

            @Override
            public void write(final DataObject dataobject) throws DataFormatException, InterruptedException {
                // The arguments are built outside the try, so only database failures are reported
                // as a DataFormatException for this row.
                final Object[] insertSqlArgs = this.makeInsertSqlArgs(dataobject);
                try {
                    new JdbcTemplate(getViewModel().getViewContext().getDataSource()).update(
                            insertSqlSupplier.get(),
                            insertSqlArgs
                    );
                } catch (final DataAccessException failure) {
                    // The failing data object is attached so that the wrapping format receives the
                    // row together with its cause.
                    throw new DataFormatException(dataobject, (failure));
                }
            }

            private Object[] makeInsertSqlArgs(final DataObject dataobject) {
                final List<Object> args = new ArrayList<>();
                // Two user ids fill the ERZ and MOD placeholders, then one value per importable
                // column is looked up by name, in the same order as insertSql.
                args.add(this.importUserId);
                args.add(this.importUserId);
                for (final AbstractColumnDesc columnDesc : this.importableColumnsSupplier.get()) {
                    args.add(dataobject.getObject(columnDesc.columnName));
                }
                return args.toArray();
            }

            @Override
            public void commit() throws DataFormatException {
                try {
                    getViewModel()
                            .getViewContext()
                            .getDataSource()
                            .commit();
                } catch (final TransactionException txex) {
                    // No single row is involved, so no data object is attached.
                    throw new DataFormatException(null, txex);
                }
            }

            @Override
            public void rollback() throws DataFormatException {
                try {
                    getViewModel()
                            .getViewContext()
                            .getDataSource()
                            .rollback();
                } catch (final TransactionException txex) {
                    // The same as commit: a transaction failure is reported without a data object.
                    throw new DataFormatException(null, txex);
                }
            }
        };
        return new HospitalOutputDataFormat<>(outputDataFormat) {

            // Reuses the buffer headers with the single column IMPORT_INFO, giving
            // "...MOD_DATUM,IMPORT_INFO)values(T_IMPBUF_S.NEXTVAL,T_IMPACT_S.CURRVAL,?,SYSDATE,?,SYSDATE,?)".
            private final String patientSql = String.format("%sIMPORT_INFO)%s?)",
                    insertHeaderSupplier.get(),
                    insertHeaderValuesSupplier.get());

            // Looked up separately from the inner format's user id, when this wrapper is
            // constructed.
            private final Integer importUserId = ViewContexts.getUserIdFor(
                    AbstractStagingViewOutputDataFormatFactory.this.getViewModel()
                            .getViewContext()
            );

            @Override
            protected void processPatient(final DataObject dataobject, final Exception cause) throws DataFormatException, InterruptedException {
                // There is no catch here, so a DataAccessException from this insert propagates
                // unchecked.
                new JdbcTemplate(getViewModel().getViewContext().getDataSource()).update(
                        this.patientSql,
                        this.makePatientSqlArgs(dataobject, cause)
                );
            }

            private Object[] makePatientSqlArgs(final DataObject dataobject, final Throwable error) {
                final List<Object> args = new ArrayList<>();
                args.add(this.importUserId);
                args.add(this.importUserId);
                // Three arguments in placeholder order: creating user, modifying user, then the
                // message for IMPORT_INFO.
                args.add(this.makeErrorMessage(dataobject, error));
                return args.toArray();
            }

            private String makeErrorMessage(final DataObject dataobject, final Throwable error) {
                // The message is the fixed prefix, the cause's message, a newline, and then the
                // data object's string form.
                return new StringBuilder("Zeile wurde nicht richtig importiert: ")
                        .append(error.getMessage())
                        .append('\n')
                        .append(dataobject)
                        .toString();
            }
        };
    }
}
