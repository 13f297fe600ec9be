package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import xcnf.core.Global;

/**
 * Static helpers for showing dialogs; not instantiable.
 */
public final class JDialogUtilities {

    /** Number of steps and their interval: the fade takes about 200 ms. */
    private static final int FADE_STEPS = 10;
    private static final int FADE_INTERVAL_MILLIS = 20;

    private JDialogUtilities() {
    }

    /**
     * Shows the dialog, fading it in from transparent where the screen supports translucent
     * windows (only undecorated dialogs can be translucent); otherwise it simply appears. Like
     * {@code setVisible(true)}, this blocks for a modal dialog until it is hidden.
     *
     * @param dialog the dialog to show
     * @param delayMillis the time before the fade begins
     */
    public static void fadeIn(JDialog dialog, int delayMillis) {
        final GraphicsDevice device = dialog.getGraphicsConfiguration().getDevice();
        if (!dialog.isUndecorated()
                || !device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            dialog.setVisible(true);
            return;
        }
        dialog.setOpacity(0f);
        final Timer timer = new Timer(FADE_INTERVAL_MILLIS, null);
        timer.setInitialDelay(Math.max(delayMillis, 0));
        timer.addActionListener(tick -> {
            final float opacity = Math.min(1f, dialog.getOpacity() + 1f / FADE_STEPS);
            dialog.setOpacity(opacity);
            if (opacity >= 1f || !dialog.isDisplayable()) {
                timer.stop();
            }
        });
        timer.start();
        dialog.setVisible(true);
    }

    /**
     * The window to own a dialog opened over the given component: the component itself if it is
     * a window, else its window, else the main frame.
     */
    static Window windowOf(Component component) {
        if (component instanceof Window) {
            return (Window) component;
        }
        final Window window = (component == null) ? null : SwingUtilities.getWindowAncestor(component);
        return (window == null) ? Global.getMainFrame() : window;
    }
}
