/*
 * Reports a cell's editability as a code: 0 means view only, 1 means editable on insert only, and
 * 2 means fully editable.
 */
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public interface LegacyEditChecker extends LegacyColumnChecker {

    /**
     * not editable
     */
    int VIEW_ONLY = 0;

    /**
     * editable on insert only
     */
    int ON_INSERT = 1;

    /**
     * editable
     */
    int EDITABLE = 2;

    int getEditable(ViewContext ctx, IDataModel model, int row, int col);
}
