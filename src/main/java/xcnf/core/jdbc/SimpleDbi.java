/*
 * Reads view rows from the database and writes edited rows back, with generated SQL text. On the
 * read side, buildQuery assembles a SELECT from the base query, an optional where modifier, the
 * user condition, a ROWNUM limit and an ORDER BY. executeQuery runs it directly, or, on the Swing
 * event thread, on a SwingWorker with a progress dialog and periodic "continue?" prompts,
 * buffering rows in myRowList until loadViewModel hands them over. On the write side, store sorts
 * each row into delete, insert or update, runs generated or cached custom statements per table,
 * and records touched rows in myUpdated for confirm to clear their flags. getAuthorized fills
 * myOwner and myAgent, which the check methods read afterwards.
 */
package xcnf.core.jdbc;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.auth.util.PropertyUtils;
import xcnf.basicPackage.AccessDesc;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.basicPackage.IViewModelX;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFContentDataSource;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.context.XCNFDataSources;
import xcnf.core.context.XCNFProperties;
import xcnf.core.keylist.AgentType;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.JDialogUtilities;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.WhereModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescClob;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.ActionExecutor;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ForwardingViewQuery;
import xcnf.core.view.query.Queries;
import xcnf.core.view.query.QueryPart;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.query.VoidCondition;

/**
 * The Dbi implementation which runs the queries.
 */

abstract class SimpleDbi implements Dbi {

    private static final Logger logger = LoggerFactory.getLogger(SimpleDbi.class);

    /**
     * Each *_OFFSET is the length of its keyword, so the DML builders can setLength back to just
     * the keyword and reuse one StringBuilder for every table they loop over.
     */
    private static final String INSERT_INTO = "INSERT INTO ";
    private static final int INSERT_INTO_OFFSET = INSERT_INTO.length();
    private static final String VALUES = ") VALUES (";
    private static final int VALUES_OFFSET = VALUES.length();
    private static final String UPDATE = "UPDATE ";
    private static final int UPDATE_OFFSET = UPDATE.length();
    private static final String DELETE_FROM = "DELETE FROM ";
    private static final int DELETE_FROM_OFFSET = DELETE_FROM.length();
    private static final String WHERE = " WHERE ";
    private static final String AND = " AND ";
    private static final String ORDER_BY = " ORDER BY ";

    // estimated memory sizes in bytes
    private static final int OBJECT_SHELL_SIZE = 8;
    /**
     * They feed estimateRowCapacity, which adds them up per column with 4-byte references assumed;
     * the sums are rough guesses rather than measured sizes.
     */
    private static final int OBJREF_SIZE = 4;
    private static final int LONG_FIELD_SIZE = 8;
    private static final int INT_FIELD_SIZE = 4;
    private static final int CHAR_FIELD_SIZE = 2;
    private static final int DOUBLE_FIELD_SIZE = 8;

    /**
     * The initial capacity of three matches the three statement strings a view can define (insert,
     * update and delete).
     */
    private static final int STATEMENT_SCOPE_COUNT = 3;
    /**
     * Maps a raw semicolon-separated statement string to its parsed templates, so each distinct
     * string is split once per instance; the empty string maps to an empty list, which the DML
     * methods read as "use the generated default SQL".
     */
    private final LoadingCache<String, List<SqlTemplate>> statementToTemplateCache = CacheBuilder.newBuilder()
            .initialCapacity(STATEMENT_SCOPE_COUNT)
            .concurrencyLevel(1)
            .build(new SqlTemplateCacheLoader());
    /**
     * When true, extractRow ignores thread interrupts, the cancellable path never prompts, and no
     * progress dialog is shown.
     */
    private final boolean uninterruptible;

    /**
     * Empty until a query has run; set inside the result set extractors, by a NO answer to the
     * prompt, or to CANCELLED when the background load is cancelled.
     */
    private Optional<Dbi.State> state = Optional.empty();
    /**
     * Set by buildQuery whenever withRowNum is true; the cancellable path compares the row count
     * with it to report CONSTRAINED.
     */
    private int maxRowNum;
    private Optional<ViewQuery> myQuery = Optional.empty();
    /**
     * Tells whether the base SQL already contains a WHERE, which decides if later conditions are
     * joined with AND or start a new WHERE.
     */
    private boolean myContainsWhere;
    /**
     * Never null: setWhereUsr stores VoidCondition for null, and the builders test for
     * VoidCondition to mean "no user filter".
     */
    private Condition myWhereUsr = VoidCondition.get();
    private WhereModifier myWhereModifier;
    private String myOrderBy;
    private String myOrderByUsr;
    /**
     * Filled by executeQuery and emptied again by loadViewModel or reset.
     */
    private List<Object[]> myRowList = new ArrayList<>();
    /**
     * myOwner and myAgent hold the first row of the access-control query (both -1 when it returns
     * no row); myKey holds the current user's key for the view's key type.
     */
    private int myOwner;
    private int myAgent;
    private int myKey;
    /**
     * Indices of rows that store wrote; only the first myCurrent entries are valid, and confirm
     * reads and then drops them.
     */
    private int[] myUpdated;
    private int myCurrent;
    protected ViewQuery lastQuery;
    /**
     * Appended straight after the table name in every generated INSERT, UPDATE and DELETE; empty
     * by default.
     */
    private String myLink = "";

    /**
     * Column indices that have an updateType, built lazily by makeUpdater; defaultUpdateRow also
     * reads it to exempt auto-updated columns from checkUpdate.
     */
    private int[] myUpdater;

    /**
     * The modifier is told about a stored row only for the table or template whose loop index
     * equals myModIndex, which setModifier resets to 0.
     */
    private DbiModifier myModifiers;
    private int myModIndex;

    /**
     * @param uninterruptible whether queries can not be interrupted
     */
    SimpleDbi(boolean uninterruptible) {
        this.uninterruptible = uninterruptible;
    }

    @Override
    public final void setQuery(ViewQuery query, boolean where) {
        // A null query is kept as an empty Optional, and every execute and refresh method then
        // returns early without touching the database.
        myQuery = Optional.ofNullable(query);
        myContainsWhere = where;
    }

    /**
     * Checks whether no query has been set.
     *
     * @return whether no query has been set
     */
    final boolean isQueryEmpty() {
        return myQuery.isEmpty();
    }

    @Override
    public final void setWhereUsr(Condition where) {
        this.myWhereUsr = Objects.requireNonNullElseGet(where, VoidCondition::get);
    }

    @Override
    public Condition getWhereUsr() {
        return myWhereUsr;
    }

    @Override
    public final void setWhereModifier(WhereModifier whereModifier) {
        myWhereModifier = whereModifier;
    }

    @Override
    public final void setOrderBy(String orderBy) {
        myOrderBy = orderBy;
    }

    @Override
    public final void setOrderByUsr(String orderByUsr) {
        myOrderByUsr = orderByUsr;
    }

    /**
     * Called once per fetched row with the number of rows buffered so far; subclasses decide what
     * fetch size to set from that count.
     */
    protected abstract void setFetchSize(ResultSet resultSet, int size) throws SQLException;

    @SuppressWarnings("OverlyLongLambda")
    @Override
    public final Object[] refreshRow(ViewModel viewModel, String where) throws SQLException {
        // With no query set, or when no row matches, the result is an empty array rather than
        // null.
        if (isQueryEmpty()) {
            return new Object[]{};
        }
        // The where text is inlined after a forced newline, so a trailing -- comment in the base
        // SQL cannot swallow it; e.g. "SELECT * FROM T WHERE A=1 -- x" plus "ID=5" gives "...--
        // x\n AND ID=5".
        final String query = where == null ? myQuery.get().getSQL()
                : escapeFromPossibleSqlLineComment(new StringBuilder(myQuery.get().getSQL()))
                .append((myContainsWhere) ? SimpleDbi.AND : SimpleDbi.WHERE).append(where).toString();
        // Properties are replaced after concatenation, so placeholders inside the where argument
        // are replaced as well.
        final String sql = PropertyUtils.replaceProperties(query,
                viewModel.getViewContext().getInstance(XCNFProperties.class));
        try {
            // Only the base query's bindings are passed; the where argument must therefore carry
            // its values inline.
            return new JdbcTemplate(viewModel.getViewContext().getInstance(XCNFContentDataSource.class))
                    .query(sql, (ResultSetExtractor<Object[]>) rs -> {
                        if (rs.next()) {
                            final AbstractColumnDesc[] descs = viewModel.getAllColumnDescs();
                            final Object[] result = new Object[descs.length];

                            for (int i = 0; i < descs.length; i++) {
                                // Added columns have no result set column; the loop stops at the
                                // first one, so they are expected to come last, and their entries
                                // stay null.
                                if (descs[i].isAdded()) {
                                    break;
                                }
                                result[i] = descs[i].getResultSetValue(rs, i + 1);
                            }

                            // A second row raises IncorrectResultSizeDataAccessException with an
                            // expected size of 1, which the catch below turns into an
                            // SQLException.
                            if (rs.next()) { // is only one?
                                throw new IncorrectResultSizeDataAccessException(sql, 1);
                            }
                            return result;
                        }
                        return new Object[]{};
                    }, myQuery.get().getBindings().toArray());
        } catch (final DataAccessException failure) {
            throw SqlExecutor.translateToSQLException(failure);
        }
    }

    @Override
    public void executeQuery(ViewModel viewModel) throws SQLException {
        if (isQueryEmpty()) {
            return;
        }
        // The plain refresh always asks for both the ORDER BY and the ROWNUM limit.
        executeQuery(viewModel, buildQuery(viewModel, true, true),
                viewModel.getAllColumnDescs());
    }

    @Override
    public final void executeQuery(ViewModel viewModel, String originalQuery, String head, String tail) throws SQLException {
        if (isQueryEmpty()) {
            return;
        }

        // term is the text the current base SQL has beyond originalQuery; e.g. an original of 20
        // characters and current SQL of 35 give its last 15 characters, and null when the SQL is
        // not longer.
        String term = null;
        if (originalQuery != null) {
            final int originalLen = originalQuery.length();
            if (myQuery.get().getSQL().length() > originalLen) {
                term = myQuery.get().getSQL().substring(originalLen);
            }
        }
        final ViewQuery query = buildQuery(viewModel.getViewContext(), head, tail, term);
        executeQuery(viewModel, query, viewModel.getAllColumnDescs());
    }

    private void executeQuery(ViewModel viewModel, ViewQuery query, AbstractColumnDesc[] descs)
            throws SQLException {
        // The buffered rows are replaced only after the query succeeds; lastQuery keeps the
        // undecorated query, without the trace comment.
        myRowList = dispatchExecuteQuery(viewModel, query, descs);
        lastQuery = query;
    }

    private List<Object[]> dispatchExecuteQuery(ViewModel viewModel, ViewQuery query,AbstractColumnDesc[] descs)
            throws SQLException {
        ViewQuery decoratedQuery = decorateQuery(viewModel.getViewDesc(), query);
        // On the event thread the load moves to a background worker so the UI stays responsive and
        // can be cancelled; any other thread runs it synchronously.
        return SwingUtilities.isEventDispatchThread()
                ? doExecuteQueryCancellable(viewModel, decoratedQuery, descs)
                : doExecuteQuery(viewModel, decoratedQuery, descs);
    }

    private List<Object[]> doExecuteQuery(ViewModel viewModel, ViewQuery query, AbstractColumnDesc[] descs)
            throws SQLException {
        // The after-action runs in finally, so it pairs with the before-action even when the query
        // fails.
        final ActionExecutor actionExecutor = ActionExecutor.of(viewModel);
        actionExecutor.executeBeforeAction();
        try {
            return new JdbcTemplate(viewModel.getViewContext().getInstance(XCNFContentDataSource.class))
                    .query(query.getSQL(), (ResultSetExtractor<List<Object[]>>) rs -> {
                        final List<Object[]> extractedRows = bufferData(rs, descs);
                        // This path reports COMPLETE whatever the row count; only the cancellable
                        // path tells LIMITED and CONSTRAINED apart.
                        state = Optional.of(Dbi.State.COMPLETE);
                        return extractedRows;
                    }, query.getBindings().toArray());
        } catch (final DataAccessException failure) {
            throw SqlExecutor.translateToSQLException(failure);
        } finally {
            actionExecutor.executeAfterAction();
        }
    }

    @SuppressWarnings({"ClassWithMultipleLoggers", "NestedAssignment"})
    private List<Object[]> doExecuteQueryCancellable(final ViewModel viewModel, final ViewQuery query,
                                                     final AbstractColumnDesc[] descs)
            throws SQLException {

        logger.trace("execute query cancellable...");

        // The event thread waits on this monitor for up to 500 ms; the worker notifies it when it
        // finishes or is about to prompt, so short loads never show a progress dialog.
        final Object lockEDT = new Object();
        // Set by the event thread when a dialog is created, and read by the worker in done and
        // waitForDialogFocus; it stays null when no dialog was needed.
        final AtomicReference<JDialog> optionalProgressDialog = new AtomicReference<>();

        @SuppressWarnings({"RefusedBequest", "SerializableInnerClassWithNonSerializableOuterClass"})
        final SwingWorker<List<Object[]>, Void> worker = new SwingWorker<>() {
            final List<Object[]> extractedRows = new ArrayList<>();
            final ViewDesc vd = viewModel.getViewDesc();
            // Prompting is on only when an interval is set, it differs from the maximum, the view
            // wants warnings and the query is interruptible; a YES_ALL answer turns it off.
            boolean mustAsk = vd.getSelectInterval() > 0 && vd.getSelectInterval() != vd.getSelectMax()
                    && vd.isMustWarn() && !uninterruptible;
            boolean mySkipSubsequentRows;
            // The worker parks on isWatching while the event thread shows the prompt; process
            // signals it after the answer has been applied.
            final ReentrantLock lockWorker = new ReentrantLock();
            final java.util.concurrent.locks.Condition isWatching = lockWorker.newCondition();

            int myCurrentSize;

            @Override
            protected List<Object[]> doInBackground() throws SQLException, InterruptedException {
                final ActionExecutor actionExecutor = ActionExecutor.of(viewModel);
                actionExecutor.executeBeforeAction();
                try {
                    return doExecuteQuery();
                } finally {
                    actionExecutor.executeAfterAction();
                }
            }

            private List<Object[]> doExecuteQuery() throws SQLException, InterruptedException {
                try {
                    logger.trace("do execute query...");
                    Global.fireTaskStarted(this);

                    return new JdbcTemplate(viewModel.getViewContext().getInstance(XCNFContentDataSource.class))
                            .query(query.getSQL(), (ResultSetExtractor<List<Object[]>>) rs -> {
                        while (rs.next()) {
                            extractedRows.add(extractRow(rs, descs));

                            final int size = extractedRows.size();
                            // Here the count includes the row just added, unlike bufferData, which
                            // passes the count before adding.
                            setFetchSize(rs, size);

                            // With an interval of 500 the user is asked at 500, 1000, 1500 and so
                            // on, while the limit allows it.
                            if (mustAsk && size >= vd.getSelectInterval() && (size % vd.getSelectInterval()) == 0) {
                                promptUserOnEDT();
                            }

                            // After a NO answer the loop stops once the current row has been kept,
                            // so the result holds exactly the rows counted in the prompt.
                            if (mySkipSubsequentRows) {
                                break;
                            }
                        }

                        myCurrentSize = extractedRows.size();
                        // Priority: INCOMPLETE if the user truncated; else LIMITED if the count
                        // equals selectMax; else CONSTRAINED if it equals maxRowNum; else
                        // COMPLETE. E.g. selectMax 1000 and exactly 1000 rows gives LIMITED.
                        state = Optional.of(mySkipSubsequentRows ? Dbi.State.INCOMPLETE
                                : myCurrentSize == vd.getSelectMax()
                                ? Dbi.State.LIMITED
                                : myCurrentSize == maxRowNum ? Dbi.State.CONSTRAINED : Dbi.State.COMPLETE);
                        return extractedRows;
                    }, query.getBindings().toArray());
                } catch (final DataAccessException failure) {
                    throw SqlExecutor.translateToSQLException(failure);
                } finally {
                    // Notifying in finally ends the event thread's initial wait even when the
                    // query fails early.
                    unlockEDT();
                    SwingWorkers.waitForDialogFocus(optionalProgressDialog);
                    logger.trace("done with execute query.");
                }
            }

            // ResultSetExtractor may only throw SQLException, so an interrupt while waiting is
            // wrapped, with the interrupt flag set again first.
            private void promptUserOnEDT() throws SQLException {
                try {
                    publishSynchronized();
                } catch (final InterruptedException interrupt) {
                    Thread.currentThread().interrupt();
                    throw new SQLException(interrupt);
                }
            }

            private void publishSynchronized() throws InterruptedException {
                // The lock is taken before publishing, and await releases it; process must take
                // the same lock to signal, so the signal cannot come before the worker is waiting.
                lockWorker.lock();
                try {
                    // Waking the event thread first lets it leave its initial wait before the
                    // prompt is queued.
                    unlockEDT();
                    publish((Void)null);
                    isWatching.await();
                } finally {
                    lockWorker.unlock();
                }
            }

            private void unlockEDT() {
                synchronized (lockEDT) {
                    lockEDT.notifyAll();
                }
            }

            @Override
            protected void process(List<Void> chunks) {
                lockWorker.lock();
                try {
                    // The question is skipped once cancelled, but the signal is always sent so the
                    // worker never stays parked.
                    if (!this.isCancelled()) {
                        processSynchronized();
                    }
                    isWatching.signal();
                } finally {
                    lockWorker.unlock();
                }
            }

            private void processSynchronized() {
                // The prompt shows the number of rows loaded so far; any answer not handled below
                // falls through, and loading goes on to the next interval.
                final JOptionPanes.Option option = JOptionPanes.ask(Global.getMainFrame(),
                        "Ihre Abfrage lieferte bereits " + extractedRows.size() + " Ergebnis-Datensätze.\n" +
                                "Soll mit dem Laden fortgefahren werden?", "Hinweis");
                switch (option) {
                    case YES_ALL:
                        mustAsk = false;
                        break;
                    case NO:
                        // truncate result set
                        state = Optional.of(Dbi.State.INCOMPLETE);
                        mySkipSubsequentRows = true;
                        break;
                    case CANCEL:
                        // cancel(true) interrupts the worker thread; its next extractRow call then
                        // throws, and get on the event thread raises CancellationException.
                        this.cancel(true);
                        break;
                }
            }

            @Override
            protected void done() {
                logger.trace("on done...");
                try {
                    // The warning appears only when the load stopped exactly at selectMax or at
                    // maxRowNum.
                    if (vd.isMustWarn() && !state.isEmpty()
                            && (state.get() == Dbi.State.LIMITED || state.get() == Dbi.State.CONSTRAINED)) {

                        JOptionPane.showMessageDialog(Global.getMainFrame(),
                                "<html>Die maximale Anzahl von "
                                        + myCurrentSize + " wurde erreicht." + "<br>"
                                        + "Wahrscheinlich wurden nicht alle vorgehaltenen Daten geladen!",
                                "Warnung",
                                JOptionPane.WARNING_MESSAGE);
                    }
                } finally { // dispose error dialog before progress dialog to keep focus
                    // Pairs with fireTaskStarted in doExecuteQuery; the progress dialog is hidden
                    // and disposed only if one was created.
                    Global.fireTaskFinished(this);
                    final JDialog progressDialog = optionalProgressDialog.get();
                    if (progressDialog != null) {
                        progressDialog.setVisible(false);
                        progressDialog.dispose();
                    }
                    logger.trace("done with done.");
                }
            }
        };
        // ready to take off!
        worker.execute();
        // wait synchronized on the lockEDT object!
        synchronized (lockEDT) {
            try {
                // Returns early when the worker notifies; otherwise, after 500 ms, the code below
                // decides whether a progress dialog is needed.
                lockEDT.wait(500L);  // major magic number here!
            } catch (final InterruptedException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
            }
        }
        // A dialog is created only if the worker is still running after the wait and the query may
        // be cancelled.
        if (!worker.isDone() && !uninterruptible) { // ask for progress monitor
            // Falls back to the main frame when the view has no window of its own.
            final Window owner = Objects.requireNonNullElseGet(ViewModels.findWindow(viewModel),
                            Global::getMainFrame);
            final String title = String.format("Lade Daten für %s ...", ViewModels.getViewTitle(viewModel));
            // The last argument passes whether the data source supports interrupting transactions.
            optionalProgressDialog.set(JDialogs.newCancellableProgressDialog(worker, owner, title,
                    Dialog.ModalityType.DOCUMENT_MODAL, true,
                    XCNFDataSources.isInterruptingTransactionsSupported(viewModel.getViewContext().getDataSource())));
            // Checked again because the worker may have finished while the dialog was being built.
            if (!worker.isDone()) {
                final JDialog progressDialog = optionalProgressDialog.get();
                Utilities.centerDialogToReference(progressDialog, Global.getMainFrame());
                JDialogUtilities.fadeIn(progressDialog, 0);
            }
        }
        try {
            // Blocks until the worker ends and returns the rows it collected.
            return worker.get();
        } catch (final InterruptedException | CancellationException failure) {
            logger.debug("Encountered interrupted or cancellation Exception.", failure);
            Thread.currentThread().interrupt();
            // Cancellation yields an empty list and the CANCELLED state instead of an exception,
            // with the interrupt flag set again.
            state = Optional.of(Dbi.State.CANCELLED);
            return new ArrayList<>();
        } catch (final ExecutionException failure) {
            // Failures thrown in doInBackground, including translated SQLExceptions, arrive
            // wrapped in ExecutionException.
            throw new SQLException("Background data retrieval failed.", failure);
        } finally {
            logger.trace("got result.");
        }
    }

    @Override
    public final ViewQuery buildQuery(ViewModel viewModel, boolean withOrderBy, boolean withRowNum) {
        boolean where = myContainsWhere;
        StringBuilder query = new StringBuilder(myQuery.map(QueryPart::getSQL).orElse(""));
        // Starts from the base SQL and bindings, or from empty text and no bindings when no query
        // is set.
        List<Object> bindings = myQuery.map(QueryPart::getBindings).orElseGet(Collections::emptyList);

        // The modifier may edit the text in place and returns whether a WHERE is now present.
        if (myWhereModifier != null) {
            where = myWhereModifier.modifyWhere(query, where);
        }

        List<Annotation> annotations = viewModel.getViewDesc().getAnnotations();

        // The user condition is skipped when it is VoidCondition or when the view is annotated
        // NO_ADDITIONAL_WHERE_CONDITIONS.
        if (!(myWhereUsr instanceof VoidCondition) && !Annotations.isAnnotated(Annotation.Type.NO_ADDITIONAL_WHERE_CONDITIONS, annotations)) {
            escapeFromPossibleSqlLineComment(query).append((where) ? SimpleDbi.AND : SimpleDbi.WHERE);
            query.append(myWhereUsr.getSQL());
            // Base bindings come first and user bindings after them, matching the order of their
            // placeholders in the text.
            bindings = (bindings.isEmpty())
                    ? myWhereUsr.getBindings()
                    : Stream.concat(bindings.stream(), myWhereUsr.getBindings().stream()).collect(Collectors.toList());
            where = true;
        }

        if (withRowNum) {
            // maxRowNum is computed even when NO_ROWNUM_LIMIT suppresses the clause, so the
            // cancellable path can still report CONSTRAINED.
            maxRowNum = estimateMaxRowNum(viewModel);
            if (!Annotations.isAnnotated(Annotation.Type.NO_ROWNUM_LIMIT, annotations)) {
                escapeFromPossibleSqlLineComment(query).append((where) ? SimpleDbi.AND : SimpleDbi.WHERE);
                query.append(getRowNumConstraint(viewModel.getViewDesc(), maxRowNum));
            }
        }

        if (withOrderBy) {
            // The user's ordering wins over the view's own; with neither set, no ORDER BY is
            // added.
            if (myOrderByUsr != null) {
                escapeFromPossibleSqlLineComment(query).append(ORDER_BY).append(myOrderByUsr);
            } else if (myOrderBy != null) {
                escapeFromPossibleSqlLineComment(query).append(ORDER_BY).append(myOrderBy);
            }
        }

        Queries.resolveQueryParameters(viewModel, query.toString());
        // Parameters are resolved against the view model together with the collected bindings to
        // give the final query.
        return Queries.resolveQueryParameters(viewModel, query.toString(), bindings.toArray());
    }

    /**
     * Allows half the estimated row capacity; e.g. an estimate of 2,000,000 rows gives a limit of
     * 1,000,000.
     */
    static int estimateMaxRowNum(ViewModel viewModel) {
        return estimateRowCapacity(viewModel) / 2;
    }

    static String getRowNumConstraint(ViewDesc viewDesc, int maxRowNum) {
        // A selectMax of -1 means the view sets no limit; e.g. selectMax 500 with maxRowNum
        // 1,000,000 gives "ROWNUM<=500".
        return "ROWNUM<=" + ((viewDesc.getSelectMax() == -1) ? maxRowNum : Math.min(viewDesc.getSelectMax(), maxRowNum));
    }

    private ViewQuery buildQuery(ViewContext ctx, String head, String tail, String term) {
        // Unlike the public buildQuery, this variant adds no row limit or ordering; those are
        // expected in head and tail.
        boolean whereAdded = myContainsWhere;
        StringBuilder query = new StringBuilder();
        List<Object> bindings = new ArrayList<>();

        if (head != null) {
            query.append(head);
            // The user condition is added only when a head is given, and its bindings are the only
            // bindings of the result.
            if (!(myWhereUsr instanceof VoidCondition)) {
                escapeFromPossibleSqlLineComment(query).append((whereAdded) ? SimpleDbi.AND : SimpleDbi.WHERE).append(myWhereUsr.getSQL());
                bindings.addAll(myWhereUsr.getBindings());
                whereAdded = true;
            }
        }
        if (term != null) {
            // The extra base text is kept only when the assembled query has a WHERE, either from
            // the base query or from the user condition.
            if (whereAdded) {
                query.append(term);
            }
        }
        query.append(tail);

        return new SimpleViewQuery(PropertyUtils.replaceProperties(query.toString(),
                ctx.getInstance(XCNFProperties.class)), bindings.toArray(Object[]::new));
    }

    @Override
    public final ViewQuery getLastQuery() {
        return lastQuery;
    }

    List<Object[]> bufferData(ResultSet rs, final AbstractColumnDesc[] columns)
        throws SQLException {

        // bufferData passes the fetch size the row count before the current row, so the first call
        // gets 0.
        List<Object[]> result = new ArrayList<>(100);

        while (rs.next()) {
            int size = result.size();
            setFetchSize(rs, size);
            result.add(extractRow(rs, columns));
        }
        return result;
    }

    private Object[] extractRow(ResultSet rs, AbstractColumnDesc[] columns) throws SQLException {
        // Thread.interrupted clears the flag, so it is set again before throwing, and callers up
        // the stack still see the interrupt.
        if (!this.uninterruptible && Thread.interrupted()) {
            final String msg = "cancelled";
            Thread.currentThread().interrupt();
            throw new SQLException(msg, new InterruptedException());
        }

        final Object[] objs = new Object[columns.length];
        for (int i = 0; i < objs.length; i++) {
            // As in refreshRow, reading stops at the first added column, and the entries after it
            // stay null.
            if (columns[i].isAdded()) {
                break;
            }

            objs[i] = columns[i].getResultSetValue(rs, i + 1);
        }
        return objs;
    }

    @Override
    public final Optional<Dbi.State> getState() {
        return state;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public IViewModelDbi loadViewModel(final IViewModelDbi viewModel) {
        // Both branches call init(0); only the non-empty branch attaches this Dbi and the buffered
        // rows.
        if (!myRowList.isEmpty()) {
            try {
                viewModel.setDbi(this);
                viewModel.init(0);
                viewModel.setRowList(myRowList);
            } finally {
                myRowList.clear(); // save memory while editing...
            }
        } else {
            viewModel.init(0); // empty
        }
        return viewModel;
    }

    @Override
    public final void save(IViewModelX viewModel, boolean insert, boolean update, boolean delete, boolean commit)
            throws SQLException, Exception {
        // store, confirm and commit run in that order; a DbiException from store skips confirm and
        // commit, since store has already rolled back.
        store(viewModel, insert, update, delete);
        confirm(viewModel);
        if (commit) {
            final XCNFDataSource cds = viewModel.getViewContext().getDataSource();
            // Without a data source the commit is skipped silently.
            if (cds != null) {
                cds.commit();
            }
        }
    }

    @Override
    public final void store(IViewModelX viewModel, boolean insert, boolean update, boolean delete)
            throws DbiException, Exception {
        logger.debug("About to store...");
        try {
            // Rows below insertBase were loaded from the database; rows from insertBase up to the
            // insert index are new.
            final int rows = viewModel.getInsertIndex();
            final boolean[] deleted = viewModel.getDeleted();
            final boolean[] invalid = viewModel.getInvalid();
            final int insertBase = viewModel.getInsertBase();
            myUpdated = new int[rows];
            myCurrent = 0;
            for (int i = 0; i < rows; i++) {
                // Invalid rows are skipped and never recorded, so confirm leaves them as they are.
                if (invalid[i]) { // already invalid
                    continue;
                }
                // A deleted new row issues no SQL but is still recorded, so confirm turns it
                // invalid; e.g. with insertBase 3, a deleted row 4 only lands in myUpdated.
                if (deleted[i]) {
                    if (delete) {
                        if (i < insertBase) {
                            deleteRow(viewModel, i);
                        }
                        myUpdated[myCurrent++] = i;
                    }
                    continue;
                }
                if (i >= insertBase) {
                    if (insert) {
                        insertRow(viewModel, i);
                        myUpdated[myCurrent++] = i;
                    }
                    continue;
                }
                // Loaded rows are recorded only when checkAndSaveRow reports that it actually
                // wrote something.
                if (update && checkAndSaveRow(viewModel, i)) {
                    myUpdated[myCurrent++] = i;
                }
            }
        } catch (final DbiException exc) {
            // Only a DbiException triggers rollback and clears the update buffers; other
            // exceptions propagate with the buffers as they are.
            viewModel.getViewContext().getDataSource().rollback();
            myUpdated = null;
            myCurrent = 0;
            throw exc;
        }
    }

    @SuppressWarnings("AssignmentToCollectionOrArrayFieldFromParameter")
    @Override
    public final void setUpdated(int size, int[] values) {
        this.myCurrent = size;
        // The array is cloned, so later changes by the caller do not affect what confirm reads.
        myUpdated = values.clone();
    }

    /**
     * Confirm the storage. Marks deleted, invalid, and all modentries as 'confirmed'.
     * Mark all modified (new) rows as stored.
     * Resets internal update buffers. The update buffers are only needed between <store> and
     * confirm() and can safely be reset between these two dbi calls.
     *
     * @param viewModel the ViewModel to confirm the storage of
     */

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated(since = "11.1")
    public final void confirm(IViewModelDbi viewModel) {
        final int rows = viewModel.getInsertIndex();
        final boolean[] deleted = viewModel.getDeleted();
        final boolean[] invalid = viewModel.getInvalid();
        final boolean[][] modified = viewModel.getModified();
        final int insertBase = viewModel.getInsertBase();
        final AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();

        // Needs the myUpdated set by store or setUpdated whenever myCurrent is above 0; recorded
        // deleted rows become invalid, and the others get their modification flags cleared.
        for (int i = 0; i < myCurrent; i++) {
            final int index = myUpdated[i];
            if (deleted[index]) {
                deleted[index] = false;
                invalid[index] = true;
            } else {
                Arrays.fill(modified[index], 0, cds.length, false);
            }
        }
        // Every new row has its flags cleared, whether or not store recorded it.
        for (int i = insertBase; i < rows; i++) {
            Arrays.fill(modified[i], 0, cds.length, false);
        }
        // Moving insertBase to the row count makes this batch count as loaded rows for the next
        // store.
        viewModel.setInsertBase(rows);
        myCurrent = 0;
        myUpdated = null;
    }

    /**
     * Clears the buffered rows and the update buffers.
     */

    @Override
    public void reset() {
        myRowList.clear();
        myCurrent = 0;
        myUpdated = null;
    }

    @Override
    public final void deleteRow(IViewModelX viewModel, int row)
            throws DbiException {
        final ViewDesc vd = viewModel.getViewDesc();
        // The delete check runs only when the view defines access-control SQL and the user is not
        // a super user.
        if (vd.getAcSql() != null && !ViewContexts.isSuperUser(viewModel.getViewContext())) {
            checkDelete(viewModel, row);
        }
        // A null delete statement string counts as empty and so selects defaultDeleteRow.
        final List<SqlTemplate> templates = statementToTemplateCache.getUnchecked(Strings.nullToEmpty(vd.getDeleteStatements()));
        if (!templates.isEmpty()) {
            customDeleteRow(viewModel, row, templates);
            return;
        }
        defaultDeleteRow(viewModel, row);
    }

    private void defaultDeleteRow(IViewModelX viewModel, int row) throws DbiException {
        StringBuilder query = new StringBuilder(256);
        final AccessDesc[] ads;
        String columnName;
        int i;
        int size;
        ads = viewModel.getAccessDescs();
        query.append(DELETE_FROM);
        size = ads.length;
        // Tables are deleted in reverse access order, last table first; each pass cuts the builder
        // back to "DELETE FROM ".
        for (i = size - 1; i >= 0; i--) {
            query.setLength(DELETE_FROM_OFFSET);
            columnName = ads[i].getDbSchema();
            if (columnName != null) {
                query.append(columnName).append('.');
            }
            columnName = ads[i].getDbTable();
            query.append(columnName);
            query.append(myLink);
            escapeFromPossibleSqlLineComment(query).append(WHERE);
            // getKeys appends to the given builder and returns it; e.g. schema S, table T, no
            // link, one key gives "DELETE FROM S.T\n WHERE ID=5".
            query = getKeys(query, i, viewModel, row, false);
            final String deleteString = query.toString();
            try {
                SqlExecutor.executeCmd(viewModel.getViewContext(), deleteString);
                // Because of the reverse order, index myModIndex (0) is the last statement run for
                // the row.
                if (myModifiers != null && i == myModIndex) {
                    myModifiers.addAfterStore(Dbi.OperationType.DELETE, viewModel, row, null);
                }
            } catch (final SQLException failure) {
                throw new DbiException(DbiException.DELETE, deleteString, failure, row, viewModel, false);
            } catch (final Exception failure) {
                throw new DbiException(DbiException.UNKNOWN, failure.getMessage(), failure, row);
            }
        }
    }

    private void customDeleteRow(IViewModelX viewModel, int row, List<SqlTemplate> templates) throws DbiException {
        // Templates run in their order in the statement string, each filled with the row's values,
        // and the first failure stops the rest.
        for (int i = 0; i < templates.size(); i++) {
            final String sql = templates.get(i).getSQL(viewModel, row);
            try {
                SqlExecutor.executeCmd(viewModel.getViewContext(), sql);
                if (myModifiers != null && i == myModIndex) {
                    myModifiers.addAfterStore(Dbi.OperationType.DELETE, viewModel, row, null);
                }
            } catch (final SQLException failure) {
                throw new DbiException(DbiException.DELETE, sql, failure, row, viewModel, false);
            } catch (final Exception failure) {
                throw new DbiException(DbiException.UNKNOWN, failure.getMessage(), failure, row);
            }
        }
    }

    @Override
    public StringBuilder getKeys(StringBuilder appendable, int accessIndex, IViewModelX viewModel, int row,
                                 boolean withTableSyn) {
        // A null builder is replaced by a new one, so callers may pass null to get the key
        // condition on its own.
        return appendKeys(appendable != null ? appendable : new StringBuilder(128), accessIndex, viewModel, row, withTableSyn);
    }

    private static StringBuilder appendKeys(StringBuilder appendable,
                                     int accessIndex, IViewModelX viewModel, int row, boolean withTableSyn) {
        final AccessDesc[] accessDescs = viewModel.getAccessDescs();
        // Without an access description at that index, an always-true condition is appended, which
        // does not narrow the statement.
        if (accessDescs == null || accessDescs.length <= accessIndex) {
            // no access description: always true condition
            return SqlTools.appendAlwaysTrueCondition(appendable);
        }
        final AccessDesc accessDesc = accessDescs[accessIndex];
        final int[] pkIndex = accessDesc.getPkIndex();
        final int size = pkIndex.length;
        // Key conditions are joined with AND; e.g. keys ID and VER give "ID=5 AND VER=2".
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                appendable.append(AND);
            }
            final int primaryKeyColumnIndex = pkIndex[i];
            appendKey(appendable, viewModel, row, primaryKeyColumnIndex, withTableSyn);
        }
        return appendable;
    }

    private static void appendKey(StringBuilder appendable, IViewModelX viewModel, int row, int primaryKeyColumnIndex,
                                  boolean withTableSyn) {
        final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(primaryKeyColumnIndex);
        // Table synonyms are added for getAuthorized, whose access-control SQL may name several
        // tables.
        if (withTableSyn) {
            appendable.append(columnDesc.tableSyn).append('.');
        }
        appendable.append(columnDesc.dbColumn);
        final String val = viewModel.storeValue(row, primaryKeyColumnIndex);
        // storeValue gives the SQL literal text; a null value becomes "is null", e.g. "ID is
        // null", since appending a null String writes "null".
        appendable.append(val != null ? "=" : " is ").append(val);
    }

    @Override
    public final void insertRow(IViewModelX viewModel, int rowIndex)
            throws DbiException, Exception {
        final XCNFDataSource cds = viewModel.getViewContext().getDataSource();
        // A transaction is opened on demand, so the insert belongs to the one store later rolls
        // back on a DbiException.
        if (!cds.hasTransaction()) {
            cds.beginTransaction();
        }
        doInsertRow(viewModel, rowIndex);
        processUpdater(viewModel, rowIndex); // may add/modify column values
        // The access check runs after the insert and the updaters; when it fails, store catches
        // the DbiException and rolls back.
        checkInsert(viewModel, rowIndex);
    }

    private void doInsertRow(IViewModelX viewModel, int rowIndex) throws DbiException {
        final ViewDesc vd = viewModel.getViewDesc();
        final List<SqlTemplate> statements = statementToTemplateCache.getUnchecked(Strings.nullToEmpty(
                vd.getInsertStatements()));
        if (!statements.isEmpty()) {
            customInsertRow(viewModel, rowIndex, statements);
            return;
        }
        defaultInsertRow(viewModel, rowIndex);
    }

    private void defaultInsertRow(IViewModelX viewModel, int row) throws DbiException {
        StringBuilder query = new StringBuilder(512),
                value = new StringBuilder(256);
        // clobs is shared by all tables; once set, later tables also call updateClobs, which sends
        // nothing when they have no eligible CLOB column.
        boolean clobs = false;
        query.append(INSERT_INTO);
        value.append(VALUES);
        final AccessDesc[] ads = viewModel.getAccessDescs();
        // With no writable table, the row is skipped with a warning, yet store still records it as
        // written.
        if (ads.length == 0) {
            logger.warn("Can't insert rows of view {} since no writable tables exists.", viewModel.getViewDesc().getViewName());
            return;
        }
        final AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
        for (int i = 0, size = ads.length; i < size; i++) {
            query.setLength(INSERT_INTO_OFFSET);
            value.setLength(VALUES_OFFSET);

            if (ads[i].getDbSchema() != null) {
                query.append(ads[i].getDbSchema()).append('.');
            }
            query.append(ads[i].getDbTable());
            query.append(myLink).append(" (");
            final int[] index = ads[i].getIndex();
            final int[] pkIndex = ads[i].getPkIndex();
            boolean first = true;
            // Key columns come first, except hidden keys, followed by the writable mapped columns;
            // e.g. key ID and column NAME give "(ID,NAME) VALUES (v1,v2)".
            for (int k = 0, columns = pkIndex.length; k < columns; k++) {
                final AbstractColumnDesc columnDesc = cds[pkIndex[k]];
                if (columnDesc.isHiddenKey()) {
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    query.append(',');
                    value.append(',');
                }
                query.append(columnDesc.dbColumn);
                value.append(viewModel.storeValue(row, pkIndex[k]));
            }
            for (int k = 0, columns = index.length; k < columns; k++) {
                final AbstractColumnDesc columnDesc = cds[index[k]];
                if (columnDesc instanceof ColumnDescClob) {
                    clobs = true;
                }

                // A writeable of 0 excludes the column from the insert; any other value, including
                // 1, includes it.
                if (columnDesc.writeable == 0) { // not writeable
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    query.append(',');
                    value.append(',');
                }
                query.append(columnDesc.dbColumn);
                if (columnDesc instanceof ColumnDescClob) {
                    // A CLOB gets a fixed literal placeholder first, and updateClobs then writes
                    // its real value through a bound parameter.
                    value.append("'<CLOB>'");
                } else {
                    value.append(viewModel.storeValue(row, index[k]));
                }
            }
            query.append(value);
            query.append(')');

            final String insertString = query.toString();
            try {
                SqlExecutor.executeCmd(viewModel.getViewContext(), insertString);
                // Key values are copied after each successful statement, so later tables and the
                // modifier see the stored keys.
                viewModel.copyKeyValues(row);
                if (clobs) {
                    updateClobs(viewModel, row, i, true);
                }
                if (myModifiers != null && i == myModIndex) {
                    myModifiers.addAfterStore(Dbi.OperationType.INSERT, viewModel, viewModel.getRowIndex(row), null);
                }
            } catch (final SQLException exc) {
                throw new DbiException(DbiException.INSERT, insertString, exc, row, viewModel, true);
            } catch (final Exception exc) {
                // Non-SQL failures, including data access errors from updateClobs, are wrapped as
                // NON_SQL with their message.
                throw new DbiException(DbiException.NON_SQL, exc.getMessage(), exc, row);
            }
        }
    }

    private void updateClobs(IViewModelX viewModel, int row, int accessIndex, boolean insert) {
        StringBuilder cmd = new StringBuilder(512);

        cmd.append("update ");

        final AccessDesc accessDesc = viewModel.getAccessDescs()[accessIndex];
        final boolean[][] modified = viewModel.getModified();
        final int[] index = accessDesc.getIndex();
        final int columns = index.length;
        if (accessDesc.getDbSchema() != null) {
            cmd.append(accessDesc.getDbSchema()).append('.');
        }
        cmd.append(accessDesc.getDbTable()).append(myLink).append(" SET ");
        boolean first = true;
        final AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
        for (int k = 0; k < columns; k++) {
            final AbstractColumnDesc columnDesc = cds[index[k]];
            // Only CLOB columns are considered: on insert all of them, on update only the modified
            // ones; writeable 0 or 1 then excludes them.
            if ((!modified[row][index[k]] && !insert) || !(columnDesc instanceof ColumnDescClob)) {
                continue;
            }
            if (columnDesc.writeable == 0 || columnDesc.writeable == 1) { // not writeable on update
                continue;
            }
            if (first) {
                first = false;
            } else {
                cmd.append(',');
            }
            cmd.append(columnDesc.dbColumn).append("=?");
        }

        // With no placeholder added, no statement is sent.
        if (!first) {
            escapeFromPossibleSqlLineComment(cmd).append(WHERE);
            cmd = getKeys(cmd, accessIndex, viewModel, row, false);
            // The filter repeats the predicate of the SET loop, so values line up with the
            // placeholders in order; each value is read from the row data as a String.
            final String[] clobs = IntStream
                .range(0, columns)
                .filter(i -> {
                    AbstractColumnDesc columnDesc = cds[index[i]];
                    return  (modified[row][index[i]] || insert) && columnDesc instanceof ColumnDescClob
                        && columnDesc.writeable != 0
                        && columnDesc.writeable != 1;
                })
                .mapToObj(i -> (String) viewModel.getData()[row][index[i]])
                .toArray(String[]::new);

            // Every parameter is bound with Types.CLOB, one type entry per value.
            final int[] clobTypes = Arrays.stream(clobs).mapToInt(
                    it -> Types.CLOB).toArray();

            final JdbcTemplate jdbcTemplate = new JdbcTemplate(viewModel.getViewContext().getDataSource());
            jdbcTemplate.update(cmd.toString(), clobs, clobTypes);
        }
    }

    private void customInsertRow(IViewModelX viewModel, int row, List<SqlTemplate> templates) throws DbiException {
        for (int i = 0; i < templates.size(); i++) {
            final String sql = templates.get(i).getSQL(viewModel, row);
            try {
                SqlExecutor.executeCmd(viewModel.getViewContext(), sql);
                // As in the default path, key values are copied after each successful template.
                viewModel.copyKeyValues(row);
                if (myModifiers != null && i == myModIndex) {
                    myModifiers.addAfterStore(Dbi.OperationType.INSERT, viewModel, viewModel.getRowIndex(row), null);
                }
            } catch (final SQLException failure) {
                throw new DbiException(DbiException.INSERT, sql, failure, row, viewModel, true);
            } catch (final Exception failure) {
                throw new DbiException(DbiException.NON_SQL, failure.getMessage(), failure, row);
            }
        }
    }

    @Override
    public final boolean checkAndSaveRow(IViewModelX viewModel, int row) throws DbiException, Exception {
        boolean ret;

        final XCNFDataSource cds = viewModel.getViewContext().getDataSource();
        if (!cds.hasTransaction()) {
            cds.beginTransaction();
        }
        // anything modified?
        final boolean[][] modified = viewModel.getModified();
        // Returns false without touching anything when no mapped column of any table is modified
        // for the row.
        if (Arrays.stream(viewModel.getAccessDescs()).noneMatch(accessDesc -> Arrays.stream(accessDesc.getIndex()).anyMatch(writableColumnIndex -> modified[row][writableColumnIndex]))) {
            return false;
        }

        ret = false;
        // Updaters run only for rows that really changed, before the SQL is built, so auto-updated
        // values are part of the statement.
        processUpdater(viewModel, row);

        ViewDesc vd = viewModel.getViewDesc();
        List<SqlTemplate> templates = statementToTemplateCache.getUnchecked(Strings.nullToEmpty(vd.getUpdateStatements()));
        if (!templates.isEmpty()) {
            ret = customUpdateRow(viewModel, row, templates);
        } else {
            // Access control applies only when the view defines access-control SQL and the user is
            // not a super user.
            boolean accessControl = vd.getAcSql() != null && !ViewContexts.isSuperUser(viewModel.getViewContext());
            ret = defaultUpdateRow(viewModel, row, accessControl);
        }
        return ret;
    }

    private boolean customUpdateRow(IViewModelX viewModel, int row, List<SqlTemplate> templates) throws DbiException {
        boolean ret = false;
        for (int i = 0; i < templates.size(); i++) {
            final String sql = templates.get(i).getSQL(viewModel, row);
            try {
                SqlExecutor.executeCmd(viewModel.getViewContext(), sql);
                // Reports true once any template has run; a failure in a later template still
                // throws.
                ret = true;
                viewModel.copyKeyValues(row);
                if (myModifiers != null && i == myModIndex) {
                    myModifiers.addAfterStore(Dbi.OperationType.UPDATE, viewModel, viewModel.getRowIndex(row), null);
                }
            } catch (final SQLException failure) {
                throw new DbiException(DbiException.UPDATE, sql, failure, row, viewModel, false);
            } catch (final Exception failure) {
                throw new DbiException(DbiException.NON_SQL, failure.getMessage(), failure, row);
            }
        }
        return ret;
    }

    private boolean defaultUpdateRow(IViewModelX model, int row, boolean accessControl) throws SQLException, URISyntaxException, IOException {
        boolean clobs = false;
        boolean ret = false;
        final boolean[][] modified = model.getModified();
        StringBuilder query = new StringBuilder(512);

        String columnName;
        query.append(UPDATE);

        final ViewDesc vd = model.getViewDesc();
        final AbstractColumnDesc[] cds = model.getAllColumnDescs();
        final AccessDesc[] accessDescs = model.getAccessDescs();

        // Each table gets its own UPDATE; the builder is cut back to "UPDATE " at the start of
        // each pass.
        for (int i = 0; i < accessDescs.length; i++) {
            query.setLength(UPDATE_OFFSET);
            int[] index = accessDescs[i].getIndex();
            boolean first = true;
            boolean updateChecked = false;
            int columns = index.length;
            columnName = accessDescs[i].getDbSchema();
            if (columnName != null) {
                query.append(columnName).append('.');
            }
            columnName = accessDescs[i].getDbTable();
            query.append(columnName).append(myLink).append(" SET ");
            for (int k = 0; k < columns; k++) {
                int mappedColumnIndex = index[k];
                final AbstractColumnDesc columnDesc = cds[mappedColumnIndex];
                if (!modified[row][mappedColumnIndex]) {
                    continue;
                }
                // Modified CLOBs are left out of the SET list and written afterwards by
                // updateClobs.
                if (columnDesc instanceof ColumnDescClob) {
                    clobs = true;
                    continue;
                }
                if (columnDesc.writeable == 0 || columnDesc.writeable == 1) { // not writeable on update
                    continue;
                }

                if (first) {
                    first = false;
                    // Authorization is read once per table, at its first changed column, before
                    // any grant or agent check.
                    if (accessControl) {
                        myKey = AgentType.getKey(model.getViewContext(), vd.getKeyType());
                        getAuthorized(model, row);
                    }
                } else {
                    query.append(',');
                }

                if (accessControl) {
                    // Columns with writeable 8 or more need a grant; for the others checkUpdate
                    // runs at most once per table, and auto-updated columns are exempt.
                    if (columnDesc.writeable >= 8) {
                        checkGrant(model, row, mappedColumnIndex);
                    } else if (!updateChecked) {
                        // myUpdater is set here because checkAndSaveRow runs processUpdater before
                        // this method.
                        if (IntStream.of(myUpdater).noneMatch(updating -> updating == mappedColumnIndex)) {
                            checkUpdate(row, model);
                            updateChecked = true;
                        }
                    }
                }

                query.append(columnDesc.dbColumn).append('=').append(model.storeValue(row, mappedColumnIndex));
            }
            // A table with neither a changed column nor a CLOB is skipped; with only CLOBs, the
            // UPDATE is skipped but updateClobs still runs.
            if (first && !clobs) { // nothing modified
                continue;
            }
            escapeFromPossibleSqlLineComment(query).append(WHERE);
            query = getKeys(query, i, model, row, false);
            if (!first) {
                final String updateString = query.toString();
                try {
                    SqlExecutor.executeCmd(model.getViewContext(), updateString);

                    model.copyKeyValues(row);
                } catch (final SQLException failure) {
                    throw new DbiException(DbiException.UPDATE, updateString, failure, row, model, false);
                } catch (final Exception failure) {
                    throw new DbiException(DbiException.NON_SQL, failure.getMessage(), failure, row);
                }
            }
            if (clobs) {
                updateClobs(model, row, i, false);
            }
            if (myModifiers != null && i == myModIndex) {
                myModifiers.addAfterStore(Dbi.OperationType.UPDATE, model, model.getRowIndex(row), modified[row]);
            }
            ret = true;
            // After the write, authorization is read again; if the row's agent no longer matches
            // the user, checkUpdate throws and store rolls back.
            if (!first && accessControl) {
                updateChecked = false;
                getAuthorized(model, row);
                for (int k = 0; k < columns; k++) {
                    int mappedColumnIndex = index[k];
                    if (!modified[row][mappedColumnIndex]
                        || cds[mappedColumnIndex].writeable >= 8) {
                        continue; // checked by checkGrant
                    }
                    if (!updateChecked) {
                        if (IntStream.of(myUpdater).noneMatch(updating -> updating == mappedColumnIndex)) {
                            checkUpdate(row, model);
                            updateChecked = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    private void checkUpdate(int row, IViewModelX model) throws DbiException {
        // Relies on myAgent from the latest getAuthorized call; the update is refused when the
        // user is not the row's agent.
        myKey = AgentType.getKey(model.getViewContext(), model.getViewDesc().getKeyType());
        if (myAgent != myKey) {
            throw new DbiException(DbiException.ACCESS_UPDATE, row, (model.getDbiKey(row)), false, model.getName());
        }
    }

    /**
     * Runs the updaters.
     *
     * @param viewModel   the view model
     * @param row the row
     * @throws Exception if an error to propagate occurs
     */
    private void processUpdater(ViewModel viewModel, int row) throws Exception {
        // Built from the first view model's columns and reused for every later call on this
        // instance.
        if (myUpdater == null) {
            makeUpdater(viewModel.getAllColumnDescs());
        }
        final AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
        for (final int element : myUpdater) {
            AbstractColumnDesc cd = cds[element];
            // autoUpdate receives the view row index from getRowIndex, not the raw row passed in.
            int rowIndex = viewModel.getRowIndex(row);
            cd.autoUpdate(viewModel, rowIndex);
        }
    }

    /**
     * Parses the column definitions for auto update definitions an builds the
     * update array.
     *
     * @param cds all column descriptions
     */
    private void makeUpdater(AbstractColumnDesc[] cds) {
        // E.g. five columns with an updateType at indices 1 and 3 give [1, 3].
        myUpdater = IntStream.range(0, cds.length)
            .filter(i -> cds[i].updateType != null)
            .toArray();
    }

    private void checkGrant(IViewModelX viewModel, int row, int modIndex)
        throws DbiException {

        // The owner may change any granted column; writeable 9 also lets the agent through via
        // checkUpdate, and any other value refuses.
        if (myKey == myOwner) {
            return;
        }
        if (viewModel.getAllColumnDescs()[modIndex].writeable == 9) {
            checkUpdate(row, viewModel);
            return;
        }
        throw new DbiException(
                DbiException.ACCESS_GRANT,
                row,
                viewModel.getDbiKey(row),
                false,
                viewModel.getName());
    }

    @Override
    public final void checkDelete(IViewModelX model, int row) throws DbiException {
        if (ViewContexts.isSuperUser(model.getViewContext())) {
            return;
        }

        // Authorization is read before the key, because the comparison needs both myAgent and
        // myOwner.
        getAuthorized(model, row);
        ViewDesc vd = model.getViewDesc();
        myKey = AgentType.getKey(model.getViewContext(), vd.getKeyType());
        // E.g. owner 7, agent 7, key 7 is allowed even when deletes are off; agent 7 with key 3 is
        // refused.
        if (myAgent == myKey && (vd.isDeleteAllowed() || (myOwner == myKey))) {
            return;
        }
        throw new DbiException(DbiException.ACCESS_DELETE, row, (model.getDbiKey(row)), false, model.getName());
    }

    private void checkInsert(IViewModelX model, int row) throws DbiException {
        ViewDesc vd = model.getViewDesc();
        if (vd.getAcSql() == null || ViewContexts.isSuperUser(model.getViewContext())) {
            return;
        }

        getAuthorized(model, row);
        myKey = AgentType.getKey(model.getViewContext(), vd.getKeyType());
        // Refused only when no access row exists (owner -1) and the agent differs from the key;
        // with no row the agent is -1 as well, so any key other than -1 is refused.
        if (myOwner == -1 && myAgent != myKey) {
            throw new DbiException(
                    DbiException.ACCESS_INSERT,
                    row,
                    model.getDbiKey(row),
                    true,
                    model.getName());
        }
    }

    @Override
    public final void setLink(String link) {
        myLink = link;
    }

    @Override
    public final String getLink() {
        return myLink;
    }

    /**
     * Gets the owner and the agent.
     *
     * @param viewModel The view model
     * @param row the row
     * @throws DbiException if an error occurs
     */
    private void getAuthorized(IViewModelX viewModel, int row) throws DbiException {
        final ViewDesc vd = viewModel.getViewDesc();
        // The key condition follows the access SQL after a single space, with no WHERE or AND
        // added, so the configured SQL must end where a condition may follow.
        final StringBuilder cmd = new StringBuilder().append(vd.getAcSql()).append(' ');
        getKeys(cmd, vd.getAcTableIndex(), viewModel, row, true);
        final String sql = cmd.toString();
        try {
            final ViewContext ctx = viewModel.getViewContext();
            final ResultSetExtractor<Void> resultSetExtractor = rs -> {
                // Only the first row counts: column 1 is the owner and column 2 the agent; getInt
                // returns 0 for SQL NULL, so wasNull swaps in the current user's key.
                if (rs.next()) {
                    myOwner = rs.getInt(1);
                    myAgent = rs.getInt(2);
                    if (rs.wasNull()) {
                        myAgent = AgentType.getKey(ctx, vd.getKeyType());
                    }
                } else {
                    myOwner = -1;
                    myAgent = -1;
                }
                return null;
            };
            new JdbcTemplate(ctx.getDataSource()).query(sql, resultSetExtractor);
        } catch (final DataAccessException dae) {
            // The failing SQL goes into the message to help trace which access query failed.
            throw new DbiException(DbiException.ACCESS_SELECT, dae.getMessage() + ": " + sql, dae, row);
        }
    }

    @Override
    public final void setModifier(DbiModifier dbiModifier) {
        myModifiers = dbiModifier;
        // Resetting the index ties notifications to the first table or template again.
        myModIndex = 0;
    }

    /**
     * Ensures the string builder ends with a newline character, so it can safely escape from line comments.
     * @param stringBuilder the string builder to check
     * @return the string builder
     */
    private static StringBuilder escapeFromPossibleSqlLineComment(StringBuilder stringBuilder) {
        int len = stringBuilder.length();
        // E.g. "SELECT 1 -- note" gets "\n" appended, while text already ending in "\n" is left
        // alone; an empty builder also gets a newline.
        if (len != 0 && stringBuilder.charAt(len - 1) == '\n') {
            return stringBuilder;
        }
        return stringBuilder.append('\n');
    }

    ViewQuery decorateQuery(ViewDesc viewDesc, ViewQuery queryToDecorate) {
        // The view name is prefixed as an SQL block comment only when trace logging is on and a
        // view description exists.
        return logger.isTraceEnabled() && viewDesc != null
                ? new ForwardingViewQuery(queryToDecorate) {
            @Override
            public String getSQL() {
                return "/*" + viewDesc.getViewName() + "*/" + delegate().getSQL();
            }
        } : queryToDecorate;
    }

    private static int estimateRowCapacity(ViewModel viewModel) {
        Runtime runtime = Runtime.getRuntime();
        // Starts with one reference for the row array; the loop pre-decrements i, so it visits
        // indices count-1 down to 1.
        int estimatedBytesPerRow = OBJREF_SIZE;
        int i = viewModel.getColumnCount();
        while (--i > 0) {
            Class<?> clazz = viewModel.getColumnClass(i);
            estimatedBytesPerRow += OBJREF_SIZE; // element within Object[]
            estimatedBytesPerRow +=  OBJECT_SHELL_SIZE;
            // E.g. three columns with a String at 2 and a Long at 1 give 4 + 28 + 20 = 52 bytes
            // per row.
            if (String.class.isAssignableFrom(clazz)) {
                // header, hash code, array reference
                estimatedBytesPerRow += OBJECT_SHELL_SIZE + INT_FIELD_SIZE + OBJREF_SIZE;
            } else if (Long.class.isAssignableFrom(clazz)) {
                // header + long field
                estimatedBytesPerRow += LONG_FIELD_SIZE;
            } else if (Double.class.isAssignableFrom(clazz)) {
                // header + double field
                estimatedBytesPerRow += DOUBLE_FIELD_SIZE;
            } else {
                // header + reference to boxed primitive or object
                estimatedBytesPerRow += OBJREF_SIZE;
            }
        }
        // The cap keeps the cast within int range when maxMemory is very large; e.g. 1 GiB / 52
        // gives 20,648,881 rows.
        return (int) Math.min(runtime.maxMemory() / estimatedBytesPerRow, Integer.MAX_VALUE);
    }

    static final class SqlTemplateCacheLoader extends CacheLoader<String, List<SqlTemplate>> {
        @Override
        public List<SqlTemplate> load(String statements) {
            return buildTemplates(statements);
        }

        static List<SqlTemplate> buildTemplates(String statements) {
            // Empty pieces are dropped, so "A;B;" gives two templates and the empty string gives
            // none.
            final Splitter splitter = Splitter.on(';').omitEmptyStrings();
            final List<SqlTemplate> templates = new ArrayList<>();
            if (!statements.isEmpty()) {
                for (final String statement : splitter.split(statements)) {
                    templates.add(new SqlTemplate(statement));
                }
            }
            return templates;
        }
    }
}
