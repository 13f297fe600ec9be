package xcnf.core.view.panel.filter;

import java.util.List;
import javax.swing.JComponent;

import xcnf.core.view.panel.ViewPanel;

/**
 * The quick filter area of a view panel. It is created by class name, gets its parameters, is
 * linked to its panel and built by init, and started with the panel.
 */
public interface FilterPanel {
    void parseParams(Object params);

    void setViewPanel(ViewPanel viewPanel);

    void init();

    void start();

    /**
     * @return the filters that are switched on now
     */
    List<AbstractFilter> saveStatus();

    JComponent getFilterPanelComponent();
}
