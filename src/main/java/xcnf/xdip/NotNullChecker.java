package xcnf.xdip;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.column.checker.LegacyNotNullChecker;
import xcnf.core.view.model.ViewModel;

/**
 * <p>Titel: The NotNullChecker class controls the acceptability of the input.</p>
 * <p>Beschreibung: The user must enter a not-null condition for a data column. The syntax is
 * interpreted by the DIP parser and its functions.</p>
 */
@Deprecated(forRemoval = false)
public class NotNullChecker
  implements LegacyNotNullChecker {
  protected String spec;
  /**
   * Parsed on the first isNotNull call and kept. A later setParams does not cause a new parse.
   */
  private IDipNode node;

  /**
   * Konfiguration durch xpreserv
   *
   * @param params String
   */
  @Override
  public void setParams(final String params) {
    this.spec = params;
  } // setParams

  /**
   * prüft, ob das konfigurierte Tabellenfeld nicht leer sein darf
   *
   * @param ctx    ViewContext
   * @param model  IDataModel
   * @param row    int
   * @param column int
   * @return boolean
   */
  @Override
  public boolean isNotNull(ViewContext ctx, IDataModel model, int row, int column) {
    try {
      // New params are built per call for the given row and column. The node is parsed with the
      // first call's params only.
      XcnfParams xcnfParams = new XcnfParams((ViewModel) model);
      xcnfParams.setColumn(column);
      xcnfParams.setRow(row);

      if (node == null) {
        node = DipParser.parseExpr(spec, xcnfParams);
      }

      final IDipValue res = node.evaluate(xcnfParams);
      final Object resValue = res.getValue();
      // Only Boolean true means not-null; null or any other type yields false.
      return resValue instanceof Boolean && (boolean) (Boolean) resValue;
    } catch (DipException exc) {
      // isNotNull cannot declare DipException, so it is wrapped unchecked.
      throw new IllegalStateException(exc);
    } // try
  } // isNotNull
} // class NotNullChecker
