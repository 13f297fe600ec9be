package xcnf.core.view.panel;

import javax.swing.JComponent;

/**
 * A header shown above the table of a view panel.
 */
public interface ViewPanelHeader {
    /**
     * Connects the header to the panel it belongs to and fills it for the first time.
     */
    void init(ViewPanel viewPanel);

    /**
     * Releases what the header holds.
     */
    void destroy();

    JComponent getViewPanelHeaderComponent();
}
