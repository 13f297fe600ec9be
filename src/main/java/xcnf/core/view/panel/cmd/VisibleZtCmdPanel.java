/*
 * Adds an "open" command to a view panel's command bar. A button, the action registered with the
 * panel's action handler, and a double-click on the table all call open(). open() reads the
 * selected model row and takes its VIEW_NAME; if one is present, it builds a new view frame from
 * that name plus the row's optional VIEW_MODIFIER, COLUMN_MODIFIER and WHERE_TERM cells, then
 * shows it. The panel keeps no state of its own and reads everything through getViewPanel().
 */
package xcnf.core.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;

public final class VisibleZtCmdPanel extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

  private static final long serialVersionUID = 1L;

  @Override
  public void init() {

    final Action openAction = new AbstractAction(Labels.openLabel()) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent e) {
        open();
      }
    };

    // The button below wraps this same Action instance, so anything the handler changes on the
    // action, such as its enabled state, shows on the button too.
    getViewPanel().getActionHandler().add(openAction, ActionHandler.SELECTED);

    add(new XJButton(openAction));

  }

  @Override
  public void doubleClick() {

    open();

  }

  void open() {

    final ViewModel vm = getViewPanel().getViewModel();
    final JTable jt = getViewPanel().getJTable();

    // The row is used to index the view model, not the JTable, so it is taken as a model row
    // index.
    final int row = JTables.selectedModelRowOf(jt);
    final String viewName = ViewModels.getValueAt(vm, row, "VIEW_NAME", String.class);
    // A row with no VIEW_NAME value opens nothing.
    if (viewName == null) {
      return;
    }

    final ViewFrame vfr = generateViewFrameFor(viewName, vm, row);
    vfr.setVisible(true);

  }

  /**
   * Each of the three optional settings is applied only when its cell holds a non-null value;
   * otherwise the generator keeps whatever it uses by default for that setting.
   */
  private ViewFrame generateViewFrameFor(final String viewName, final ViewModel viewModel, final int modelRowIndex) {
    final String viewModifier = ViewModels.getValueAtQuietly(viewModel, modelRowIndex, "VIEW_MODIFIER", String.class);
    final String columnModifier = ViewModels.getValueAtQuietly(viewModel, modelRowIndex, "COLUMN_MODIFIER", String.class);
    final String whereTerm = ViewModels.getValueAtQuietly(viewModel, modelRowIndex, "WHERE_TERM", String.class);
    final ViewFrameGenerator vFrameGen = ViewFrameGenerator.generator(getViewContext()).viewName(viewName);
    if (viewModifier != null) {
      vFrameGen.viewModifier(new SimpleViewDescModifier(viewModifier));
    }
    if (columnModifier != null) {
      vFrameGen.columnModifier(new SimpleColumnDescModifier(columnModifier));
    }
    if (whereTerm != null) {
      vFrameGen.where(whereTerm);
    }
    return vFrameGen.generateViewFrame();
  }

}
