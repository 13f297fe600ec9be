/*
 * Keeps history rows for a view: when a trigger column of an existing row has changed, the stored
 * version of that row is copied into a sibling history view and saved. newGenerator parses the
 * history view name and the column triples, builds an empty history view model and returns a
 * HistoryGenerator. Its makeValue only checks the trigger columns and always returns the cell's
 * current value unchanged. insertHistorie reloads the stored row by key, compares the trigger
 * columns with the edited values, and inserts and saves a history row only if one differs.
 */
package xcnf.core.view.column.value.generator;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public class HistoryUpdater implements ValueGeneratorFactory {

  protected static final class HistoryColumnConfiguration {

    private final String srcColumnName;
    private final String dstColumnName;
    private final boolean trigger;

    /**
     * "." as destination means the same name as the source. Only "+" marks a trigger column; any
     * other token means the column is copied but never causes a history row.
     */
    private HistoryColumnConfiguration(final String srcColumnName, final String dstColumnName, final String trigger) {
      this.srcColumnName = srcColumnName;
      this.dstColumnName = ".".equals(dstColumnName) ? this.srcColumnName : dstColumnName;
      this.trigger = "+".equals(trigger);
    }

    /**
     * Consumes tokens in triples of source, destination and trigger until none remain. A count
     * that is not a multiple of three makes next() throw NoSuchElementException. The do-while
     * reads before it tests, so the caller must check that a token remains.
     */
    static List<HistoryColumnConfiguration> of(final Iterator<String> splittedParams) {
      final List<HistoryColumnConfiguration> configuration = new ArrayList<>();
      do {
        configuration.add(new HistoryColumnConfiguration(splittedParams.next(), splittedParams.next(), splittedParams.next()));
      } while (splittedParams.hasNext());
      return configuration;
    }

    public final String getSrcColumnName() {
      return srcColumnName;
    }

    public final String getDstColumnName() {
      return dstColumnName;
    }

    public final boolean isTrigger() {
      return trigger;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("srcColumnName", srcColumnName)
          .add("dstColumnName", dstColumnName)
          .add("trigger", trigger)
          .toString();
    }
  }

  @Override
  public final ValueGenerator newGenerator(final ViewContext ctx, final String params) {
    // Parameters are split on whitespace: the history view name, then one or more triples. For
    // example "HIST A . + B B_OLD -" copies A into A as a trigger and copies B into B_OLD.
    final Iterator<String> splittedParams = Splitter
        .on(CharMatcher.whitespace()).omitEmptyStrings()
        .split(Objects.requireNonNull(params, "Parameters must not be null!")).iterator();
    if (!splittedParams.hasNext()) {
      throw new IllegalArgumentException("Missing name of sibling history view.");
    }
    final String siblingHistoryViewName = splittedParams.next();
    if (!splittedParams.hasNext()) {
      throw new IllegalArgumentException("Missing history column configuration(s).");
    }
    // The history model is generated without data; it is used only to insert and save new rows.
    return newHistoryGenerator(
        ViewModelGenerator.generator(ctx).viewName(siblingHistoryViewName).noData().generateViewModel(),
        HistoryColumnConfiguration.of(splittedParams));
  }

  /**
   * Subclasses can override this to supply their own HistoryGenerator.
   */
  protected HistoryGenerator newHistoryGenerator(final ViewModel siblingHistoryViewModel, final List<HistoryColumnConfiguration> historyColumnConfigurations) {
    return new HistoryGenerator(siblingHistoryViewModel, historyColumnConfigurations);
  }

  protected static class HistoryGenerator implements ValueGenerator {

    private final ViewModel historyViewModel;

    private final List<HistoryColumnConfiguration> historyColumnConfigurations;

    /**
     * Resolved on first use against the model passed in and then reused, so later calls assume the
     * same column layout.
     */
    private int[] srcIndexes;

    private int[] dstIndexes;

    /**
     * A data-free copy of the source view, created once and then refreshed for each insert to read
     * the row as stored.
     */
    private ViewModel storedModel;

    public HistoryGenerator(final ViewModel historyViewModel, final List<HistoryColumnConfiguration> historyColumnConfigurations) {
      this.historyViewModel = historyViewModel;
      this.historyColumnConfigurations = List.copyOf(historyColumnConfigurations);
    }

    @Override
    public Object makeValue(final ViewModel model, final int row, final int column, final Object value) throws Exception {
      // New rows have no stored version, so no history is written for them.
      if (model.isNew(row))
        return model.getValueAt(row, column);
      if (srcIndexes == null) {
        srcIndexes = historyColumnConfigurations.stream().mapToInt(config -> ViewModels.findColumn(model, config.getSrcColumnName())).toArray();
        dstIndexes = historyColumnConfigurations.stream().mapToInt(config -> ViewModels.findColumn(historyViewModel, config.getDstColumnName())).toArray();
      }
      // An insert is considered only when at least one trigger column of this row is flagged as
      // modified.
      final boolean mustInsert = IntStream.range(0, srcIndexes.length).anyMatch(srcIndex -> historyColumnConfigurations.get(srcIndex).isTrigger() && model.isModified(row, srcIndexes[srcIndex]));
      if (mustInsert) {
        insertHistorie(model, row);
      }
      // The cell value comes back unchanged; the generator works only through its side effect.
      return model.getValueAt(row, column);
    }

    protected void insertHistorie(final ViewModel srcModel, final int row) throws Exception {
      final String srcViewName = srcModel.getViewDesc().getViewName();
      if (storedModel == null) {
        storedModel = ViewModelGenerator.generator(srcModel.getViewContext()).viewName(srcViewName).noData().generateViewModel();
      }
      // Reloads the row by its key values; row 0 is then read as the stored version.
      storedModel.refresh(makeKeyWhere(srcModel, row));
      boolean different = false;
      // If every trigger column still equals its stored value, for example after an edit back to
      // the old value, nothing is written.
      for (int k = 0; k < srcIndexes.length; k++) {
        if (historyColumnConfigurations.get(k).isTrigger()) {
          final Object storedValue = storedModel.getValueAt(0, srcIndexes[k]);
          final Object value = srcModel.getValueAt(row, srcIndexes[k]);
          if (!Objects.equals(storedValue, value)) {
            different = true;
            break;
          }
        }
      }
      if (!different) {
        return;
      }
      final int newRow = historyViewModel.insertRow();
      // Copies the stored values of all configured columns, trigger or not, into the mapped
      // history columns.
      for (int k = 0; k < srcIndexes.length; k++) {
        final Object value = storedModel.getValueAt(0, srcIndexes[k]);
        historyViewModel.setValueAt(value, newRow, dstIndexes[k]);
      }
      // The history row is saved at once, during value generation.
      historyViewModel.save(false);
    }

    private static String makeKeyWhere(final ViewModel srcModel, final int rowIndex) {
      // Joins one qualified-name=value term per key column with a newline and AND; two key columns
      // give "a=1\nAND b=2" when their store values are 1 and 2.
      return IntStream.of(srcModel.getKeyIndizes()).mapToObj(keyColumnIndex -> makeColumnEqualsTerm(srcModel, rowIndex, keyColumnIndex)).collect(Collectors.joining("\nAND "));
    }

    private static String makeColumnEqualsTerm(final ViewModel viewModel, final int rowIndex, final int columnIndex) {
      final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(columnIndex);
      final String qualifiedColumnName = ColumnDescs.qualifiedColumnNameOf(columnDesc);
      // The store form of the value is put into the condition as it stands.
      final String columnValue = columnDesc.storeValue(viewModel.getValueAt(rowIndex, columnIndex));
      return qualifiedColumnName + "=" + columnValue;
    }
  }
}
