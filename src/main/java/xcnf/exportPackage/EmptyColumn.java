/*
 * Adds a string column that stays empty: both makeValue variants return null. parseParams appends
 * its argument to the column name, so instances with different parameters get distinct names.
 */
package xcnf.exportPackage;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public final class EmptyColumn implements IAddColumn {
    private String columnName = "$EmptyColumn";
    /**
     * The descriptor reads columnName on the first get and is memoized after that. parseParams
     * must therefore run before makeCd, or the suffix will not appear in the descriptor.
     */
    private final Supplier<AbstractColumnDesc> columnDescSupplier = Suppliers.memoize(() -> {
        final AbstractColumnDesc newColumnDesc = new ColumnDescString(columnName);
        newColumnDesc.columnLabel = newColumnDesc.columnName;
        newColumnDesc.maskLabel = newColumnDesc.columnName;
        return newColumnDesc;
    });

    @Override
    public void parseParams(final String params) {
        columnName += params;
    }
    
    @Override
    public String getColumnName() {
        return columnName;
    }
    
    @Override
    public AbstractColumnDesc makeCd(final ViewModel dm) {
        return columnDescSupplier.get();
    }
    
    @Override
    public Object makeValue(final ViewModel dm, final int row) {
        return null;
    }

    @Override
    public Object makeValue(final ViewModel dm, final Object[] value, final int row) {
        return null;
    }
}
