package xcnf.core.view.frame;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;

/**
 * Frames are kept in a static id registry: a frame is added when its internal frame opens and
 * removed in close().
 */
public class ViewFrame extends XcnfInternalFrame {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ViewFrame.class);

    /**
     * A mapping that allows to figure out, which {@code ViewFrame} instances are
     * registered for a specific {@code id}.
     */
    private static final Map<String, List<ViewFrame>> VIEW_FRAME_ID_TO_VIEW_INSTANCES = new ConcurrentHashMap<>();

    /**
     * The {@code ViewContext} this {@code ViewFrame} instance belongs to. This object
     * is never {@code null}.
     */
    private final ViewContext viewContext;

    /**
     * Additional {@code id} for this {@code ViewFrame}.
     */
    private String viewFrameId;

    /**
     * The {@code ViewPanel} contained in this {@code ViewFrame}.
     */
    private ViewPanel viewPanel;

    /**
     * Constructs a new {@code ViewFrame} with the specified {@code ViewContext}.
     *
     * @param context the {@code ViewContext} this {@code ViewFrame} belongs to, must not
     *   be {@code null}.
     */
    public ViewFrame(final ViewContext context, final String id) {
        // This base constructor does not add the base listeners. init(boolean) adds ViewFrame's
        // own subclasses instead, so each event is handled once.
        super("", true, true, true, true);
        this.viewContext = Objects.requireNonNull(context, "ViewContext must not be null");
        this.viewFrameId = Objects.requireNonNull(id, "viewFrameId must not be null");

        // Without a desktop the icon lookup is skipped and the default frame icon is kept.
        if (desktop == null) {
            return;
        }

        // Find out, whether one of the parents of 'desktop' is a 'JFrame' instance. In
        // case we're going to pick up the icon of that 'JFrame' instance.
        Container parent = desktop.getParent();
        Image winIcon = null;
        // Takes the icon of the nearest JFrame ancestor of the desktop.
        while (parent != null) {
            if (parent instanceof JFrame) {
                final JFrame frame = (JFrame) parent;
                winIcon = frame.getIconImage();
                break;
            }

            parent = parent.getParent();
        }

        if (winIcon != null) {
            this.setFrameIcon(new ImageIcon(winIcon));
        }
    }

    /**
     * Returns the {@code ViewContext} this {@code ViewFrame} instance belongs to. The
     * return value is never {@code null}.
     *
     * @return the {@code ViewContext} this {@code ViewFrame} instance belongs to, never
     *   {@code null}.
     */
    public final ViewContext getViewContext() {
        return this.viewContext;
    }

    @Override
    public void setVisible(boolean b) {
        // With select-first views that have data, the select dialog is shown instead and the frame
        // itself is not made visible here.
        if (b && this.viewPanel != null && this.viewPanel.getViewDesc().isSelectFirst() && !this.viewPanel.getViewDesc().isNoData()) {
                this.viewPanel.showSelectDialog();
            } else {
                super.setVisible(b);
            }
    }

    /**
     * Updates this {@code ViewFrame} with the specified {@code id}. This also notifies
     * the registration system that this {@code ViewFrame} is now responsible for this
     * {@code id}.
     *
     * @param id
     *            the new {@code id} for this {@code ViewFrame}.
     * @deprecated To be removed.
     */
    @Deprecated(forRemoval = true)
    public final void setId(final String id) {
        // The frame is registered under the new id only if it was actually found under the old
        // one. Otherwise only the field changes. A null id is only logged when registering.
        if (Objects.equals(this.viewFrameId, id)) {
            return;
        }

        if (this.viewFrameId != null) {
            final List<ViewFrame> viewFrames = VIEW_FRAME_ID_TO_VIEW_INSTANCES.get(this.viewFrameId);
            if (viewFrames != null && viewFrames.remove(this)) {
                // Deregistration succeeded, now we need validate, whether the given
                // `viewFrames` is empty. In case it is, we should simply remove the
                // key `this.viewFrameId` from the map.
                if (viewFrames.isEmpty()) {
                    VIEW_FRAME_ID_TO_VIEW_INSTANCES.remove(this.viewFrameId);
                }
                // Register the new id.
                this.registerViewFrame(id);
            }
            // Update the `viewFrameId`.
        }

        this.viewFrameId = id;
    }

    /**
     * Returns the {@code id} of this {@code ViewFrame}.
     *
     * @return the {@code id} of this {@code ViewFrame}. May be {@code null} in case no
     *         {@code id} is known for this {@code ViewFrame} instance.
     */
    public final String getId() {
        return this.viewFrameId;
    }

    /**
     * Determines the "most specific" (in ugly terms latest) frame that is registered for
     * the specified {@code id} and returns the result.
     *
     * @param id the {@code id} to determine the "most specific" {@code ViewFrame} for.
     * @return The "most specific" {@code ViewFrame} for the specified {@code id}, or
     *   {@code null} in case there is none.
     */
    public static ViewFrame getViewFrame(final String id) {
        // When several open frames share an id, the one registered last wins.
        final List<ViewFrame> viewFrames = VIEW_FRAME_ID_TO_VIEW_INSTANCES.get(id);
        if (viewFrames == null || viewFrames.isEmpty()) {
            // There is no registered `ViewFrame` for this id, so we return `null`.
            return null;
        } else {
            // We prefer the "most specific" frame, due to lack of a better idea simply
            // return the last frame in the list.
            return viewFrames.get(viewFrames.size() - 1);
        }
    }

    public final void setViewPanel(final ViewPanel panel) {
        this.viewPanel = Objects.requireNonNull(panel);
        this.viewPanel.setParentFrame(this);
    }

    public final ViewPanel getViewPanel() {
        return this.viewPanel;
    }

    /**
     * Registers this {@code ViewFrame} instance for the specified {@code id}. The result
     * of this method is that this {@code ViewFrame} is added to the internal mapping.
     *
     * @param viewFrameId
     *            the id to register this {@code ViewFrame} for. This parameter is
     *            tolerant of {@code null}, which will cause this method to only log
     *            a warning.
     */
    private void registerViewFrame(final String viewFrameId) {
        // Null ids are never put into the map.
        if (viewFrameId == null) {
            logger.warn("ViewFrame {} with null id encountered.", this);
            return;
        }

        // Get or create the instance-list for this `id`.
        final List<ViewFrame> instancesForId = VIEW_FRAME_ID_TO_VIEW_INSTANCES.computeIfAbsent(viewFrameId, k -> new ArrayList<>());
        instancesForId.add(this);
    }

    /**
     * Removes this {@code ViewFrame} instance from the internal mapping for the
     * specified {@code viewFrameId}. In the case that the result would result in an
     * empty list, the entry will be removed from the mapping.
     *
     * @param viewFrameId
     *            the id to remove this {@code ViewFrame} from its internal mapping for.
     *            This parameter is tolerant of {@code null}, which will cause this
     *            method to do nothing.
     */
    private void deregisterViewFrame(final String viewFrameId) {
        if (viewFrameId == null) {
            // Silently ignore this!
            return;
        }

        // Get the instancelist for this `id`. In case the `id` has no such listing, there
        // is nothing to do.
        final List<ViewFrame> instancesForId = VIEW_FRAME_ID_TO_VIEW_INSTANCES.get(viewFrameId);
        if (instancesForId != null) {
            if (instancesForId.remove(this) && instancesForId.isEmpty()) {
                // Whenever the last value is removed, we should also remove the entire
                // list.
                VIEW_FRAME_ID_TO_VIEW_INSTANCES.remove(viewFrameId);
            }
        }
    }

    /**
     * Deregistration comes first, so getViewFrame and getAll stop returning this frame while it is
     * being torn down.
     */
    @Override
    public void close() {
        // Remove this `ViewFrame` from its internal registration before the other
        // close steps are dispatched.
        this.deregisterViewFrame(this.viewFrameId);

        if (this.viewPanel != null) {
            final ViewModel model = this.viewPanel.getViewModel();
            // A SimpleViewModel is destroyed as a whole. Other models lose all listeners and are
            // cleared.
            if (model instanceof SimpleViewModel) {
                ((SimpleViewModel) model).destroy();
            } else {
                model.removeAllListeners();
                model.clear();
            }
            this.viewPanel.close();
            // Once cleared, ViewFrameListener.internalFrameClosed returns early, and vetoOnClose
            // no longer vetoes.
            this.viewPanel = null;
        }
        super.close();

        // Remove grouping support via id.
        ColumnDescDateGroup.closeViewFrame(this.viewFrameId);
        logger.debug("Closed view frame: {}.", this);
    }

    /**
     * Initializes this ViewFrame by adding a ViewFrameListener and a ViewFrameChangeListener
     * and by calling the ViewPanel#init method of its containing ViewPanel.
     *
     * @param runViewPanelInit flag indicating whether the init method of the containing
     *   ViewPanel should be called or not. The initial position of the containing
     *   ViewPanel is adjusted in either case.
     */
    public void init(boolean runViewPanelInit) {
        // Each call adds another pair of listeners, so this belongs to setup only once.
        this.addInternalFrameListener(new ViewFrameListener());
        this.addVetoableChangeListener(new ViewFrameChangeListener());
        if (this.viewPanel != null) {
            if (runViewPanelInit) {
                this.viewPanel.init();
            }
            this.viewPanel.setPosition();
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(this.viewPanel.getComponent(), BorderLayout.CENTER);
        }
        // pack runs even without a view panel.
        this.pack();
    }

    @Override
    protected void makeVisible(boolean visible) {
        super.makeVisible(visible);
        if ((visible) && (this.viewPanel != null)) {
            final ViewTable table = this.viewPanel.getCnfTable();
            if (table != null) {
                // Puts keyboard focus on the table once the frame is shown.
                table.getComponent().requestFocus();
            }
        }
    }

    /**
     * Retrieves a list of all registered {@code ViewFrame} instances.
     *
     * @return an immutable list of all registered {@code ViewFrame} instances.
     */
    public static List<ViewFrame> getAll() {
        // Build up the needed list.
        final ImmutableList.Builder<ViewFrame> builder = ImmutableList.builder();
        // Snapshot: frames registered or removed later are not reflected in the returned list.
        for (final List<ViewFrame> frames : VIEW_FRAME_ID_TO_VIEW_INSTANCES.values()) {
            builder.addAll(frames);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", this.viewFrameId).toString();
    }

    //
    // Custom listener implementation, required for this class.
    //

    private class ViewFrameListener extends InternalFrameListener {
        @Override
        public void internalFrameOpened(InternalFrameEvent e) {
            // Register this view frame for its id.
            ViewFrame.this.registerViewFrame(ViewFrame.this.viewFrameId);
            if (ViewFrame.this.viewPanel != null) {
                ViewFrame.this.viewPanel.start();
            }
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            super.internalFrameClosed(e);
            if (ViewFrame.this.viewPanel == null) return;
            // When the master's frame exists it is selected instead, and the command panel is not
            // told that the frame closed.
            final ViewPanel master = ViewFrame.this.viewPanel.getMaster();
            if (master != null) {
                JInternalFrame parent = master.getParentFrame();
                if (parent != null) {
                    try {
                        parent.setSelected(true);
                    } catch (PropertyVetoException ignored) {
                        Loggers.logIgnoredThrowable(ViewFrame.logger, ignored);
                    }
                    return;
                }
            }
            final AbstractCmdPanel cmd = ViewFrame.this.viewPanel.getCmdPanel();
            if (cmd != null) {
                cmd.frameClosed();
            }
        }
    }

    private class ViewFrameChangeListener extends InternalFrameChangeListener {
        @Override
        protected boolean vetoOnClose() {
            // Closing is vetoed when a running edit cannot be stopped, or when checkForSaveOnClose
            // returns true.
            return ViewFrame.this.viewPanel != null && (!ViewFrame.this.viewPanel.stopEditing() || ViewFrame.this.viewPanel.checkForSaveOnClose());
        }
    }

}
