/*
 * Placeholder select pane that only shows an "Empty" label in the center of a BorderLayout. Every
 * interface method does nothing: load and isAnyOn report false, getType returns 0 and
 * getDialogPanel returns null.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.view.table.ViewTable;

public class EmptySelectPane extends JPanel implements ISelectPane {

  private static final long serialVersionUID = 1L;

  public EmptySelectPane() {
    super(new BorderLayout());
    add(new JLabel("Empty"));
  }

  /**
   * Final because the constructor calls add; a subclass override would otherwise run before the
   * subclass is initialised.
   */
  @Override
  public final Component add(Component comp) {
    return super.add(comp);
  }

  @Override
  public void parseParams(String params) {
  }

  @Override
  public void setTable(ViewTable table) {
  }

  @Override
  public void setSelectModel(ISelectModel selectModel) {
  }

  @Override
  public void setDialogPanel(ISelectDialogPanel dialogPanel) {
  }

  @Override
  public ISelectDialogPanel getDialogPanel() {
    return null;
  }

  @Override
  public void build() {
  }

  @Override
  public boolean load(ICriteriaSaveModel criteriaModel) {
    return false;
  }

  @Override
  public void save(ICriteriaSaveModel criteriaModel, String viewname, long substitutionGroupIndex) {
  }

  @Override
  public void reload() {
  }

  @Override
  public void restore() {
  }

  @Override
  public void saveLastValues() {
  }

  @Override
  public boolean isAnyOn() {
    return false;
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public void switchType() {
  }

  @Override
  public void setEditable(boolean enabled) {
  }

  @Override
  public void setDisplayColumns(int value) {
  }
}
