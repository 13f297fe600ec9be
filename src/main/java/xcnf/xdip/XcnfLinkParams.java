package xcnf.xdip;

import javax.swing.JTable;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

/**
 * <p>Titel: XcnfLinkParams ist Bindeglied zwischen Viewmodel
 * und Parser.</p>
 * <p>Beschreibung: Fuer die Link Controllers wird ein spezieller Auswertungskontext
 * benoetigt. Bei '@' wird nicht auf die konkrete Zeile (myRow) abgezielt, sondern auf die Anzahl
 * der selektierten Zeilen.</p>
 */
@Deprecated(forRemoval = false)
public final class XcnfLinkParams extends XcnfParams {

  /**
   * ctor.
   *
   * @param model ViewModel
   */
  public XcnfLinkParams(final ViewModel model) {
    super(model);
  } // XcnfLinkParams

  /**
   * Der Einstieg in diese Fkt. erfolgt, weil in den DIP Ausdruecken die Spalte
   * nur ueber den Namen angesprochen werden bzw. relative Keys.
   *
   * @param escape variablentyp
   * @param src
   * @param name   Variablenname
   * @return enthält den Handle (Index) für den Variablennamen
   * @throws DipException wenn escape unbekannt ist
   */
  @Override
  public int resolveHandle(final char escape,
                           final int src,
                           final String name) throws
      DipException {
    switch (escape) {
      case ' ':
        // Plain names are columns of this model.
        return getModel().findColumn(name);
      case '@':
        // Every '@' name gets handle 0. resolveVariable ignores it and returns the selected row
        // count instead.
        return 0;
      case '$':
        return -1; // property hat kein handle
      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch
  } // resolveHandle

  /**
   * @param escape char
   * @param src    int
   * @param handle int
   * @param xmv    IDipValue
   * @return IDipValue
   */
  @Override
  public IDipValue resolveVariable(final char escape,
                                   final int src, final int handle,
                                   final IDipValue xmv) throws
      DipException {
    switch (escape) {
      case ' ': {
        // myRow is used unchecked, so it must be a valid model row before evaluation.
        final Object value = getModel().getValueAt(myRow, handle);

        xmv.setType(DipParser.getDipType(value));
        xmv.setValue(value);
        break;
      } // case ' '

      case '@': {

        // The count stays 0 when the model has no ViewPanel or the panel has no table.
        int rows = 0;

        // we count the selected rows in the ViewTable:
        Object parent = getModel().getViewPanel();
        if (parent instanceof ViewPanel) {
          ViewTable viewTable = ((ViewPanel) parent).getCnfTable();
          if (viewTable != null) {
            JTable table = viewTable.getComponent();
            // Counts the selected rows of the JTable, e.g. three selected rows give the value 3.
            rows = table.getSelectedRowCount();
          } // if
        } // if
        xmv.setType(IDipNode.INTEGER_TYPE);
        xmv.setValue(rows);
        break;
      } // case '@'

      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch

    return xmv;
  } // resolveVariable

} // class XcnfLinkParams
