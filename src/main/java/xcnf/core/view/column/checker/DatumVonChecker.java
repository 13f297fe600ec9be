/*
 * Checks that a typed start date is not later than the date in another column of the same row;
 * that column is named by the parameter string. Non-string values give null and empty strings pass
 * unchanged.
 */
package xcnf.core.view.column.checker;

import java.util.Date;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescDate;

public class DatumVonChecker extends AbstractLegacyChoiceValueChecker {

    protected int myColumnIndex = -1;
    protected String myColumnName;

    @Override
    public void setParams(String params) {
        myColumnName = params;
    }

    @Override
    public Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int col) throws Exception {
        if (!(value instanceof String)) {
            return null;
        }
        String x = (String) value;
        if (x.isEmpty()) {
            return value;
        }
        // The column index is looked up once and then cached. While the name is not found the
        // index stays -1, so the lookup repeats on each call and the value passes.
        if (myColumnIndex == -1) {
            myColumnIndex = model.findColumn(myColumnName);
        }
        if (myColumnIndex == -1) {
            return value;
        }
        Date d2 = (Date) model.getValueAt(row, myColumnIndex);
        // A missing date in the other column lets any value through.
        if (d2 == null) {
            return value;
        }
        Date d1 = ColumnDescDate.parse(x);
        check(model, col, d1, d2);
        return value;
    }

    protected void check(IDataModel model, int col, Date d1, Date d2) throws Exception {
        // Equal dates pass; only a start date strictly after the other date throws.
        if (d1.compareTo(d2) > 0) {
            String s1 = model.getEditDesc(col).columnLabel;
            String s2 = model.getEditDesc(myColumnIndex).columnLabel;
            throw new Exception(s1 + " > " + s2);
        }
    }
}
