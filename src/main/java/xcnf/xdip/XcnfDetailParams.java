package xcnf.xdip;

import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.JTable;

import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipValue;
import xcnf.core.swing.JTables;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ViewTable;

/**
 * <p>Titel: XcnfDetailParams ist Bindeglied zwischen Viewmodel und Parser.</p>
 * <p>Erweitert wird das Verhalten von XcnfParams für den Zugriff auf die aktuelle
 * Selektion der Basisansicht.</p>
 */
@Deprecated(forRemoval = false)
public final class XcnfDetailParams extends XcnfParams {
  /**
   * Holds the master's base model, not its view model, so all master row indexes here are base
   * rows.
   */
  private ViewModel masterModel;

  /**
   * ctor.
   *
   * @param model ViewModel
   */
  public XcnfDetailParams(ViewModel model) {
    super(model);
  } // XcnfDetailParams

  /**
   * setzt das Mastermodell (dessen Basismodell)
   *
   * @param base ViewModel
   */
  public void setMasterModel(ViewModel base) {
    // Passing null clears the master. '@' then resolves to handle -1 and a null value.
    masterModel = base != null ? base.getBaseModel() : null;
  } // setMasterModel

  /**
   * liefert den Handle (Index) für den Variablennamen
   *
   * @param escape variablentyp
   * @param src
   * @param name   Variablenname
   * @return Index der Spalte, -1 für Properties oder ohne Mastermodell
   */
  @Override
  public int resolveHandle(final char escape,
                           final int src,
                           final String name) throws DipException {
    switch (escape) {
      case '@':
        // '@' names are columns of the master base model. Without a master the result is -1.
        return masterModel != null ? masterModel.findColumn(name) : -1;
      case ' ':
        return getModel().findColumn(name);
      case '$':
        return -1; // property hat kein handle
      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch
  } // resolveHandle

  /**
   * liefert den Wert einer Variablen
   *
   * @param escape variablentyp
   * @param src
   * @param handle
   * @param dipValue
   * @return dipValue
   */
  @Override
  public IDipValue resolveVariable(final char escape,
                                   final int src, final int handle,
                                   final IDipValue dipValue) throws
    DipException {
    Object value = null;
    switch (escape) {
      case ' ':
        // While myRow is -1 the value is null, and its type comes from getDipType(null).
        value = myRow != -1 ? getModel().getValueAt(myRow, handle) : null;
        break;
      case '@':
        // '@' reads the master row whose key columns match this detail row. With no match the
        // value stays null.
        final int masterRow = getMasterRow();
        if (masterRow != -1) {
          value = masterModel.getValueAt(masterRow, handle);
        } // if
        break;
      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch

    final int type = DipParser.getDipType(value);
    dipValue.setType(type);
    dipValue.setValue(value);

    return dipValue;
  } // resolveVariable

  /**
   * Bei '@' (Rueckgriff auf die 'darueberliegende' Zeile) ist die Antwort nicht
   * als Konstante zu behandeln, damit sie bei jedem Rendern der 'Kindsbloecke'
   * aufs neue angefordert wird.
   *
   * @param escape char
   * @param src    Position in src
   * @param handle Handle der Variablen
   * @return false, denn, die key spalten und die @ Angabe muss immer ermittelt werden
   * @throws DipException lt. Schnittstelle
   */
  @Override
  public boolean isStatic(char escape, int src, int handle) throws DipException {
    // '@' depends on the current master selection, so it must never be cached as a constant.
    switch (escape) {
      case ' ':
      case '@':
        return false;
      case '$':
        return true;
      default:
        throw new DipException("unknown escape char: " + escape);
    } // switch
  } // isStatic

  /**
   * liefert die selektierten Zeilen in Model-Reihenfolge (!).
   *
   * @return selRows.
   */
  private int[] getSelectedRows() {
    // Selected view rows are mapped to base rows because masterModel is the base model. For
    // example, a selected view row showing base row 5 becomes 5.
    Object parent = masterModel.getViewPanel();
    if (parent instanceof ViewPanel) {
      ViewTable viewTable = ((ViewPanel) parent).getCnfTable();
      if (viewTable != null) {
        JTable table = viewTable.getComponent();
        int[] selectedRows = JTables.selectedModelRowsOf(table);

        // map to base rows! (current implementation constraint)
        ViewModel viewModel = ((ViewPanel) parent).getViewModel();
        for (int i = 0; i < selectedRows.length; ++i) {
          selectedRows[i] = viewModel.getBaseRow(selectedRows[i]);
        } // for
        return selectedRows;
      } // if
    } // if
    // Without a master panel or table, every row 0..rowCount-1 of the master is a candidate.
    return IntStream.range(0, masterModel.getRowCount()).toArray();
  } // getSelectedRows

  /**
   * liefert die zeile im Hauptmodell, die der durch baseRow im detail model beschrieben wird.
   *
   * @return zeile oder -1;
   */
  private int getMasterRow() {
    if (masterModel == null) {
      return -1;
    }

    // Any missing index array or link description, or an empty set of link columns, means no
    // master row (-1).
    int[] masterIndex = getModel().getMasterIndex();
    if (masterIndex == null) {
      return -1;
    }

    int[] detailIndex = getModel().getDetailIndex();
    if (detailIndex == null) {
      return -1;
    }

    LinkDesc linkDesc = getModel().getLinkDesc();
    if (linkDesc == null) {
      return -1;
    }

    LinkColumnDesc[] linkColumns = linkDesc.linkColumn;
    if (linkColumns.length == 0) {
      return -1;
    }
    final int[] sel = getSelectedRows();

    // Candidates are tried in selection order, and the first whose key columns all match wins.
    for (int i = 0; i < sel.length; ++i) {
      boolean allEquals = true;
      // masterIndex, detailIndex and linkColumns are indexed in parallel by k; the last two must
      // be at least as long as masterIndex.
      for (int k = 0; k < masterIndex.length; ++k) {
        // Non-key columns and unmapped positions (-1) are skipped. If nothing is compared,
        // allEquals stays true and the first candidate matches.
        if (!linkColumns[k].keyLink ||
            masterIndex[k] == -1 ||
            detailIndex[k] == -1) {
          continue; // nothing to compare
        }

        Object masterValue = masterModel.getValueAt(sel[i], masterIndex[k]);
        Object detailValue = getModel().getValueAt(myRow, detailIndex[k]);
        // Objects.equals treats two nulls as equal, so null keys on both sides count as a match.
        allEquals = Objects.equals(masterValue, detailValue);

        if (!allEquals) {
          break;
        }
      } // for

      if (allEquals) {
        return sel[i];
      } // if
    } // for
    return -1;
  } // getMasterRow
} // class XcnfDetailParams
