/*
 * Builds a ViewPanel on top of the view model made by the inherited generator. Callers first set
 * an optional creator, master panel, model, panel, filter and command types and flags through
 * fluent or setter methods, which only store values in fields. Then generateViewPanel reuses a
 * supplied model or generates one, and copies each non-null override into the shared view
 * description. createViewPanel then picks a panel from configuration, from a named class or a
 * SimpleViewPanel, and wires the description, model, creator, master, command panel and filter
 * panel into it. A static check decides whether a panel's view may be opened.
 */
package xcnf.core.view.generator;

import java.util.Objects;
import java.util.Optional;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeAbstractCmdPanel;
import xcnf.core.configurable.ConfigTypeException;
import xcnf.core.configurable.ConfigTypeFilterPanel;
import xcnf.core.configurable.ConfigTypeViewPanel;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;

/** create: - ViewModel (optional instance or name), - ViewPanel (optional instance or name) */

public class ViewPanelGenerator<T extends ViewPanelGenerator<T>> extends ViewModelGenerator<T> {
    private static final Logger logger = LoggerFactory.getLogger(ViewPanelGenerator.class);
    protected Creator myCreator = null;
    protected ViewPanel myViewPanel = null;
    protected ViewPanel myMasterPanel = null;
    protected ViewModel myViewModel = null;
    /**
     * Null means the description's own value is kept; setFlags always sets both.
     */
    protected Boolean cross = null;
    protected Boolean optimal = null;

    protected ViewPanelGenerator(ViewContext ctx) {
        super(ctx);
    }

    public static ViewPanelGenerator<? extends ViewPanelGenerator<?>> generator(ViewContext ctx) {
        return ViewContexts.getViewGeneratorFactory(ctx).createViewPanelGenerator(ctx);
    }

    public final T creator(Creator creator) {
        setCreator(creator);
        // The unchecked cast relies on T being the concrete subclass, as the self-bounded type
        // parameter intends.
        return (T) this;
    }

    public void setCreator(Creator creator) {
        myCreator = creator;
    }

    public final T viewPanel(ViewPanel viewPanel) {
        setViewPanel(viewPanel);
        // Also adopts the panel's view name and returns what viewName returns, so chaining
        // continues.
        return viewName(viewPanel.getViewName());
    }

    public void setViewPanel(ViewPanel viewPanel) {
        myViewPanel = viewPanel;
    }

    public void setViewModel(ViewModel viewModel) {
        // viewModel must not be null here, since its own description is read from it.
        setViewModel(viewModel, viewModel.getViewDesc());
    }

    public void setViewModel(ViewModel viewModel, ViewDesc viewDesc) {
        myViewModel = viewModel;
        // With no description, a new one comes from makeViewDesc; the modifier is not applied and
        // the model is not updated on this path.
        if (viewDesc == null) {
            myViewDesc = makeViewDesc();
        } else {
            myViewDesc = viewDesc;
            if (myModifier != null) {
                try {
                    // The modifier gets the model's context when a model is given, otherwise the
                    // generator's context.
                    myModifier.modifyViewDesc(viewModel != null ? viewModel.getViewContext() : getViewContext(), myViewDesc);
                } catch (ViewContextSupplierException failure) {
                    throw new ViewGeneratorException(failure);
                }
            }
            if (viewModel != null) {
                // Keeps the model and the generator sharing the same, possibly modified,
                // description.
                viewModel.setViewDesc(myViewDesc);
            }
        }
    }

    public void setMasterPanel(ViewPanel masterPanel, int masterRow, LinkDesc linkDesc) {
        myMasterPanel = masterPanel;
        // A null master only clears the panel field; a master model set earlier stays in place.
        if (masterPanel != null) {
            setMasterModel(masterPanel.getViewModel(), masterRow, linkDesc);
        }
    }

    public void setMasterPanel(ViewPanel masterPanel, LinkDesc linkDesc) {
        myMasterPanel = masterPanel;
        if (masterPanel != null) {
            setMasterModel(masterPanel.getViewModel(), linkDesc);
        }
    }

    public void setPanelType(String panelType) {
        setPanelType(panelType, null);
    }

    public void setPanelType(String panelType, String panelParams) {
        myPanelType = panelType;
        myPanelParams = panelParams;
    }

    public void setSelPanel(String selType, String selParams) {
        mySelType = selType;
        mySelParams = selParams;
    }

    public final T cmdPanel(Class<? extends AbstractCmdPanel> cmdPanelType, String cmdPanelParams) {
        setCmdPanel(cmdPanelType, cmdPanelParams);
        return (T) this;
    }

    public void setCmdPanel(Class<? extends AbstractCmdPanel> cmdPanelType, String cmdPanelParams) {
        // Only the class name is kept, and the panel is instantiated later by name; a null type
        // throws NullPointerException here.
        myCmdType = cmdPanelType.getName();
        myCmdParams = cmdPanelParams;
    }

    public ViewPanel generateViewPanel() throws ViewGeneratorException {
        try {
            ViewModel viewModel = (myViewModel == null) ? generateViewModel() : myViewModel;
            // Only a warning: generation still goes on and tries to build the filter panel.
            if (myViewDesc.getSelPanelType() != null && !(viewModel instanceof FilterModel)) {
                logger.warn("IFilterPanel only allowed for IFilterModel");
            }
            // The overrides are applied after the model exists, so they win over the values the
            // description already carries.
            if (myPanelType != null) {
                myViewDesc.setPanelType(myPanelType);
            }
            if (myPanelParams != null) {
                myViewDesc.setPanelParams(myPanelParams);
            }
            if (mySelType != null) {
                myViewDesc.setSelPanelType(mySelType);
            }
            if (mySelParams != null) {
                myViewDesc.setSelPanelParams(mySelParams);
            }
            if (myCmdType != null) {
                myViewDesc.setCmdPanelType(myCmdType);
            }
            if (myCmdParams != null) {
                myViewDesc.setCmdPanelParams(myCmdParams);
            }
            if (cross != null) {
                myViewDesc.setCrossTable(cross);
            }
            if (optimal != null) {
                myViewDesc.setOptimal(optimal);
            }

            return createViewPanel(viewModel);

        } catch (ViewContextSupplierException failure) {
            throw new ViewGeneratorException(failure);
        }
    }

    protected ViewPanel createViewPanel(ViewModel viewModel) throws ViewContextSupplierException {
        // Configuration held in the panel params gets the first chance; an empty Optional falls
        // through to the named type.
        Optional<ViewPanel> configuredViewPanel = tryToInstantiateConfigurableViewPanel();

        // A null type name, or a class that could not be loaded (logged and returned as null),
        // both end in a SimpleViewPanel.
        ViewPanel viewPanel = configuredViewPanel.isPresent() ? configuredViewPanel.get()
                : Objects.requireNonNullElseGet(newViewPanel(myViewDesc.getPanelType()), SimpleViewPanel::new);

        viewPanel.setViewDesc(myViewDesc);
        viewPanel.setViewModel(viewModel);
        viewPanel.setCreator(myCreator);
        // Links model and panel both ways before the params, command panel and filter panel are
        // set up.
        viewModel.setViewPanel(viewPanel);
        // A configured panel already consumed the params as configuration, so they are parsed only
        // for named or default panels.
        if (!configuredViewPanel.isPresent()) {
            viewPanel.parseParams(myViewDesc.getPanelParams());
        }
        viewPanel.setMaster(myMasterPanel);
        viewPanel.setCmdPanel(createCmdPanel());
        viewPanel.setFilterPanel(createConfiguredFilterPanel(viewPanel));
        return viewPanel;
    }

    private Optional<ViewPanel> tryToInstantiateConfigurableViewPanel() throws ViewContextSupplierException {
        try {
            return AbstractConfigType.initFrom(new ConfigTypeViewPanel(), getViewContext(),
                    myViewDesc.getPanelParams());
        } catch (ConfigTypeException failure) {
            // Unlike a missing named class, a bad configuration stops generation.
            throw new ViewGeneratorException(
                    "can't instantiate view panel class from configuration: " + myViewDesc.getPanelParams(), failure);
        }
    }

    private ViewPanel newViewPanel(String viewPanelType) throws ViewContextSupplierException {
        if (viewPanelType == null) {
            return null;
        }

        try {
            return ViewContexts.newInstanceOf(getViewContext(), viewPanelType, ViewPanel.class);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            // Failure is only logged, so createViewPanel falls back to SimpleViewPanel.
            logger.error("can't find ViewPanel class '" + viewPanelType + "'", exc);
        }

        return null;
    }

    private FilterPanel createConfiguredFilterPanel(ViewPanel viewPanel) throws ViewContextSupplierException {
        // filterPanel is null when neither configuration nor a type name yields one, and
        // configureFilterPanel receives it anyway, so overrides must accept null.
        FilterPanel filterPanel = createFilterPanel(viewPanel);
        configureFilterPanel(filterPanel);

        return filterPanel;
    }

    private FilterPanel createFilterPanel(ViewPanel viewPanel) throws ViewContextSupplierException {
        Optional<FilterPanel> filterPanel = tryToInstantiateConfigurableFilterPanel(viewPanel);

        if (filterPanel.isPresent()) {
            return filterPanel.get();
        }

        // fall back to the filter panel type named in the view description
        return newFilterPanel(myViewDesc.getSelPanelType(), myViewDesc.getSelPanelParams(), FilterPanel.class);
    }

    private Optional<FilterPanel> tryToInstantiateConfigurableFilterPanel(ViewPanel viewPanel) {
        try {
            return ConfigTypeFilterPanel.initFrom(viewPanel, myViewDesc.getSelPanelParams());
        } catch (ConfigTypeException failure) {
            throw new ViewGeneratorException(failure);
        }
    }

    private <P extends FilterPanel> P newFilterPanel(String filterPanelType, String filterPanelParams,
            Class<P> designatedFilterPanelType) throws ViewContextSupplierException {
        if (filterPanelType == null) {
            return null;
        }

        try {
            P filterPanel = ViewContexts.newInstanceOf(getViewContext(), filterPanelType, designatedFilterPanelType);

            // Unlike the view panel, a filter class that cannot be loaded is fatal.
            filterPanel.parseParams(filterPanelParams);

            return filterPanel;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            throw new ViewGeneratorException("can't create filter panel of type '" + filterPanelType + "'", exc);
        }
    }

    /**
     * optionally overridable
     */
    protected void configureFilterPanel(FilterPanel filterPanel) {
        // intentionally empty for optional use
    }

    public void setFlags(boolean cross, boolean optimal) {
        this.cross = cross;
        this.optimal = optimal;
    }

    private AbstractCmdPanel createCmdPanel() {
        // Null command params become an empty string; if configuration yields nothing, the named
        // type is tried, which gives null when no type is set.
        return ConfigTypeAbstractCmdPanel.initFrom(Objects.toString(this.myViewDesc.getCmdPanelParams(), ""), null)
                .orElseGet(() -> newCmdPanel(myViewDesc.getCmdPanelType(), myViewDesc.getCmdPanelParams(),
                        AbstractCmdPanel.class));
    }

    private <P extends AbstractCmdPanel> P newCmdPanel(String cmdPanelType, Object cmdPanelParams,
            Class<P> designatedCmdPanelType) {
        if (cmdPanelType == null) {
            return null;
        }

        try {
            P cmdPanel = ViewContexts.newInstanceOf(getViewContext(), cmdPanelType, designatedCmdPanelType);

            cmdPanel.parseParams(cmdPanelParams);

            return cmdPanel;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException
                | ViewContextSupplierException exc) {

            // The supplier exception is wrapped too, because this runs inside a lambda that cannot
            // throw checked exceptions.
            throw new ViewGeneratorException("can't create cmd panel of type '" + cmdPanelType + "'", exc);
        }
    }

    /** check ViewLocker and show a warning if check fails */
    public static boolean checkForOpen(ViewPanel viewPanel) {
        ViewDesc viewDesc = viewPanel.getViewDesc();
        // For a blocked view, a locker whose notifyUsr returns true suppresses the default warning
        // dialog; the result is false either way.
        if (!viewDesc.isViewable()) {
            boolean skipNotify = false;
            if (viewDesc.getViewLocker() != null) {
                skipNotify = viewDesc.getViewLocker().notifyUsr(viewPanel.getViewContext());
            }
            if (!skipNotify) {
                String title = "Zugriffskontrolle";
                String viewTitle = ViewDescs.getViewTitle(viewPanel.getViewContext(), viewDesc);
                String msg = "Zugriff auf View '" + viewTitle + "' nicht erlaubt.";
                JOptionPane.showMessageDialog(Global.getMainFrame(), msg, title, JOptionPane.WARNING_MESSAGE);
            }
            return false;
        } 
        // For an open view, the locker is still notified and its return value is ignored.
        if (viewDesc.getViewLocker() != null) {
            viewDesc.getViewLocker().notifyUsr(viewPanel.getViewContext());
        }

        return true;
    }
}
