/*
 * Decides whether a cell may be edited by evaluating a configured DIP expression with an
 * XcnfParams bound to the cell's model, row and column. The expression is parsed anew on every
 * call.
 */
package xcnf.xdip;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.column.checker.LegacyEditChecker;
import xcnf.core.view.model.ViewModel;

@Deprecated(forRemoval = false)
public final class EditChecker
  implements
  LegacyEditChecker {
  private String spec;

  @Override
  public void setParams(String params) {
    this.spec = params;
  } // setParams

  @Override
  public int getEditable(final ViewContext ctx,
                         final IDataModel model,
                         final int row,
                         final int column) {
    try {
      XcnfParams xcnfParams = new XcnfParams((ViewModel) model);
      xcnfParams.setColumn(column);
      xcnfParams.setRow(row);

      IDipNode node = DipParser.parseExpr(spec, xcnfParams);
      final IDipValue res = node.evaluate(xcnfParams);
      final Object resultVal = res.getValue();
      // An Integer result is returned as is; any other type, including null, gives 0.
      return resultVal instanceof Integer ? (Integer) resultVal : 0;
    }
    catch (DipException exc) {
      // Parse and evaluation errors surface as unchecked exceptions.
      throw new IllegalStateException(exc);
    } // try
  } // getEditable
} // class EditChecker
