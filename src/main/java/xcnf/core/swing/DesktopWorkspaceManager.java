package xcnf.core.swing;

import java.awt.Component;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.workspace.UICreator;
import xcnf.core.workspace.WorkspaceManager;

/**
 * This class is responsible for creating and maintaining the lifecycle
 * of model-bound views on an associated {@link JDesktopPane} instance.
 * {@link DesktopWorkspaceManager} uses an {@link InternalFrameListener} to
 * exclude views from maintenance as soon as they are closed.<br>
 * Be aware, that you never request a view by model, that has been already
 * released (and closed) by the user, because this will create a new view
 * with an outdated model.
 *
 */
public final class DesktopWorkspaceManager implements WorkspaceManager, InternalFrameListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(DesktopWorkspaceManager.class);
    /**
     * The two maps are kept as exact inverses by addView and removeView. Model lookup relies on
     * the model's equals and hashCode.
     */
    private final Map<Object, JInternalFrame> views = new HashMap<>();
    private final Map<JInternalFrame, Object> models = new HashMap<>();
    private final JDesktopPane desktop;

    public DesktopWorkspaceManager(JDesktopPane desktop) {
        this.desktop = desktop;
    }

    /**
     * Returns the desktop pane this view manager is working on.
     * @return the desktop pane
     */
    public final JDesktopPane getDesktop() {
        return desktop;
    }

    @Override
    public boolean isOpened(Object model) {
        return null != getView(model);
    }

    @Override
    public void close(Object model) throws PropertyVetoException {
        JInternalFrame view = getView(model);
        if(null != view) {
            // May be vetoed, in which case the exception propagates. On success,
            // internalFrameClosed removes the frame from both maps.
            view.setClosed(true);
        }
    }

    @Override
    public Component open(Object model, UICreator creator, boolean selectExisting) {
        JInternalFrame view = null;
        // With selectExisting false, a new frame is always created, even if one is already open
        // for the model.
        if (selectExisting) {
            view = getView(model);
        }
        if (null == view) {
            // The creator must return a JInternalFrame, or this cast throws ClassCastException.
            view = (JInternalFrame) creator.createUI(model);
            addView(model, view);
            // Registered so that closing the frame removes it from the maps.
            view.addInternalFrameListener(this);
            desktop.add(view);
        }
        try {
            view.setIcon(false);
            view.setSelected(true);
        } catch (PropertyVetoException ignored) {
            Loggers.logIgnoredThrowable(LOGGER, ignored);
        }
        view.setVisible(true);
        desktop.moveToFront(view);
        return view;
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent event) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent event) {
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent event) {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent event) {
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent event) {
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent event) {
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent event) {
        JInternalFrame frame = event.getInternalFrame();
        // The listener is removed so the manager holds no reference to a closed frame.
        frame.removeInternalFrameListener(this);
        removeView(frame);
    }

    JInternalFrame getView(Object model) {
        return views.get(model);
    }

    void addView(Object model, JInternalFrame view) {
        views.put(model, view);
        models.put(view, model);
    }

    void removeView(JInternalFrame view) {
        Object model = models.remove(view);
        if(null != model) {
            views.remove(model, view);
        }
    }
}
