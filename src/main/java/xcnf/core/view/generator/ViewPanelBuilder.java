package xcnf.core.view.generator;

import xcnf.core.view.panel.ViewPanel;

/**
 * Builds the panel of a view.
 */
@FunctionalInterface
public interface ViewPanelBuilder {

    ViewPanel generateViewPanel() throws ViewGeneratorException;
}
