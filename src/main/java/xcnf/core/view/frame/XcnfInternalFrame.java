/*
 * Adds shared desktop handling and close behaviour to Swing internal frames. All instances share
 * one static desktop pane, which setDesktop must supply before any frame is shown or closed. They
 * also share one static maximize flag, so each frame that is shown opens maximized or not like the
 * last one. Showing goes through makeVisible, which attaches the frame to the desktop, selects and
 * raises it and applies the flag. Closing is driven by a vetoable listener that can block the
 * close or call close, which disposes the frame and removes it from the desktop.
 */
package xcnf.core.view.frame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.EditorControl;

public class XcnfInternalFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(XcnfInternalFrame.class);

	protected static JDesktopPane desktop;
    /**
     * Null until first set by setMaximum or by makeVisible, which then reads the default from
     * XCNFSettings.
     */
    public static volatile Boolean vollbild;

    private boolean temporaryClose;

    public XcnfInternalFrame() {
        this.init();
    }
    public XcnfInternalFrame(final String title) {
        super(title, true, true, true, true);
        this.init();
    }
    /**
     * Unlike the other constructors, this one does not call init, so no listeners are registered
     * and the frame is not packed; subclasses using it add their own.
     */
    protected XcnfInternalFrame(final String title, final boolean resizable, final boolean closable, final boolean maximizable, final boolean iconifiable) {
        super(title, resizable, closable, maximizable, iconifiable);
    }

    private void init() {
        this.addInternalFrameListener(new InternalFrameListener());
        this.addVetoableChangeListener(new InternalFrameChangeListener());
        this.pack();
    }

    @Override
    public void setMaximum(boolean b) throws PropertyVetoException {
        super.setMaximum(b);
        vollbild = b;
    }

    @Override
    public void setVisible(final boolean aFlag) {
    	// Routed through makeVisible so subclasses can extend showing by overriding that method.
    	this.makeVisible(aFlag);
    }

    public final void setTemporaryClose(boolean temporary) {
        this.temporaryClose = temporary;
    }

    public final boolean isTemporaryClose() {
        return this.temporaryClose;
    }

    public void close() {
        this.dispose();
        desktop.remove(this);
    }

    protected void makeVisible(final boolean aFlag) {
        // The frame is added to the desktop only when it is being shown, isn't visible yet, and is
        // either closed or not already inside the desktop, which keeps it from being added twice.
        if ((aFlag) && (!this.isVisible()) && (this.isClosed() || (!desktop.isAncestorOf(this)))) {
            desktop.add(this);
        }
        try {
            super.setVisible(aFlag);
        } catch (final RuntimeException exc) {
            // If showing fails, the frame is closed and removed before the exception is rethrown.
            this.close();
            throw exc;
        }
        if (aFlag) {
            try {
            	this.setIcon(false);
                this.setSelected(true);
            } catch (PropertyVetoException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
            }
            // Ensures that this frame is on top.
            desktop.moveToFront(this);
            try {
                if (vollbild == null) {
                    vollbild = XCNFSettings.getInstance().isFullScreen();
                }
                this.setMaximum(vollbild);
            } catch (PropertyVetoException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
            }
            if (XCNFSettings.getInstance().isFitFrameToPane()) {
                Utilities.fitComponentInParent(this, this.getDesktopPane());
            }
        }
    }

    public static void setDesktop(final JDesktopPane desktop) {
        XcnfInternalFrame.desktop = desktop;
    }
	public static JDesktopPane getDesktop() {
		return desktop;
	}

    //
    // Custom listener implementation, required for this class.
    //

    protected static class InternalFrameListener extends InternalFrameAdapter {
        @Override
        public void internalFrameClosed(final InternalFrameEvent e) {
            try {
                // After a frame closes, the first frame still on the desktop is selected so that
                // one stays active.
                final JInternalFrame[] mFrames = desktop.getAllFrames();
                if (mFrames.length > 0) mFrames[0].setSelected(true);
            } catch (final PropertyVetoException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
            }
        }
        @Override
        public void internalFrameDeactivated(final InternalFrameEvent e) {
            // Ends a running edit when the frame loses activation; if the editor refuses to stop,
            // the edit is cancelled.
            if (!EditorControl.stopEditing()) {
                EditorControl.cancelEditing();
            }
        }
    }

    protected class InternalFrameChangeListener implements VetoableChangeListener {
        @Override
        public void vetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException {
            // Only a change of the closed property from false to true is handled. A true result
            // from vetoOnClose stops the close, and a temporary close skips disposing and removing
            // the frame.
            if (!JInternalFrame.IS_CLOSED_PROPERTY.equals(evt.getPropertyName())) return;
            final boolean n = (Boolean) evt.getNewValue();
            if (!n) return;
            final boolean o = (Boolean) evt.getOldValue();
            if (o == n) return;
            if (this.vetoOnClose()) {
                throw new PropertyVetoException("Not allowed", evt);
            }
            if (!XcnfInternalFrame.this.temporaryClose) {
                XcnfInternalFrame.this.close();
            }
        }
        protected boolean vetoOnClose() {
            return false;
        }
    }
}
