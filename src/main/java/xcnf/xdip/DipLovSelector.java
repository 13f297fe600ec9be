package xcnf.xdip;

import javax.swing.JTable;

import xcnf.basicPackage.IDataModel;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipValue;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractDynamicSelector;
import xcnf.core.view.model.filter.DipSelector;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

/**
 * <p>Titel: Pattern bath selector (Filter)</p>
 * <p>Beschreibung: Benutzter Auswahl fuer Filter.</p>
 * <p>The syntax of the filter is: #filter=DIP{dipUrl argument}.</p>
 * <p>Argument is the pattern string.</p>
 */
@Deprecated(forRemoval = false)
public class DipLovSelector extends DipSelector {
  /**
   * Table whose selected model row becomes the ext row. It is set only as a side effect of
   * getEditModel and keeps its old value when that returns null.
   */
  protected JTable myEditingTable;

  /**
   * l&auml;dt den Filter
   */
  public DipLovSelector() {
  } // DipLovSelector

  /**
   * erzeugt einen neuen Selektor
   *
   * @param model the data model binded to this component
   * @param col   position of column to be selected
   */
  public DipLovSelector(ViewModel model, int col) {
    super(model, col);
  } // DipLovSelector

  /**
   * testet row gegen die Selektionskriterien
   *
   * @param row int
   * @return boolean
   */
  @Override
  public boolean rowSelected(int row) {
    try {
      // Umgebung initialisieren
      XcnfParamsExt xcnfParams = new XcnfParamsExt(getModel());
      // The edit model and editing table are looked up again for every row, so the ext row follows
      // the current selection.
      myEditModel = getEditModel(getModel());
      xcnfParams.setExtModel(myEditModel);
      xcnfParams.setRow(row);

      // Parsed once, with the params of the first call. Later rows evaluate the same node against
      // their own params object.
      if (node == null) {
        node = DipParser.parseExpr(spec, xcnfParams);
      }

      // source of row is selected row of editing table
      xcnfParams.setExtRow(JTables.selectedModelRowOf(myEditingTable));

      // evaluate
      IDipValue res = node.evaluate(xcnfParams);
      Object resultValue = res.getValue();
      return vgl == (resultValue instanceof Boolean && (Boolean) resultValue);
    }
    catch (DipException exc) {
      // rowSelected cannot declare DipException, so it is rethrown unchecked.
      throw new IllegalStateException(exc);
    } // try
  } // rowSelected

  /**
   * liefert das edit model
   *
   * @param lovModel the data model controling the LOV
   */
  protected ViewModel getEditModel(ViewModel lovModel) {
    // An edit model exists only when the LOV panel has an LovCmdPanel whose data model is a
    // ViewModel. Otherwise the result is null and myEditingTable is left unchanged.
    ViewPanel viewPanel = lovModel.getViewPanel();
    if (viewPanel == null || !(viewPanel.getCmdPanel() instanceof LovCmdPanel)) {
      return null;
    }
    LovCmdPanel cmd = (LovCmdPanel) viewPanel.getCmdPanel();

    IDataModel dataModel = cmd.getDataModel();
    if (! (dataModel instanceof ViewModel)) {
      return null;
    }
    myEditingTable = cmd.getEditingTable();
    return (ViewModel) dataModel;
  } // getEditModel

  @Override
  protected AbstractDynamicSelector makeEmptyClone() {
    // The clone shares the parsed node and spec, so it is not parsed again, and it carries over
    // the current edit model and edit row. A dialog selector's clone is a dialog selector, so it
    // finds its edit model the same way.
    DipLovSelector lovSelector = this instanceof DipDialogSelector ? new DipDialogSelector() : new DipLovSelector();

    lovSelector.setModel(getModel());
    lovSelector.setColumnIndex(getColumnIndex());
    lovSelector.hasFocus = hasFocus;
    lovSelector.setEnabled(isEnabled());
    lovSelector.pos = pos;
    lovSelector.setVal(getVal());
    lovSelector.setChecked(isChecked());
    lovSelector.setEditModel(myEditModel);
    lovSelector.setEditRow(myEditRow);
    lovSelector.spec = spec;
    lovSelector.vgl = vgl;
    lovSelector.node = node;
    return lovSelector;
  } // makeEmptyClone

} // class DipLovSelector
