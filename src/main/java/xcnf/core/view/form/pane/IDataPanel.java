/*
 * Contract for panels that build mask items from a parameter string and a data model in one of
 * three modes, adding the items to a caller's list. getMaskItem returns the built items; the other
 * methods expose the component, the command panel, nested panels and the toggle state.
 */
package xcnf.core.view.form.pane;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xselectPackage.ISelectPane;

public interface IDataPanel {

    /**
     * Picks label, toggle or select mask items when a panel is built.
     */
    public static enum Mode {
        NORMAL, MEDIT, SELECT
    }

    void setContainer(JPanel container);

    JPanel getEditPanel(String str, IDataModel model, List<IMaskItem> maskItemList);

    JPanel getMEditPanel(String str, IDataModel model, List<IMaskItem> maskItemList, boolean allNew, boolean[] modified);

    JPanel getSelectPanel(String str, IDataModel model, List<IMaskItem> maskItemList, ISelectDialogPanel panel);

    IMaskItem[] getMaskItem();

    void checkSetTabColor();

    boolean isAnyOn();

    JComponent getComponent();

    AbstractCmdPanel getCmdPanel();

    void setModel(ViewModel viewModel, int value);

    List<IDataPanel> getDataPanels();

    List<ISelectPane> getSelectPanel();
}
