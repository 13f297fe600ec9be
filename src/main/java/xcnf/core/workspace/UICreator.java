package xcnf.core.workspace;

import java.awt.Component;

/**
 * Creates the view (UI component) of a model for a {@link WorkspaceManager}.
 */
@FunctionalInterface
public interface UICreator {

    Component createUI(Object model);
}
