package xcnf.core.workspace;

import java.awt.Component;
import java.beans.PropertyVetoException;

/**
 * Keeps the views of models open in a workspace (e.g. a desktop pane), one view per model.
 */
public interface WorkspaceManager {

    /**
     * Whether a view of the model is open.
     */
    boolean isOpened(Object model);

    /**
     * Closes the view of the model, if one is open.
     *
     * @throws PropertyVetoException
     *             if the view refuses to close
     */
    void close(Object model) throws PropertyVetoException;

    /**
     * Shows a view of the model: with {@code selectExisting} an open view of the model is brought to
     * front, otherwise (or if there is none) the creator makes a new one.
     *
     * @return the view shown
     */
    Component open(Object model, UICreator creator, boolean selectExisting);
}
