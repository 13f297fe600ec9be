package xcnf.exportPackage;

import xcnf.basicPackage.IExportModel;

/**
 * Base of the export models: a column is a number when its column class is one.
 */
public abstract class AbstractExportModel implements IExportModel {

    @Override
    public boolean isNumber(int columnIndex) {
        return Number.class.isAssignableFrom(getColumnDesc(columnIndex).getColumnClass());
    }
}
