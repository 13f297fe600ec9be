/*
 * Narrow wrapper handed to scripts inside a Cell. It exposes only the view context and cell
 * values, and the full data model can be reached only from within this package.
 */
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

final class ColumnCheckerDataModel {
    final IDataModel dataModel;

    ColumnCheckerDataModel(IDataModel dataModel) {
        this.dataModel = dataModel;
    }

    final IDataModel getDataModel() {
        return dataModel;
    }

    public final ViewContext getViewContext() {
        return this.dataModel.getViewContext();
    }

    public Object getValueAt(int row, int column) {
        return this.dataModel.getValueAt(row, column);
    }
}
