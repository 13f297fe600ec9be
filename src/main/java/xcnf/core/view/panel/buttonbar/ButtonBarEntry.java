package xcnf.core.view.panel.buttonbar;

import java.awt.Component;
import java.util.Optional;

import xcnf.core.view.panel.menu.ActionProvider;

/**
 * One configured entry of a button bar area of a view (see XCNFSettingsConfigurator).
 */
public interface ButtonBarEntry {
    /**
     * @return the component to put into the bar, or empty when the view does not offer the entry
     */
    Optional<Component> createButtonBarEntryComponent(ActionProvider actionProvider, ButtonRegistry buttonRegistry);
}
