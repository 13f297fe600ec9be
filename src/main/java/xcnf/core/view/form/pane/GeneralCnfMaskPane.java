/*
 * Builds a composite form from an XML-like parameter string by splitting it into named tabs, each
 * of which stacks one or more child data panels, and forwards the mask lifecycle to the embedded
 * link panes it collects. parseParams fills parallel lists of names, counts, titles, types and
 * params. deferredBuild then creates one child per type entry, records in myPanelMap which tab
 * each child sits in, and lays either the tabs or a single panel into the container. fill
 * remembers the last rows so that link panes in hidden tabs are filled only when their tab is
 * selected. Save, commit, refresh and similar calls run on the superclass first and then on each
 * collected link pane.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.XJTabbedPane;
import xcnf.core.util.Utilities;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.validator.ValidatorException;
import xcnf.panePackage.LinkPane;
import xcnf.xselectPackage.ISelectPane;
import xcnf.xselectPackage.TmpLinkSelectPane;
import xcnf.xselectPackage.XFocusPolicy;

public class GeneralCnfMaskPane extends MaskPane implements IDataPanel {
    private static final long serialVersionUID = 1L;
    private String myDip;
    private String myOther;
    /**
     * myNames and myCounts hold one entry per tab, while myTitles, myTypes and myParams hold one
     * entry per child panel, so their length is the sum of all counts.
     */
    private List<String> myNames;
    private List<String> myCounts;
    private List<String> myTitles;
    private List<String> myTypes;
    private List<String> myParams;
    /**
     * Link panes gathered while building, including the nested data panels that children report in
     * NORMAL mode; the lifecycle methods below forward to each of them, and only rebuild clears
     * the list.
     */
    private final List<IDataPanel> myLinkPanes = new ArrayList<>();
    private List<ISelectPane> mySelectPanes;

    /**
     * Rows and reason of the most recent fill, replayed onto link panes when their tab is selected
     * later.
     */
    private int[] myLastRows = {};
    private IMaskPane.FillReason lastFillReason;
    /**
     * myDataPanel holds the children in parse order, and myPanelMap[i] is the tab index of
     * myDataPanel[i].
     */
    private IDataPanel[] myDataPanel;
    private int[] myPanelMap;

    private XJTabbedPane myTabbedPane;
    private Component mySingleP;
    /**
     * Selects which panel request (edit, multi-edit or select) is forwarded to every child during
     * building.
     */
    private IDataPanel.Mode myType = IDataPanel.Mode.NORMAL;

    private boolean myAllNew;
    private boolean[] myModified;
    private ISelectDialogPanel myDialogPanel;

    /**
     * Receives the built layout; it defaults to this pane, but setContainer can redirect it before
     * building.
     */
    private JPanel myContainer = this;
    /**
     * Per tab, whether checkSetTabColor has currently painted its title red; sized by the number
     * of tabs.
     */
    private boolean[] isRed;

    public final IDataPanel[] getDataPanel() {
        return myDataPanel;
    }

    public final String getDip() {
        return myDip;
    }

    public final String getOther() {
        return myOther;
    }

    public final List<String> getNames() {
        return myNames;
    }

    public final List<String> getTypes() {
        return myTypes;
    }

    public final List<String> getParams() {
        return myParams;
    }

    @Override
    public final List<IDataPanel> getDataPanels() {
        return myLinkPanes;
    }

    @Override
    public final List<ISelectPane> getSelectPanel() {
        return mySelectPanes;
    }

    @Override
    public final AbstractCmdPanel getCmdPanel() {
        return myCmdPanel;
    }

    @Override
    public void setContainer(JPanel container) {
        myContainer = container;
    }

    @Override
    public final JPanel getEditPanel(String params, IDataModel dataModel, List<IMaskItem> maskItems) {
        myType = IDataPanel.Mode.NORMAL;
        return buildContainer(params, dataModel);
    }

    @Override
    public final JPanel getMEditPanel(String params, IDataModel dataModel, List<IMaskItem> maskItems, boolean allNew,
            boolean[] modified) {
        myType = IDataPanel.Mode.MEDIT;
        myAllNew = allNew;
        myModified = modified;
        return buildContainer(params, dataModel);
    }

    @Override
    public final JPanel getSelectPanel(String params, IDataModel dataModel, List<IMaskItem> maskItems,
            ISelectDialogPanel dialog) {
        myType = IDataPanel.Mode.SELECT;
        myDialogPanel = dialog;
        return buildContainer(params, dataModel);
    }

    /**
     * Parsing must come first because deferredBuild reads the lists that parseParams fills; each
     * public caller sets myType before getting here.
     */
    private JPanel buildContainer(String params, IDataModel dataModel) {
        parseParams(params, dataModel);
        deferredBuild(0, null);
        return myContainer;
    }

    @Override
    public final IMaskItem[] getMaskItem() {
        return myMaskItems.clone();
    }

    @Override
    public void parseParams(String params, IDataModel dataModel) {
        myNames = new ArrayList<>();
        myCounts = new ArrayList<>();
        myTitles = new ArrayList<>();
        myTypes = new ArrayList<>();
        myParams = new ArrayList<>();
        // A null string leaves all lists empty, so a later build creates no children.
        if (params == null) {
            return;
        }
        XmlIn xmlIn = new XmlIn(params);
        try {
            myDip = null;
            myOther = null;
            // Leading dip and other elements may appear in any order and may repeat; the loop
            // stops at the first element that is neither.
            for (boolean keepOn = true; xmlIn.hasMore() && keepOn;) {
                keepOn = false;
                if (xmlIn.checkStartTag("dip")) {
                    myDip = xmlIn.readContents();
                    if (!myDip.isEmpty()) {
                        myFilterIndex = -2;
                        parseDipFilter(myDip, 0, false);
                    }
                    if (xmlIn.nextEndTag() == null) {
                        throw newIllegalArgumentException("dip not closed", params);
                    }
                    keepOn = true;
                } else if (xmlIn.checkStartTag("other")) {
                    myOther = xmlIn.readContents();
                    parseOther(myOther);
                    if (xmlIn.nextEndTag() == null) {
                        throw newIllegalArgumentException("other not closed", params);
                    }
                    keepOn = true;
                }
            }
            boolean superParams = false;
            while (!superParams && xmlIn.hasMore()) {
                // Every group must open with a name element, and this shape repeats until an s
                // element ends the group list.
                if (!xmlIn.checkStartTag("n")) {
                    throw newIllegalArgumentException("name expected", params);
                }
                myNames.add(xmlIn.readContents());
                if (xmlIn.nextEndTag() == null) {
                    throw newIllegalArgumentException("name not closed", params);
                }
                // Without a count element a group holds exactly one child, stored as the string
                // "1" so that deferredBuild can parse every entry the same way. For example,
                // <n>A</n><count>2</count> followed by two title/t/p sets yields one name and two
                // entries each in titles, types and params.
                int count = 1;
                if (xmlIn.checkStartTag("count")) {
                    String contents = xmlIn.readContents();
                    // A non-numeric count raises NumberFormatException, which is a subclass of
                    // IllegalArgumentException and so is handled below like the other format
                    // errors.
                    count = Integer.parseInt(contents);
                    myCounts.add(contents);
                    if (xmlIn.nextEndTag() == null) {
                        throw newIllegalArgumentException("count not closed", params);
                    }
                } else {
                    myCounts.add("1");
                }
                for (int j = 0; j < count; j++) {
                    // Title and type are optional per child and default to empty strings, while
                    // the p element is mandatory and is read as raw XML so the child can parse it
                    // itself.
                    if (xmlIn.checkStartTag("title")) {
                        myTitles.add(xmlIn.readContents());
                        if (xmlIn.nextEndTag() == null) {
                            throw newIllegalArgumentException("title not closed", params);
                        }
                    } else {
                        myTitles.add("");
                    }
                    if (xmlIn.checkStartTag("t")) {
                        myTypes.add(xmlIn.readContents());
                        if (xmlIn.nextEndTag() == null) {
                            throw newIllegalArgumentException("type not closed", params);
                        }
                    } else {
                        myTypes.add("");
                    }
                    if (xmlIn.checkStartTag("p")) {
                        myParams.add(xmlIn.readXmlContents("p"));
                    } else {
                        throw newIllegalArgumentException("params expected", params);
                    }
                }
                // An s element ends the group list, and only its contents and closing tag are
                // consumed after that.
                superParams = xmlIn.checkStartTag("s");
            }
            if (superParams) {
                // silently ignore
                xmlIn.readContents();
                if (xmlIn.nextEndTag() == null) {
                    throw newIllegalArgumentException("super params not closed", params);
                }
            }
        } catch (IllegalArgumentException failure) {
            // On a format error the message is reported and the name, count, type and param lists
            // are emptied, so the build creates no children instead of half-parsed ones.
            Global.err(dataModel.getViewContext(), "xml-parsing-error", failure);
            myNames.clear();
            myCounts.clear();
            myTypes.clear();
            myParams.clear();
        }
        // The model is kept even after a parse error, because building and child creation read its
        // view context.
        this.dataModel = dataModel;
    }

    private static IllegalArgumentException newIllegalArgumentException(String errMsg, String params) {
        return new IllegalArgumentException("xml-parsing-error: invalid format: " + errMsg + " in " + params);
    }

    @Override
    public void build(String title, int j, ViewPanel viewPanel) {
        // not used
    }

    @Override
    public void deferredBuild(int dummy, ViewPanel viewPanel) {
        // Only a single group named literally "null" is shown without a tab pane; any other
        // layout, including a single group with a real name, gets tabs.
        int size = myNames.size();
        boolean tabs = true;
        if (size == 1) {
            String name = myNames.get(0);
            if ("null".equals(name)) {
                tabs = false;
            }
        }
        int dpCount = 0;
        int typesSize = myTypes.size();
        // These arrays are sized by the child count, not the tab count, and dpCount walks them
        // across all tabs.
        myDataPanel = new IDataPanel[typesSize];
        myPanelMap = new int[typesSize];
        isRed = new boolean[size];
        List<IMaskItem> maskItems = new ArrayList<IMaskItem>();
        // The tab pane is created once and reused unless rebuild clears it, and its listener
        // drives the lazy filling of link panes.
        if (myTabbedPane == null && tabs) {
            myTabbedPane = new XJTabbedPane();
            myTabbedPane.addTabListener(event -> handleStateChange());
        }
        for (int tabCount = 0; tabCount < size; tabCount++) {
            String count = myCounts.get(tabCount);
            int panes = Integer.parseInt(count);
            JPanel vPanel = null;
            // Several children in one tab are stacked vertically, while a single child is used
            // directly as the tab content.
            if (panes > 1) {
                vPanel = new JPanel(new VerticalFlowLayout());
            }
            // Only the command panel of the last child in a tab survives, because each iteration
            // overwrites it.
            AbstractCmdPanel cmdPanel = null;
            for (int v = 0; v < panes; v++) {
                String type = myTypes.get(dpCount);
                // An empty type selects SimpleCnfMask; any other type is instantiated by name
                // through the view context, and reflection failures surface as
                // IllegalStateException.
                if (type.isEmpty()) {
                    myDataPanel[dpCount] = new SimpleCnfMask();
                } else {
                    try {
                        // create data panel
                        myDataPanel[dpCount] = ViewContexts.newInstanceOf(dataModel.getViewContext(), type,
                                IDataPanel.class);
                        if (myDataPanel[dpCount] instanceof IMaskPane) {
                            ((IMaskPane) myDataPanel[dpCount]).setViewPanel(myViewPanel);
                        }
                        if (myDataPanel[dpCount] instanceof LinkPane) {
                            myLinkPanes.add(myDataPanel[dpCount]);
                        }
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
                        throw new IllegalStateException(exc);
                    }
                }

                JPanel panel = null;
                switch (myType) {
                case NORMAL:
                    // Only NORMAL mode adds each child's nested data panels to myLinkPanes.
                    panel = myDataPanel[dpCount].getEditPanel(myParams.get(dpCount), dataModel, maskItems);
                    List<IDataPanel> dataPanels = myDataPanel[dpCount].getDataPanels();
                    myLinkPanes.addAll(dataPanels);
                    break;
                case MEDIT:
                    panel = myDataPanel[dpCount].getMEditPanel(myParams.get(dpCount), dataModel, maskItems, myAllNew,
                            myModified);
                    break;
                case SELECT:
                    panel = myDataPanel[dpCount].getSelectPanel(myParams.get(dpCount), dataModel, maskItems,
                            myDialogPanel);
                    // The first child's select pane list is adopted, and the lists of later
                    // children are appended to it.
                    if (mySelectPanes == null) {
                        mySelectPanes = myDataPanel[dpCount].getSelectPanel();
                    } else {
                        List<ISelectPane> selectPanes = myDataPanel[dpCount].getSelectPanel();
                        if (selectPanes != null) {
                            mySelectPanes.addAll(selectPanes);
                        }
                    }
                }
                cmdPanel = myDataPanel[dpCount].getCmdPanel();
                String title = myTitles.get(dpCount);
                if (panel != null && !title.isEmpty()) {
                    panel.setBorder(new TitledBorder(title));
                }
                if (vPanel != null) {
                    if (panel != null) {
                        vPanel.add(panel);
                    }
                } else {
                    vPanel = panel;
                }
                // For counts "2" and "1", the three children get tab indices 0, 0 and 1, so
                // myPanelMap becomes [0, 0, 1].
                myPanelMap[dpCount] = tabCount;
                dpCount++;
            }
            Component scp = null;
            if (vPanel != null) {
                // A TmpLinkSelectPane is placed without a scroll pane; other content scrolls
                // vertically as needed and horizontally according to getVs.
                if (vPanel instanceof TmpLinkSelectPane) {
                    scp = vPanel;
                } else {
                    JScrollPane scrollPane = new JScrollPane(vPanel);
                    scrollPane.setHorizontalScrollBarPolicy(getVs());
                    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                    scrollPane.setBorder(BorderFactory.createEmptyBorder());
                    scrollPane.getVerticalScrollBar().setUnitIncrement(16);
                    // Releasing the mouse on the scroll area ends any open cell edit, opens the
                    // view panel's context menu when one is set, and takes focus.
                    scrollPane.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseReleased(MouseEvent evt) {
                            EditorControl.stopEditing();
                            if (myViewPanel != null) {
                                myViewPanel.openContextMenu(evt);
                            }
                            scrollPane.requestFocus();
                        }
                    });
                    scp = scrollPane;
                }
            }
            if (scp != null) {
                ((Container) scp).setFocusTraversalPolicy(new XFocusPolicy());
            }
            // A command panel goes below the tab content and is initialised with the view panel
            // passed in, which is null when the build is triggered lazily.
            if (cmdPanel != null) {
                Component component = scp;
                scp = new JPanel();
                ((Container) scp).setLayout(new BorderLayout());
                ((Container) scp).add(component, BorderLayout.CENTER);
                cmdPanel.setViewPanel(viewPanel);
                cmdPanel.init();
                ((Container) scp).add(cmdPanel, BorderLayout.SOUTH);
            }
            // A group whose children produced no panel adds no tab.
            if (tabs) {
                if (vPanel != null) {
                    myTabbedPane.add(myNames.get(tabCount), scp);
                }
            } else {
                // Without tabs, the single group's content becomes the center component, or an
                // empty panel if the group produced nothing.
                if (vPanel != null) {
                    mySingleP = scp;
                } else {
                    mySingleP = new JPanel();
                }
            }
        }
        myContainer.setLayout(new BorderLayout());
        Component pane = tabs ? myTabbedPane : mySingleP;
        myContainer.add(pane, BorderLayout.CENTER);
        // The pane's own command panel, if there is one, sits below the tabs or the single panel.
        if (myCmdPanel != null) {
            myContainer.add(myCmdPanel, BorderLayout.SOUTH);
        }
        // Mask items collected from all children become this pane's items, and clearing toBeBuild
        // stops the lazy getters from building again. Link panes are connected last because they
        // exist only from this point on.
        setMaskItems(maskItems.toArray(IMaskItem[]::new));
        toBeBuild = false;
        connectDetailPanels();
    }

    /**
     * Returns the horizontal scroll policy for each tab's scroll pane; subclasses override it to
     * allow horizontal scrolling.
     */
    protected int getVs() {
        return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
    }

    /**
     * Discards the current layout and link panes and rebuilds from new params using the given view
     * panel's model. It then repacks the enclosing internal frame so its size matches the new
     * content; that frame is looked up through myViewPanel, which must therefore be set.
     */
    public void rebuild(ViewPanel viewPanel, String params) {
        myTabbedPane = null;
        mySingleP = null;
        myLinkPanes.clear();
        myContainer.removeAll();
        parseParams(params, viewPanel.getViewModel());
        deferredBuild(0, viewPanel);
        myContainer.invalidate();
        myContainer.repaint();
        JInternalFrame frame = Utilities.getParentJInternalFrame(myViewPanel.getComponent());
        frame.invalidate();
        frame.pack();
        frame.repaint();
    }

    /**
     * Runs as the tab listener and fills the link panes in the newly selected tab with the rows of
     * the last fill. Nothing happens when no tab is selected or when the open edit cannot be
     * stopped.
     */
    private void handleStateChange() {
        try {
            int selIndex = myTabbedPane.getSelectedIndex();
            if (selIndex == -1 || !EditorControl.stopEditing()) {
                return;
            }
            for (int i = 0; i < myPanelMap.length; i++) {
                IDataPanel dataPanel = myDataPanel[i];
                if (myPanelMap[i] == selIndex && dataPanel != null) {
                    if (dataPanel instanceof LinkPane) {
                        if (shallFillLinkPane((LinkPane) dataPanel)) {
                            ((LinkPane) dataPanel).fill(myLastRows, lastFillReason);
                        }
                    }
                    // Each child's nested data panels are cast to LinkPane and filled only if
                    // embedded in the selected tab.
                    dataPanel.getDataPanels().stream().map(LinkPane.class::cast).filter(this::shallFillLinkPane)
                            .forEach(linkPane -> linkPane.fill(myLastRows, lastFillReason));
                }
            }
        } finally {
            // The cursor is reset in every case, including the early return.
            Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
        }
    }

    @Override
    public void fill(int[] rows, IMaskPane.FillReason fillReason) {
        // Any reason other than UNDEFINED counts as a selection change.
        boolean selectionChanged = fillReason != IMaskPane.FillReason.UNDEFINED;
        // Exactly one row fills the mask from that row; zero or several rows clear it instead.
        if (rows.length == 1) {
            fill(rows[0], selectionChanged, false);
        } else {
            clear();
        }
        if (!myLinkPanes.isEmpty()) {
            // Rows and reason are stored for handleStateChange, so link panes in hidden tabs can
            // catch up once they are shown.
            myLastRows = rows;
            lastFillReason = fillReason;
            for (IDataPanel dataPanel : myLinkPanes) {
                if (dataPanel instanceof LinkPane) {
                    LinkPane linkPane = (LinkPane) dataPanel;
                    // Link panes outside the visible tab are skipped here, while other mask panes
                    // are always filled.
                    if (shallFillLinkPane(linkPane)) {
                        linkPane.fill(rows, fillReason);
                    }
                } else if (dataPanel instanceof IMaskPane) {
                    ((IMaskPane) dataPanel).fill(rows, fillReason);
                }
            }
        }
        notifyCmdPanel(rows);
    }

    /**
     * A link pane is filled only when it has an embedded view and, with tabs, lies inside the
     * selected tab's component.
     */
    private boolean shallFillLinkPane(LinkPane linkPane) {
        if (linkPane.getEmbedded() == null) {
            return false;
        }
        if (myTabbedPane == null) {
            // single panel -> always fill link pane
            return true;
        }
        // tabbed pane -> check if embedded panel is in current tab
        return SwingUtilities.isDescendingFrom(linkPane, myTabbedPane.getSelectedComponent());
    }

    /**
     * Paints a tab's title red while any of its children reports isAnyOn, and resets it to the
     * default colour only when none of them does; isRed prevents repeating a colour change that is
     * already in place. If tab 0 holds children 0 and 1 and child 1 turns off, tab 0 stays red
     * while child 0 is still on.
     */
    @Override
    public void checkSetTabColor() {
        if (myTabbedPane == null) {
            return;
        }
        for (int i = 0; i < myDataPanel.length; i++) {
            if (myDataPanel[i].isAnyOn()) {
                if (isRed[myPanelMap[i]] == false) {
                    myTabbedPane.setForegroundAt(myPanelMap[i], Color.red);
                    isRed[myPanelMap[i]] = true;
                }
            } else {
                if (isRed[myPanelMap[i]] && !isTabAnyOn(myPanelMap[i])) {
                    myTabbedPane.setForegroundAt(myPanelMap[i], null);
                    isRed[myPanelMap[i]] = false;
                }
            }
        }
    }

    /**
     * Returns true when any child mapped to the given tab reports isAnyOn.
     */
    private boolean isTabAnyOn(int tab) {
        for (int i = 0; i < myDataPanel.length; i++) {
            if (myPanelMap[i] == tab && myDataPanel[i].isAnyOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAnyOn() {
        // Returns true when at least one child reports isAnyOn.
        return Arrays.stream(myDataPanel).anyMatch(IDataPanel::isAnyOn);
    }

    @Override
    public JComponent getComponent() {
        // Returns the tab pane, which is null unless a build created tabs.
        return myTabbedPane;
    }

    @Override
    public void setModel(ViewModel model, int tabIndex) {
        // Passes the model to every child placed in the given tab, leaving children in other tabs
        // untouched.
        for (int i = 0; i < myPanelMap.length; i++) {
            if (myPanelMap[i] == tabIndex) {
                myDataPanel[i].setModel(model, tabIndex);
            }
        }
    }

    @Override
    public boolean showPanel(ViewPanel viewPanel) {
        // The superclass gets the first chance; otherwise the first link pane that accepts the
        // view panel wins.
        if (super.showPanel(viewPanel)) {
            return true;
        }
        for (IDataPanel linkPane : myLinkPanes) {
            if (((LinkPane) linkPane).showPanel(viewPanel)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ViewPanel getDetailPanel(String linkName) {
        // Getters that need the link panes build first while a build is still pending.
        if (toBeBuild) {
            deferredBuild(0, null);
        }
        for (IDataPanel dataPanel : myLinkPanes) {
            if (dataPanel instanceof LinkPane) {
                LinkPane linkPane = (LinkPane) dataPanel;
                // Finds the link pane by its link name and returns its embedded view panel, or
                // null when no link pane matches.
                if (linkName.equals(linkPane.getLinkName())) {
                    return linkPane.getEmbedded();
                }
            }
        }
        return null;
    }

    public void connectDetailPanels() {
        for (IDataPanel linkPane : myLinkPanes) {
            if (linkPane instanceof LinkPane) {
                ((LinkPane) linkPane).connect(null, -1);
            }
        }
    }

    public IDataPanel getDataPanel(int index) {
        if (toBeBuild) {
            deferredBuild(0, null);
        }
        // Indexes only the collected link panes, not all children, and an index at or past the end
        // yields null.
        int size = myLinkPanes.size();
        if (index < size) {
            return myLinkPanes.get(index);
        }
        return null;
    }

    public ViewPanel getFocusPanel() {
        if (toBeBuild) {
            deferredBuild(0, null);
        }
        for (IDataPanel linkPane : myLinkPanes) {
            if (linkPane instanceof LinkPane) {
                ViewPanel embeddedViewPanel = ((LinkPane) linkPane).getEmbedded();
                if (embeddedViewPanel == null) {
                    continue;
                }
                // Returns the embedded view panel whose table holds keyboard focus, skipping link
                // panes that have no embedded view.
                JTable embeddedViewTable = embeddedViewPanel.getJTable();
                if (embeddedViewTable.hasFocus()) {
                    return embeddedViewPanel;
                }
            }
        }
        return null;
    }

    @Override
    public void saveSelection() {
        super.saveSelection();
        // Each lifecycle call runs on this pane first and then on every link pane; the casts
        // require every link pane to be an IMaskPane.
        doForAllLinkPanes(IMaskPane::saveSelection);
    }

    @Override
    public void restoreSelection() {
        super.restoreSelection();
        doForAllLinkPanes(IMaskPane::restoreSelection);
    }

    @Override
    public Viewlet.SaveType checkForSave(boolean validate) {
        // One cancelling pane cancels the whole save; otherwise the result is NONE, whatever
        // non-cancel value the superclass returned.
        if (super.checkForSave(validate) == Viewlet.SaveType.CANCEL) {
            return Viewlet.SaveType.CANCEL;
        }
        for (IDataPanel linkPane : myLinkPanes) {
            if (((IMaskPane) linkPane).checkForSave(validate) == Viewlet.SaveType.CANCEL) {
                return Viewlet.SaveType.CANCEL;
            }
        }
        return Viewlet.SaveType.NONE;
    }

    @Override
    public boolean checkForModification() {
        // Stops at the first pane, starting with this one, that reports a modification.
        if (super.checkForModification()) {
            return true;
        }
        for (IDataPanel linkPane : myLinkPanes) {
            if (((IMaskPane) linkPane).checkForModification()) {
                return true;
            }
        }
        return false;
    }

    private void doForAllLinkPanes(Consumer<IMaskPane> consumer) {
        myLinkPanes.stream().map(IMaskPane.class::cast).forEach(consumer);
    }

    @Override
    public void save(boolean validate) throws Exception {
        // An exception from this pane or from any link pane propagates at once, and the remaining
        // link panes are not saved.
        super.save(validate);
        for (IDataPanel panel : myLinkPanes) {
            ((IMaskPane) panel).save(validate);
        }
    }

    @Override
    public void store() throws Exception {
        super.store();
        for (IDataPanel panel : myLinkPanes) {
            ((IMaskPane) panel).store();
        }
    }

    @Override
    public void confirm() {
        super.confirm();
        doForAllLinkPanes(Viewlet::confirm);
    }

    @Override
    public void afterCommit() {
        super.afterCommit();
        doForAllLinkPanes(Viewlet::afterCommit);
    }

    @Override
    public void commit() throws Exception {
        super.commit();
        for (IDataPanel panel : myLinkPanes) {
            ((IMaskPane) panel).commit();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        doForAllLinkPanes(Viewlet::refresh);
    }

    @Override
    public void doCommit() {
        super.doCommit();
        doForAllLinkPanes(Viewlet::doCommit);
    }

    @Override
    public boolean doRefresh(boolean isEmpty) {
        // Returns true as soon as this pane or one link pane reports true, and later link panes
        // are not refreshed in that case.
        if (super.doRefresh(isEmpty)) {
            return true;
        }
        for (IDataPanel panel : myLinkPanes) {
            if (((IMaskPane) panel).doRefresh(isEmpty)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void doSaveLayout() {
        super.doSaveLayout();
        doForAllLinkPanes(Viewlet::doSaveLayout);
    }

    @Override
    public boolean refreshLov(int[] controlValues, boolean isEmpty) {
        // Short-circuits like doRefresh: later link panes are skipped once one reports true.
        if (super.refreshLov(controlValues, isEmpty)) {
            return true;
        }
        for (IDataPanel linkPane : myLinkPanes) {
            if (((IMaskPane) linkPane).refreshLov(controlValues, isEmpty)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsColumn(AbstractColumnDesc columnDesc) {
        // Matches by column name: each mask item's column index is looked up in the view model's
        // column descriptors, and that name is compared with the given column's name.
        AbstractColumnDesc[] cds = myViewPanel.getViewModel().getAllColumnDescs();
        for (IMaskItem element : myMaskItems) {
            int columnIndex = element.getColumn();
            if (columnDesc.columnName.equals(cds[columnIndex].columnName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void validate(boolean expandValidationToDetails) throws ValidatorException {
        // Validation is forwarded only to link panes, and only when expansion to details is
        // requested and the link pane has an embedded panel.
        if (!expandValidationToDetails) {
            return;
        }
        for (IDataPanel dataPanel : myLinkPanes) {
            if (!(dataPanel instanceof LinkPane)) {
                continue;
            }
            LinkPane linkPane = (LinkPane) dataPanel;
            if (linkPane.getEmbeddedPanel() != null) {
                linkPane.validate(expandValidationToDetails);
            }
        }
    }
}
