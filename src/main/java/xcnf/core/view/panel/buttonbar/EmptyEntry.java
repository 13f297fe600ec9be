/*
 * A button bar gap that is offered in every view, as a horizontal strut of a fixed width, 20
 * pixels unless given.
 */
package xcnf.core.view.panel.buttonbar;

import java.awt.Component;
import java.util.Optional;
import javax.swing.Box;

import xcnf.core.view.panel.menu.ActionProvider;

/**
 * A gap between buttons.
 */
public final class EmptyEntry implements ButtonBarEntry {
    private static final int DEFAULT_WIDTH = 20;

    private final int width;

    private EmptyEntry(int width) {
        this.width = width;
    }

    public static EmptyEntry of() {
        return new EmptyEntry(DEFAULT_WIDTH);
    }

    /**
     * @param width width of the gap in pixels
     */
    public static EmptyEntry of(int width) {
        return new EmptyEntry(width);
    }

    @Override
    public Optional<Component> createButtonBarEntryComponent(ActionProvider actionProvider, ButtonRegistry buttonRegistry) {
        // A new strut is made on each call because a Swing component sits in only one container;
        // the providers are not consulted.
        return Optional.of(Box.createHorizontalStrut(width));
    }
}
