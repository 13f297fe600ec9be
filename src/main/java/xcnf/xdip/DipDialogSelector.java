package xcnf.xdip;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * <p>Titel: Dialog bath selector (Filter)</p>
 * <p>Beschreibung: Benutzter Auswahl fuer Filter.</p>
 * <p>The syntax of the filter is: #filter=DIP{dipUrl argument}.</p>
 * <p>Argument is the column name (of the dialog column).</p>
 */
@Deprecated(forRemoval = false)
public final class DipDialogSelector extends DipLovSelector {

  /**
   * l&auml;dt den Filter
   */
  public DipDialogSelector() {
  } // DipDialogSelector

  /**
   * erzeugt einen neuen Selektor
   *
   * @param model the data model binded to this component
   * @param col   position of column to be selected
   */
  public DipDialogSelector(ViewModel model, int col) {
    super(model, col);
  } // DipDialogSelector

  /**
   * modifyed for a dialog.
   *
   * @param lovModel the data model controling the LOV
   */
  @Override
  protected ViewModel getEditModel(ViewModel lovModel) {
    // Unlike the superclass, the edit model is taken from the panel two master levels above the
    // LOV panel.
    ViewPanel viewPanel = lovModel.getViewPanel();
    // If any level is missing, the result is null and myEditingTable keeps its previous value.
    if (viewPanel == null) {
      return null;
    }

    viewPanel = viewPanel.getMaster();
    if (viewPanel == null) {
      return null;
    }

    viewPanel = viewPanel.getMaster();
    if (viewPanel == null) {
      return null;
    }

    // This side effect supplies the table whose selected row rowSelected uses as the ext row.
    myEditingTable = viewPanel.getJTable();
    return viewPanel.getViewModel();
  } // getEditModel

} // class DipDialogSelector
