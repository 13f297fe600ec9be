package xcnf.core.view.panel;

import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/**
 * Commands on all filters of a filter panel.
 */
public final class FilterPanels {
    private FilterPanels() {
        // no instances
    }

    /**
     * Switches every filter of the panel off.
     */
    public static void deactivateAnyFilter(SimpleFilterPanel filterPanel) {
        SimpleFilterPanel.clearStatus(filterPanel.getAllFilter());
    }

    /**
     * Puts every filter of the panel back to its initial state.
     */
    public static void resetAnyFilter(SimpleFilterPanel filterPanel) {
        for (AbstractFilter filter : filterPanel.getAllFilter()) {
            filter.reset();
        }
    }
}
