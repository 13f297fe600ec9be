/*
 * Merges data objects into a view model, matching them by the model's key columns and acting on
 * each object's state column value. The constructor records whether the model started empty, then
 * refreshes it with the always-false condition 1=0 so no rows stay loaded. For deleted or updated
 * objects, a row is first searched among the loaded rows by key values. If none is found, a
 * memoized keyed query loads exactly one row from the data source into a blank row. All other
 * objects become newly inserted rows.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Suppliers;

import iowizard.io.DataObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescState;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.ViewQuery;

final class MergeViewOutputDataFormat<T extends ViewDataFormatContext> extends AbstractViewOutputDataFormat<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(MergeViewOutputDataFormat.class);

	/**
	 * Key column descriptors, taken from the model's key indices and computed once per instance.
	 */
	private final Supplier<AbstractColumnDesc[]> keyColumnsSupplier = Suppliers.memoize(() -> {

		final ViewModel viewModel = this.getViewOutputDataFormatContext().getViewModel();

		return Arrays.stream(viewModel.getKeyIndizes()).mapToObj(viewModel::getColumnDesc).toArray(AbstractColumnDesc[]::new);

	});

	/**
	 * Builds a query whose user condition is one placeholder per key column, e.g. keys A and B
	 * give "A=? AND B=?". The shared dbi condition is swapped in only for buildQuery, and finally
	 * restores it even if building fails.
	 */
	private final Supplier<ViewQuery> loadQuerySupplier = Suppliers.memoize(() -> {

		final ViewModel viewModel = this.getViewOutputDataFormatContext().getViewModel();
		final Dbi dbi = viewModel.getDbi();
		final Condition savedWhereUsr = dbi.getWhereUsr();

		try {

			final String preparedKeyColumnsClause = Arrays.stream(this.getKeyColumns())
					.map(AbstractColumnDesc::getColumnSQL)
					.collect(Collectors.joining("=? AND ", "", "=?"));

			dbi.setWhereUsr(new SimpleCondition(preparedKeyColumnsClause));

			return dbi.buildQuery(viewModel, false, false);

		} finally {

			dbi.setWhereUsr(savedWhereUsr);

		}

	});

	/**
	 * The first state column of the model; the constructor throws NoSuchElementException if there
	 * is none.
	 */
	private final ColumnDescState stateColumn;

	/**
	 * Used for inserts: every column except the state column is written.
	 */
	private final IntPredicate notStateColumnIndexPredicate;

	/**
	 * Used for updates: key and state columns keep their loaded values.
	 */
	private final IntPredicate neitherKeyNorStateColumnIndexPredicate;

	/**
	 * Captured before the refresh below, which would otherwise leave every model looking empty.
	 */
	private final boolean initiallyEmpty;

	MergeViewOutputDataFormat(final T ctx) throws IOException {

		super(ctx);

		final ViewModel viewModel = ViewDataFormatContext.class.cast(ctx).getViewModel();

		this.stateColumn = Arrays
				.stream(viewModel.getAllColumnDescs())
				.filter(ColumnDescState.class::isInstance)
				.map(ColumnDescState.class::cast)
				.findFirst()
				.orElseThrow();
		this.notStateColumnIndexPredicate = columnIndex -> columnIndex != this.stateColumn.columnIndex;
		this.neitherKeyNorStateColumnIndexPredicate = columnIndex -> !this.isKeyIndex(columnIndex) && columnIndex != this.stateColumn.columnIndex;
		this.initiallyEmpty = viewModel.getRowCount() == 0;

		// The model then holds only rows touched by this import.
		viewModel.refresh("1=0");

	}

	private AbstractColumnDesc[] getKeyColumns() {

		return this.keyColumnsSupplier.get();

	}

	@Override
	/**
	 * Writes the specified data object according to its state column: deleted
	 * objects are deleted from the view model, updated objects are written to
	 * their existing row, all others are written to a newly inserted row.
	 */
	public void write(final DataObject dob) {

		final ViewModel viewModel = this.getViewOutputDataFormatContext().getViewModel();

		// The state is compared by uppercase prefix. If DELETED's string form starts with "D",
		// then "d" or "del" both match it. A missing attribute becomes "NULL", which matches
		// neither state and so is inserted.
		final String state = String.valueOf(dob.getObject(this.stateColumn.getColumnName())).toUpperCase();

		if (!state.isEmpty() && ColumnDescState.State.DELETED.toString().startsWith(state)) {

			// The row is loaded from the database first if needed, so the deletion applies to an
			// existing row.
			viewModel.deleteRow(this.loadToViewModelIfNotPresent(dob));

		} else if (!state.isEmpty() && ColumnDescState.State.UPDATED.toString().startsWith(state)) {

			// An update also needs the existing row, loading it when it is not yet in the model.
			this.writeToRow(dob, this.loadToViewModelIfNotPresent(dob), this.neitherKeyNorStateColumnIndexPredicate);

		} else {

			// An empty or unrecognized state means a new row, with key columns written too.
			this.writeToRow(dob, viewModel.insertRow(), this.notStateColumnIndexPredicate);

		}

	}

	private int loadToViewModelIfNotPresent(final DataObject dob) {

		final int foundRowIndex = this.findRowIndexOf(dob);
		final boolean rowExists = foundRowIndex != -1;

		if (rowExists && LOGGER.isTraceEnabled()) {

			LOGGER.trace("Found data object at row index {}: {}", foundRowIndex, dob.dump());

		}

		return rowExists ? foundRowIndex : this.loadToViewModel(dob);

	}

	private int findRowIndexOf(final DataObject dob) {

		// Shortcut when the model was empty at construction and nothing has been loaded or
		// inserted since.
		if (this.initiallyEmpty && this.getViewOutputDataFormatContext().getViewModel().getRowCount() == 0) {

			// No rows to search in
			return -1;

		}

		final ViewModel viewModel = this.getViewOutputDataFormatContext().getViewModel();
		final int rowCount = viewModel.getRowCount();

		if (rowCount == 0) {

			// No rows to search in
			return -1;

		} else {

			// Throws NullPointerException with a dump of the object if any key value is null.
			final Object[] dobKeyValues = this.keyValuesFrom(dob).toArray();
			final int[] keyColumnIndices = Arrays.stream(this.getKeyColumns()).mapToInt(columnDesc -> columnDesc.columnIndex).toArray();

			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {

				final int currentRowIndex = rowIndex;
				final Object[] currentRowKeyValues = Arrays.stream(keyColumnIndices)
						.mapToObj(keyColumnIndex -> viewModel.getValue(currentRowIndex, keyColumnIndex))
						.toArray();

				// Arrays.equals compares elements with equals, so an Integer 1 does not match a
				// Long 1.
				if (Arrays.equals(dobKeyValues, currentRowKeyValues)) {

					return currentRowIndex;

				}

			}

		}

		return -1;

	}

	private int loadToViewModel(final DataObject dob) {

		final ViewModel viewModel = this.getViewOutputDataFormatContext().getViewModel();
		// Columns not marked as added; the loop below uses the same index for the model column
		// and, plus one, the result set column.
		final AbstractColumnDesc[] filteredColumnDescs = Arrays.stream(viewModel.getAllColumnDescs())
				.filter(columnDesc -> !columnDesc.isAdded())
				.toArray(AbstractColumnDesc[]::new);
		final ViewQuery loadQuery = this.loadQuerySupplier.get();

		// The extractor yields null when no row matches, which becomes NoSuchElementException
		// carrying the object dump.
		return Optional
				.ofNullable(
				new JdbcTemplate(viewModel.getViewContext().getDataSource()).query(loadQuery.getSQL(),
				(ResultSetExtractor<Integer>) resultSet -> {

					if (!resultSet.next()) {

						// No data to load;
						return null;

					}

					// A blank row is inserted only once a matching result row exists.
					final int rowIndex = this.insertBlankRow();

					if (LOGGER.isTraceEnabled()) {

						LOGGER.trace("Load data object to row index {}: {}", rowIndex, dob.dump());

					}

					for (int columnIndex = 0; columnIndex < filteredColumnDescs.length; columnIndex++) {

						viewModel.setVal(filteredColumnDescs[columnIndex].getResultSetValue(resultSet, columnIndex + 1), rowIndex, columnIndex);

					}

					// A key that matches more than one database row is rejected.
					if (resultSet.next()) {

						throw new IllegalStateException("superfluous rows encountered: " + dob.dump());

					} else {

						return rowIndex;

					}

				},
				Stream.concat(loadQuery.getBindings().stream(), this.keyValuesFrom(dob)).toArray()))
				.orElseThrow(() -> new NoSuchElementException(dob.dump()));

	}

	private Stream<Object> keyValuesFrom(final DataObject dob) {

		// Key values in key column order, matching the order of the query's placeholders after its
		// own bindings.
		return Arrays.stream(this.keyColumnsSupplier.get())
				.map(columnDesc -> columnDesc.columnName)
				.map(dob::getObject)
				.map(keyValue -> Objects.requireNonNull(keyValue, String.format("Key value must not be null: %s. Check that source target mapping of attributes is accurate.", dob.dump())));

	}

	/**
	 * Returns the index of a newly inserted empty row. The index is read from getInsertBase before
	 * inserting, and the row initializer is cleared so the row gets no default values. finally
	 * restores the initializer.
	 */
	private int insertBlankRow() {

		final ViewModel viewModel = this.getViewOutputDataFormatContext().getViewModel();

		final RowInitializer savedInitializer = viewModel.getRowInitializer();

		try {

			// The row index of the next inserted row:
			final int newRow = IViewModelDbi.class.cast(viewModel).getInsertBase();

			// Just add a blank row:
			viewModel.setRowInitializer(null);
			viewModel.insertRow();
			viewModel.resetInserted();

			return newRow;

		} finally {

			viewModel.setRowInitializer(savedInitializer);

		}

	}

}
