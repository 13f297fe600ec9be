/*
 * Builds a form panel lazily from an XML parameter string and exposes its mask items to the
 * surrounding view. Callers first hand over the parameter text and data model through parseParams
 * or one of the get...Panel methods. The form is then built on first use by deferredBuild, which
 * runs makeForm to feed the text through XtTableNode with an options object carrying mode, model
 * and panels. isEmpty, fill and clear start that build if it hasn't succeeded yet, then delegate
 * to the collected mask items. The options object kept after building also supplies the linked
 * data and select panels.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.Global;
import xcnf.core.parser.XmlInReader;
import xcnf.core.view.column.FocusPolicy;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.builder.XmlToTableOptions;
import xcnf.core.view.form.builder.XtTableNode;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xselectPackage.ISelectPane;

public final class TableMaskPane extends AbstractMaskPane implements IDataPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Stays true until deferredBuild completes without an IOException, so a failed build is tried
     * again on the next access.
     */
    private boolean toBeBuild = true;
    private boolean mustTransfer;
    /**
     * Options object from the last build; it is null until makeForm runs, and getDataPanels,
     * getSelectPanel and isAnyOn check for that.
     */
    private XmlToTableOptions myInout;
    private List<IMaskItem> myMaskItemList;
    private JPanel myForm;
    private AbstractCmdPanel myCmdPanel;
    /**
     * Starts empty and is only filled by getSelectPanel, so for forms obtained any other way the
     * per-row and per-column methods find no items.
     */
    private IMaskItem[] myMaskItems = new IMaskItem[0];
    private String myParams;
    private Mode myFormMode;
    private boolean myAllNew;
    private boolean[] myModified;
    private ISelectDialogPanel mySelectDialogPanel;

    /* constructor */
    public TableMaskPane() {
        /* setup layout manager */
        super(new BorderLayout());
        // Making the pane a focus cycle root keeps Tab traversal inside it, with FocusPolicy
        // deciding the order.
        this.setFocusCycleRoot(true);
        this.setFocusTraversalPolicy(new FocusPolicy());
    }

    @Override
    public void setCmdPanel(AbstractCmdPanel cmdPanel) {
        this.myCmdPanel = cmdPanel;
    }

    /**
     * Only records the name and view panel; the columns value is not used, and the form itself is
     * built lazily on first access.
     */
    @Override
    public void build(String name, int columns, ViewPanel viewPanel) {
        this.myName = name;
        this.myViewPanel = viewPanel;
    }

    /**
     * Builds the form, wraps it in a borderless scroll pane and places the command panel, if any,
     * below it. An IOException from parsing is reported through Global.err with the given panel's
     * context and leaves toBeBuild set.
     */
    private void deferredBuild(final ViewPanel viewPanel) {
        this.myViewPanel = viewPanel;
        try {
            this.makeForm();
            final JScrollPane sp = new JScrollPane(this.myForm);
            sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            sp.setBorder(BorderFactory.createEmptyBorder());
            // A click on the scroll area outside the fields first ends any running cell edit, then
            // opens the view's context menu and moves focus to the scroll pane.
            sp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    EditorControl.stopEditing();
                    if (TableMaskPane.this.myViewPanel != null) {
                        TableMaskPane.this.myViewPanel.openContextMenu(e);
                    }
                    sp.requestFocus();
                }
            });
            this.add(sp, BorderLayout.CENTER);
            if (this.myCmdPanel != null) {
                this.add(this.myCmdPanel, BorderLayout.SOUTH);
            }
            this.repaint();
            this.toBeBuild = false;
        } catch (IOException exc) {
            Global.err(viewPanel.getViewContext(), "can't build mask panel", exc);
        }
    }

    /**
     * Requires myParams and myViewPanel to be set, because the reader wraps the parameter text and
     * the view context is read from the panel. The options object is stored in myInout before
     * parsing so later calls can reach its linked lists; the built panel is taken from io.panel.
     */
    private void makeForm() throws IOException {
        final XmlInReader rd = new XmlInReader(new StringReader(this.myParams));
        final XmlToTableOptions io = this.myInout = new XmlToTableOptions(null);
        io.tableMode = this.myFormMode;
        io.viewPanel = this.myViewPanel;
        io.dataModel = this.dataModel;
        io.allNew = this.myAllNew;
        io.modified = this.myModified;
        io.dialogPanel = this.mySelectDialogPanel;
        io.maskItemList = this.myMaskItemList;
        io.context = this.myViewPanel.getViewContext();
        new XtTableNode().xmlToTable(rd, io);
        this.myForm = io.panel;
    }

    @Override
    public boolean isEmpty(int row) {
        // Returns true as soon as one item reports the row empty, and false when none does or
        // there are no items.
        if (this.toBeBuild) this.deferredBuild(this.myViewPanel);
        for (final IMaskItem mi : this.myMaskItems) {
            if (mi.isEmpty(row)) return true;
        }
        return false;
    }

    @Override
    protected void fill(int row, boolean changed, boolean init) {
        if (this.toBeBuild) this.deferredBuild(this.myViewPanel);
        for (final IMaskItem i : this.myMaskItems) {
            i.loadValue(row);
        }
    }

    @Override
    public void clear() {
        if (this.toBeBuild) this.deferredBuild(this.myViewPanel);
        // When the pane sits in a tab, the selected tab's foreground is reset to null, restoring
        // the default colour, before the item values are cleared.
        final JComponent comp = (JComponent) this.getParent();
        if (comp instanceof JTabbedPane) {
            final JTabbedPane pane = (JTabbedPane) comp;
            final int idx = pane.getSelectedIndex();
            if (idx != -1) pane.setForegroundAt(idx, null);
        }
        for (final IMaskItem i : this.myMaskItems) {
            i.clearValue();
        }
    }

    @Override
    public void parseParams(String param, IDataModel model) {
        this.dataModel = model;
        this.myParams = param;
    }

    /**
     * Read-and-reset: returns the current flag and clears it, so an immediate second call returns
     * false.
     */
    @Override
    public boolean mustTransfer() {
        final boolean rc = this.mustTransfer;
        this.mustTransfer = false;
        return rc;
    }

    /**
     * Focuses only the first item bound to the column; nothing happens if none matches.
     */
    @Override
    public void setFocusAt(int column) {
        for (final IMaskItem mi : this.myMaskItems) {
            if (column == mi.getColumn()) {
                mi.setFocus();
                break;
            }
        }
    }

    @Override
    public IMaskField getFieldAt(int column) {
        for (final IMaskItem mi : this.myMaskItems) {
            if (column == mi.getColumn()) return mi.getMaskField();
        }
        return null;
    }

    /**
     * Builds only when no form exists yet, so a later call returns the existing form unchanged.
     * When the model is a ViewModel, its view panel replaces the stored one before building.
     */
    private JPanel getFormPanel(IDataModel model) {
        if (this.myForm == null) {
            this.myName = "";
            if (model instanceof ViewModel) {
                final ViewModel m = (ViewModel) model;
                this.myViewPanel = m.getViewPanel();
            }
            this.deferredBuild(this.myViewPanel);
        }
        return this.myForm;
    }

    @Override
    public JPanel getEditPanel(String param, IDataModel model, List<IMaskItem> maskItemList) {
        this.myFormMode = Mode.NORMAL;
        this.myParams = param;
        this.dataModel = model;
        this.myMaskItemList = maskItemList;
        return this.getFormPanel(model);
    }

    @Override
    public JPanel getMEditPanel(String param, IDataModel model, List<IMaskItem> maskItemList, boolean allNew, boolean[] modified) {
        this.myFormMode = Mode.MEDIT;
        this.myParams = param;
        this.dataModel = model;
        this.myAllNew = allNew;
        this.myModified = modified;
        this.myMaskItemList = maskItemList;
        return this.getFormPanel(model);
    }

    @Override
    public JPanel getSelectPanel(String param, IDataModel model, List<IMaskItem> maskItemList, ISelectDialogPanel selectPanel) {
        this.myFormMode = Mode.SELECT;
        this.myParams = param;
        this.dataModel = model;
        this.mySelectDialogPanel = selectPanel;
        this.myMaskItemList = maskItemList;
        this.myViewPanel = selectPanel.getViewPanel();
        // Items created by the build are appended to the shared list, so the growth in size marks
        // this form's items. For example, a list of 3 that grows to 7 yields the items at indices
        // 3 to 6; if the form was already built, nothing is added and the array is empty.
        final int orgSize = maskItemList.size();
        final JPanel form = this.getFormPanel(model);
        final int nowSize = maskItemList.size();
        this.myMaskItems = new IMaskItem[nowSize - orgSize];
        for (int i = 0; i < this.myMaskItems.length; i++) {
            this.myMaskItems[i] = maskItemList.get(orgSize + i);
        }
        return form;
    }

    @Override
    public IMaskItem[] getMaskItem() {
        return this.myMaskItems;
    }

    @Override
    public void checkSetTabColor() {
        return; // intentionally left blank
    }

    /**
     * True if any toggle item is switched on, otherwise true if any linked select pane reports
     * one; false before the form is built.
     */
    @Override
    public boolean isAnyOn() {
        for (final IMaskItem mi : this.myMaskItems) {
            if (mi instanceof ToggleMaskItem) {
                if (((ToggleMaskItem) mi).isOn()) {
                    return true;
                }
            }
        }
        if (this.myInout != null && this.myInout.linkSelectList != null) {
            final List<ISelectPane> pl = this.myInout.linkSelectList;
            return pl.stream().anyMatch(ISelectPane::isAnyOn);
        }
        return false;
    }

    @Override
    public JComponent getComponent() {
        return this.myForm;
    }

    @Override
    public AbstractCmdPanel getCmdPanel() {
        return this.myCmdPanel;
    }

    @Override
    public void setModel(ViewModel viewModel, int row) {
        // nothing to-do here
    }

    @Override
    public void setContainer(JPanel container) {
        // nothing to-do here
    }

    /**
     * Before the form is built this returns an empty list, whereas getSelectPanel returns null in
     * the same state.
     */
    @Override
    public List<IDataPanel> getDataPanels() {
        return this.myInout != null
                ? this.myInout.linkItemList
                : Collections.emptyList();
    }

    @Override
    public List<ISelectPane> getSelectPanel() {
        return this.myInout != null
                ? this.myInout.linkSelectList
                : null;
    }

}
