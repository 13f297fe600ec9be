package xcnf.core.view.panel;

import java.awt.Component;
import java.awt.Container;

import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.CheckFilter;
import xcnf.core.view.panel.filter.TextFilter;

/**
 * The CnfTablePanel class extends the SimpleViewPanel with minor functional changes
 */
public final class CnfTablePanel extends SimpleViewPanel {
    /**
     * mandatory serial id version to ensure interoperability between different versions
     */
    private static final long serialVersionUID = 1L;

    /**
     * the last state of the enabled condition if the selector view-panel
     */
    private boolean wasEnabled;
    /**
     * the last state of the checked value of the selector view-panel
     */
    private boolean prevValue;
    /**
     * indicates if the view is expanded or reduced (yes->checkfilter is visible)
     */
    private boolean expanded;
    /**
     * the parent container containing the filter components
     */
    private Container myFilterParent;
    /**
     * the check filter of the view
     */
    private CheckFilter myCheckFilter;
    /**
     * the text filter of the view
     */
    private TextFilter myTextFilter;

    /**
     * Expand the view as the base class.
     *
     */
    @Override
    public void doExpand() {
        // Restores the P selector to the state doReduce saved, but only if it was enabled at that
        // time.
        final FilterModel filterModel = (FilterModel) getViewModel();
        final int selectorIndex = filterModel.getSelectorIndex(filterModel.findColumn("P"));
        if (wasEnabled) {
            filterModel.enableSelector(selectorIndex, prevValue);
        }

        // The filter components are rebuilt before the base class expands the view.
        rebuild(true);
        super.doExpand();
    }

    /**
     * Reduce the view as the base class.
     *
     */
    @Override
    public void doReduce() {
        // Saves the P selector's enabled and checked state so that doExpand can restore it.
        final FilterModel filterModel = (FilterModel) getViewModel();
        final int selectorIndex = filterModel.getSelectorIndex(filterModel.findColumn("P"));
        final AbstractSelector sel = filterModel.getSelector(selectorIndex);
        wasEnabled = sel.isEnabled();
        prevValue = sel.isChecked();
        // The P selector is disabled while the check filter is removed from the reduced panel.
        if (wasEnabled) {
            filterModel.disableSelector(selectorIndex);
        }

        rebuild(false);
        super.doReduce();
    }

    @Override
    protected boolean isSortEnabled() {
        // Sorting is off while the view is expanded.
        return super.isSortEnabled() && ! expanded;
    }

    /**
     * Adjust the filter components according to the flag.
     *
     * @param expand flag indicating if the view is to be expanded or not
     */
    public void rebuild(final boolean expand) {
        expanded = expand;

        // The filter container is looked up once, on the first rebuild, and reused afterwards.
        if (myFilterParent == null) {
            getFilter(getFilterPanel().getFilterPanelComponent());
        }

        // Rebuilds the children in a fixed order: the check filter first (expanded view only),
        // then the text filter.
        myFilterParent.removeAll();
        if (expand) {
            myFilterParent.add(myCheckFilter);
        }
        myFilterParent.add(myTextFilter);
        myFilterParent.repaint();
    }

    /**
     * Handle an array of components and convert them to the correct filter type.
     *
     * @param components an array of components
     */
    private void handleAbstractFilterComponents(final Component[] components) {
        // If several filters of the same kind are present, the last one wins.
        for (final Component component : components) {
            if (component instanceof CheckFilter) {
                myCheckFilter = (CheckFilter) component;
            } else if (component instanceof TextFilter) {
                myTextFilter = (TextFilter) component;
            }
        }
    }

    /**
     * Handle an array og components.
     *
     * @param components an array of components
     */
    private void handleComponents(final Component[] components) {
        // Depth-first search; it stops at the first subtree in which the filter container was
        // found.
        for (final Component component : components) {
            if (component instanceof Container) {
                getFilter((Container) component);

                if (myFilterParent != null) {
                    return;
                }
            }
        }
    }

    /**
     * Recursively searches for the filter container and conatiner.
     */
    private void getFilter(final Container parent) {
        // Only the first child decides: a container whose first child is an AbstractFilter is
        // taken as the filter parent.
        final Component[] components = parent.getComponents();
        if (components[0] instanceof AbstractFilter) {
            handleAbstractFilterComponents(components);
            myFilterParent = parent;
        } else {
            handleComponents(components);
        }
    }
}
