/*
 * Checker that decides whether a given cell must hold a value.
 */
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public interface LegacyNotNullChecker extends LegacyColumnChecker {

    boolean isNotNull(ViewContext ctx, IDataModel model, int row, int col);
}
