package xcnf.core.view.panel;

import com.google.common.base.MoreObjects;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.generator.TabModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.ExtendedFilterModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/**
 * The CnfView class represents the data used for the XCNF dialogs based on the CnfTablePanel.
 */
public class CnfView {

    /**
     * the names (and titles) of the model views
     * - XTab: vertical tab view
     */
    private static final String XTAB_VIEW_NAME = "XTab";
    private static final String XTAB_VIEW_TITLE = "Mask panes";

    /**
     * the standard view descriptions for view panels (including details + std-buttons)
     */
    private static final ViewDesc VIEW_DESC = makeViewDesc();
    /**
     * These descriptions are created once per class and shared by the panels of every CnfView
     * instance.
     */
    private static final ViewDesc AVAILABLE_VIEW_DESC = makeAvailableViewDesc();
    /**
     * the standard view description for the CnfTablePanel
     */
    private static final ViewDesc GRID_VIEW_DESC = makeGridViewDesc();

    /**
     * At this time no view-slot panels are used
     */
    private static final LinkDesc[] DUMMY_LINK_DESC = new LinkDesc[ 0 ];

    /**
     * the name of the view that is visualized by the CnfView
     */
    private final String viewName;
    /**
     * the model as source of the usergenerated configuration
     */
    private final ViewModel srcModel;
    /**
     * the model used to configure the the ViewModel
     */
    private final ViewModel columnModel;
    /**
     * the filter for the tabModel
     */
    private final int tabFilter;
    /**
     * mode flag whether only <b>one</b> record can be selected or whether any number of records can be selected
     */
    private final boolean selectMode;


    /**
     * the model for the vertical tabs
     */
    private ViewModel myTabModel;
    private ViewDesc myTabViewDesc;
    /**
     * the model of available masks
     */
    private ViewModel myAvailableModel;
    /**
     * the model for the filter grid
     */
    protected ViewModel myGridModel;

    /**
     * the view-panels
     */
    private ViewPanel myTabPanel;
    /**
     * the view-panels
     */
    private ViewPanel myAvailablePanel;
    /**
     * the view panel for the model following the ST/ATR layout the model contains all attributes;
     * those attributes to be excluded are handled by the view
     */
    private ViewPanel myGridPanel;


    /**
     * Constructs the CnfView.
     *
     * @param viewName the name of the view
     * @param srcModel the source model describing the model base
     * @param tabFilter the filter for the availability of the masks
     * @param selectMode mode flag whether only <b>one</b> record can be selected or whether any number of records can be selected
     */
    public CnfView(final String viewName, final ViewModel srcModel, final ViewModel columnModel, final int tabFilter, final boolean selectMode) {
        this.viewName = viewName;
        this.srcModel = srcModel;
        this.columnModel = columnModel;
        this.tabFilter = tabFilter;
        // A tab filter of 2 always forces select mode, whatever flag is passed.
        this.selectMode = tabFilter == 2 || selectMode;
    }

    /**
     * @return the name of the view that is visualized by the CnfView
     */
    final String getViewName() { return viewName; }

    /**
     * @return the ViewContext of the view
     */
    final ViewContext getViewContext() { return srcModel.getViewContext(); }

    /**
     * @return the column model of the view
     */
    final ViewModel getColumnModel() { return columnModel; }

    /**
     * @return the filter for the availability of the masks
     */
    final int getTabFilter() { return tabFilter; }

    /**
     * Sets a tab-model externally.
     *
     * @param model the tab-model to be registered with the CnfView
     */
    public void setTabModel(final ViewModel model, final ViewDesc viewDesc) {
        myTabModel = model;
        myTabViewDesc = viewDesc;
    }

    /**
     * @return the vertical tab model
     */
    public ViewModel getTabModel() {
        // The tab model is created on demand unless setTabModel registered one first; the select
        // and mask masks come from the source model's view description.
        if (myTabModel == null) {
            final int selectMask = srcModel.getViewDesc().getSelectMask(srcModel.getViewContext());
            final int maskMask = srcModel.getViewDesc().getMaskMask(srcModel.getViewContext());

            myTabModel = TabModelGenerators.createCnfTabModel(getViewContext(), viewName, tabFilter, selectMode, selectMask, maskMask);
            myTabViewDesc = myTabModel.getViewDesc();
        }
        return myTabModel;
    }

    /**
     * @return the vertical tab panel
     */
    /*package*/ ViewPanel getTabPanel() {
        if (myTabPanel == null) {
            // Ensures that myTabModel and myTabViewDesc are set before the generator reads them.
            if (myTabModel == null) {
                getTabModel();
            }
            final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
            vpg.setViewModel(myTabModel, myTabViewDesc);
            vpg.setFlags( false, false );
            myTabPanel = vpg.generateViewPanel();
            // no LinkDescs necessary for TabPanels
            myTabPanel.setLinkDescs(DUMMY_LINK_DESC);
            myTabPanel.init();
        }
        return myTabPanel;
    }

    /**
     * @return the ViewModel for the grid view panel.
     */
    public ViewModel getGridModel() {
        if (myGridModel == null) {
            // The extended filter model is wrapped in a SimpleFilterModel; the stored and returned
            // grid model is the wrapper, and it starts reduced.
            myGridModel = new ExtendedFilterModel(columnModel, "POS", "Attribut", "P");
            final FilterModel filterModel = new SimpleFilterModel(myGridModel);
            filterModel.setExpanded(false);
            myGridModel = filterModel;
        }
        return myGridModel;
    }

    /**
     * @return the ViewPanel for the grid
     */
    public ViewPanel getGridPanel() {
        if (myGridPanel == null) {
            if (myGridModel == null) {
                getGridModel();
            }
            final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
            vpg.setViewModel(myGridModel, GRID_VIEW_DESC);
            vpg.setFlags( false, false );
            myGridPanel = vpg.generateViewPanel();
            // no LinkDescs necessary for GridPanels
            myGridPanel.setLinkDescs(DUMMY_LINK_DESC);
            myGridPanel.init();
        }
        return myGridPanel;
    }

    /**
     * Gets or creates the ExtendedFilterModel for the attribute grid table.
     *
     * @param row the row of the selected mask pane
     */
    public ExtendedFilterModel getMaskModel(final int row) {
        // The mask model is cached in the tab model row's MASK_MODEL cell; myTabModel must already
        // exist (getTabModel), since nothing here creates it.
        ExtendedFilterModel maskModel = (ExtendedFilterModel) ViewModels.getValueAt(myTabModel, row, "MASK_MODEL");
        if (maskModel == null) {
            String tabName = ViewModels.getValueAt(myTabModel, row, "MASK_PANE", String.class);
            maskModel = new ExtendedFilterModel(
                    columnModel, "MASK_PANE", tabName, "MASK_POSITION", "Att"
            );
            ViewModels.setValueAt( myTabModel, maskModel, row, "MASK_MODEL" );
        }
        return maskModel;
    }

    /**
     *
     * @param row the row of the selected mask pane
     * @param maskPane the name of the selected mask pane
     */
    void updateMaskModel(final int row, final String maskPane) {
        // The filter value must be set before mapToBase.
        final ExtendedFilterModel maskModel = getMaskModel(row);
        maskModel.setFilterValue(maskPane);
        maskModel.mapToBase();
    }

    /**
     * Creates the ViewPanel for the attribute grid table.
     *
     * @param row the row of the selected mask pane
     * @return the panel for the mask using the filter model
     */
    /*package*/ ViewPanel getMaskPanel(final int row) {
        // One panel per tab row, cached in MASK_VIEWPANEL; the last row is selected only when the
        // panel is first created.
        ViewPanel maskViewPanel = (ViewPanel) ViewModels.getValueAt(myTabModel, row, "MASK_VIEWPANEL");

        if (maskViewPanel == null) {
            final ViewModel maskModel = getMaskModel(row);
            final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
            vpg.setViewModel(maskModel, VIEW_DESC);
            vpg.setFlags( false, false );
            maskViewPanel = vpg.generateViewPanel();
            // no LinkDescs necessary for GridPanels
            maskViewPanel.setLinkDescs(DUMMY_LINK_DESC);
            maskViewPanel.init();

            // select last row in table
            JTables.selectLastRowOf(maskViewPanel.getJTable());

            ViewModels.setValueAt(myTabModel, maskViewPanel, row, "MASK_VIEWPANEL");
        }

        return maskViewPanel;
    }

    /**
     * @return the model of available masks
     */
    /*package*/ ViewModel getAvailableModel() {
        if (myAvailableModel == null) {
            // Built with a null filter value, unlike the per-pane mask models, which filter on the
            // pane name.
            myAvailableModel = new ExtendedFilterModel(columnModel, "MASK_PANE", null, "MASK_POSITION", "Att");
            final FilterModel filterModel = new SimpleFilterModel(myAvailableModel);
            filterModel.setExpanded(false);
            myAvailableModel = filterModel;
        }

        // Sorted on column 1 on every call, not only when the model is created.
        myAvailableModel.sort(1, true);

        return myAvailableModel;
    }

    /**
     * @return the panel of available masks
     */
    /*package*/ ViewPanel getAvailablePanel() {
        if (myAvailablePanel == null) {
            if (myAvailableModel == null) {
                getAvailableModel();
            }
            final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
            vpg.setViewModel(myAvailableModel, AVAILABLE_VIEW_DESC);
            vpg.setFlags(false, false);
            myAvailablePanel = vpg.generateViewPanel();
            // no LinkDescs necessary for GridPanels
            myAvailablePanel.setLinkDescs(DUMMY_LINK_DESC);
            myAvailablePanel.init();
        }
        return myAvailablePanel;
    }

    /**
     * Creates a default view description for a CnfView.
     */
    private static ViewDesc makeViewDesc() {
        final ViewDesc viewDesc = ViewDesc.builder()
                .viewName(XTAB_VIEW_NAME)
                .viewTitle(XTAB_VIEW_TITLE)
                .viewTable()
                .build();

        ViewDescs.enableActionsForView(viewDesc, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN);
        viewDesc.setViewable(true);
        viewDesc.setEditable(true);
        viewDesc.setUpdateRight(true);
        viewDesc.setStdButtons(true);
        viewDesc.setXWidth(150);
        viewDesc.setYTop(200);
        viewDesc.setYBottom(0);
        return viewDesc;
    }

    /**
     * Creates the view description for the CnfTablePanel.
     */
    private static ViewDesc makeGridViewDesc() {
        final ViewDesc viewDesc = ViewDesc.builder()
                .viewName(XTAB_VIEW_NAME)
                .viewTitle(XTAB_VIEW_TITLE)
                .panelType(CnfTablePanel.class.getName())
                .selPanelType(SimpleFilterPanel.class.getName())
                .selPanelParams( "P 2 Attribut 1" )
                .viewTable()
                .build();

        // Unlike the mask view description, the grid also enables expand/reduce and disables
        // multiple edit.
        ViewDescs.enableActionsForView(viewDesc, StdFunc.ActionType.UP, StdFunc.ActionType.DOWN, StdFunc.ActionType.EXPAND_REDUCE);
        viewDesc.setViewable(true);
        viewDesc.setEditable(true);
        viewDesc.setUpdateRight(true);
        viewDesc.setStdButtons(true);
        // Multiple edit is disabled for the grid view.
        ViewProperties.addProperty(viewDesc, ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT);
        viewDesc.setXWidth(150);
        viewDesc.setYTop(200);
        viewDesc.setYBottom(0);

        return viewDesc;
    }

    /**
     * Creates the view description for the panel of available masks.
     */
    private static ViewDesc makeAvailableViewDesc() {
        final ViewDesc viewDesc = ViewDesc.builder()
                .viewName(XTAB_VIEW_NAME)
                .viewTitle(XTAB_VIEW_TITLE)
                .selPanelType(SimpleFilterPanel.class.getName())
                .selPanelParams("Att 1")
                .viewTable()
                .build();

        viewDesc.setStdButtons(true);
        viewDesc.setViewable(true);
        viewDesc.setXWidth(150);
        viewDesc.setYTop(200);
        viewDesc.setYBottom(0);

        return viewDesc;
    }

    /**
     * @return a string representation of this CnfView
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("viewName", viewName)
                .add("srcModel", srcModel)
                .add("columnModel", columnModel)
                .toString();
    }
}
