package xcnf.core.view.column.value.generator;

import xcnf.core.view.model.ViewModel;

/**
 * Takes the configured value (INIT_PARAMS) as initial value, read as a value of the column.
 */
public final class DefaultValueGenerator implements ValueGenerator {

  private static final DefaultValueGenerator INSTANCE = new DefaultValueGenerator();

  private DefaultValueGenerator() {
  }

  public static DefaultValueGenerator getInstance() {
    return INSTANCE;
  }

  @Override
  public Object makeValue(final ViewModel vm, final int row, final int col, final Object value) {
    return vm.getColumnDesc(col).loadInitialValue(value);
  }
}
