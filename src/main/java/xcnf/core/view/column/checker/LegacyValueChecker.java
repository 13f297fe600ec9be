/*
 * Checker that validates an entered cell value, returning the value to use or throwing if the
 * value is rejected.
 */
package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

public interface LegacyValueChecker extends LegacyColumnChecker {

    Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int col) throws Exception;
}
