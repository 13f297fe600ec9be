/*
 * Draws the next value of a database sequence for a column and can copy the same number into
 * dependent columns of the row. newGenerator parses the parameters into a new, fully configured
 * instance rather than configuring this one. Each makeValue call runs one select against dual and
 * returns an Integer or a Long.
 */
package xcnf.core.view.column.value.generator;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class SequenceNumber implements ValueGenerator, ValueGeneratorFactory {

  private ViewContext context;

  private boolean myIsInt;

  private List<String> myDepColumns;

  private String sql;

  public SequenceNumber() {
    // allow instantiation for ValueGeneratorFactory
  }

  public SequenceNumber(final ViewContext ctx, final String name, final boolean isInt) {
    this(ctx, name, isInt, null);
  }

  public SequenceNumber(final ViewContext ctx, final String name, final boolean isInt, final List<String> depColumns) {
    // The name goes straight into the SQL text, so the name S gives "select S.nextval from dual".
    sql = "select " + name + ".nextval from dual";
    myIsInt = isInt;
    myDepColumns = depColumns == null ? Collections.emptyList() : List.copyOf(depColumns);
    context = ctx;
  }

  @Override
  public SequenceNumber newGenerator(final ViewContext ctx, final String params) {
    // The sequence name comes first, then "Long" if wanted, then the dependent column names, as in
    // "S Long A B" or "S A B". Only the second token is checked for "Long", and a blank parameter
    // string makes next() throw NoSuchElementException.
    final Iterator<String> parameters = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(params).iterator();
    final String name = parameters.next();
    final List<String> depColumns = new ArrayList<>();
    boolean isInt = true;
    if (parameters.hasNext()) {
      final String typeOrDepColumn = parameters.next();
      if ("Long".equals(typeOrDepColumn)) {
        isInt = false;
      } else {
        final String depColumn = typeOrDepColumn;
        depColumns.add(depColumn);
      }
    }
    while (parameters.hasNext()) {
      depColumns.add(parameters.next());
    }
    return new SequenceNumber(ctx, name, isInt, depColumns);
  }

  @Override
  public Object makeValue(final ViewModel model, final int row, final int column, final Object value) throws SQLException {
    Object result = generateValue();
    // Each dependent column gets the same number, so those columns match the value returned for
    // this column.
    myDepColumns.stream().forEach(depColumn -> ViewModels.setValueAt(model, result, row, depColumn));
    return result;
  }

  public Number generateValue() throws SQLException {
    // Integer is the default; the result type follows the parameters, not the column.
    if (myIsInt) {
      return SqlExecutor.selectSingleValue(context, sql, Integer.class);
    }
    return SqlExecutor.selectSingleValue(context, sql, Long.class);
  }
}
