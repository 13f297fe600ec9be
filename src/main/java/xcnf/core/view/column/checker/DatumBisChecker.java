/*
 * End-date variant of DatumVonChecker that reuses its parsing and column lookup. It rejects an
 * entered date earlier than the other column's date, naming the other column first in the message.
 */
package xcnf.core.view.column.checker;

import java.util.Date;

import xcnf.basicPackage.IDataModel;

public final class DatumBisChecker extends DatumVonChecker {

    @Override
    protected void check(IDataModel model, int col, Date d1, Date d2) throws Exception {
        if (d1.compareTo(d2) < 0) {
            String s1 = model.getEditDesc(col).columnLabel;
            String s2 = model.getEditDesc(myColumnIndex).columnLabel;
            throw new Exception(s2 + " > " + s1);
        }
    }
}
