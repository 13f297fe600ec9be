package xcnf.core.swing;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

/**
 * Contains methods in common use that address all relative topics.
 *
 */
public final class Functions {

    private static final Logger logger = LoggerFactory.getLogger(Functions.class);
    private static final String HIGHLIGHT_TEMPLATE = "<span style='background:yellow;'>$1</span>";
    
    private Functions() {
    }
    
    /**
     * Method to get the component that has been the source of the provided event
     * @param event - the event, may be null
     * @return the component that fired the event, or <code>null</code> if it could not be determined
     */
    public static Component getComponent(ActionEvent event) {
        // A null event or a source that is not a Component yields null.
        Object source = event == null ? null : event.getSource();
        if (source instanceof Component) {
            return (Component) source;
        }
        return null;
    }

    public static void showMessageDialogC(
            Component parentComponent,
            Object message,
            String title,
            int messageType
    ) {
        JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
    }
    
    /**
     * Shows the wait cursor on the first {@link JFrame} in the parent hierarchy
     * of the specified {@code onWindow} and on the components passed on the way.
     * @param onWindow the ui component to start from
     */
    public static void mouseWait(Component onWindow) {
        setCursor(Cursor.WAIT_CURSOR, onWindow, true);
    }

    public static void mouseDefault(Component onWindow) {
        setCursor(Cursor.DEFAULT_CURSOR, onWindow, false);
    }

    /**
     * Sets the cursor on every component up to the first JFrame. If no JFrame is found, for
     * example inside a JDialog, only the components passed get it.
     */
    private static void setCursor(
            int cursor,
            Component onWindow,
            boolean isWaitCursor) {
        Cursor curs = Cursor.getPredefinedCursor(cursor);
        Component parent = onWindow;
        while (parent != null) {
            if (parent instanceof JFrame) {
                JFrame frame = (JFrame) parent;
                Component glassPane = frame.getGlassPane();
                glassPane.setCursor(curs);
                // The glass pane is shown only for the wait cursor and hidden again for the
                // default cursor.
                glassPane.setVisible(isWaitCursor);
                frame.setCursor(curs);
                return;
            } else {
                parent.setCursor(curs);
                // A popup's parent is not the component that opened it, so the walk continues at
                // its invoker.
                parent = parent instanceof JPopupMenu
                        ? ((JPopupMenu)parent).getInvoker() : parent.getParent();
            }
        }
    }

    /**
     * Returns the first {@link Window} instance in the parent
     * hierarchy of the specified {@code onComponent} in order to interpret it as
     * the current application window.
     * @param onComponent the ui component to determine the {@link Window} for
     * @return {@link Window} if present (may be null otherwise).
     */
    public static Window getWindow(final Component onComponent) {
        Component parent = onComponent;
        while (parent != null) {
            if (parent instanceof Window) {
                return (Window) parent;
            } else {
                parent = parent instanceof JPopupMenu
                        ? ((JPopupMenu)parent).getInvoker() : parent.getParent();
            }
        }
        return null;
    }
    
    /**
     * Hides, without disposing, the nearest enclosing dialog, internal frame or frame. The search
     * starts at the parent, so the component itself is never hidden. Returns false when none is
     * found.
     */
    public static boolean closeParent(Component component) {
        Container parent = component.getParent();
        while (parent != null) {
            if (parent instanceof JDialog) {
                JDialog dialog = (JDialog) parent;
                dialog.setVisible(false);
                return true;
            } else if (parent instanceof JInternalFrame) {
                JInternalFrame frame = (JInternalFrame) parent;
                frame.setVisible(false);
                return true;
            } else if (parent instanceof JFrame) {
                JFrame frame = (JFrame) parent;
                frame.setVisible(false);
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
    
    public static String highlightText(String text, String textToHighlight) {
        if (text == null) {
            return text;
        } else if (Strings.isNullOrEmpty(textToHighlight)) {
            return text;
        }
        try {
            // The search text is quoted, so it matches literally and case-insensitively. $1 keeps
            // the original case: ("Foo bar", "BAR") becomes "Foo <span
            // style='background:yellow;'>bar</span>" inside html tags.
            text = text.replaceAll("(?i)(" + Pattern.quote(textToHighlight) + ")", HIGHLIGHT_TEMPLATE);
        } catch (PatternSyntaxException shouldNotHappen) {
            Loggers.logMaskedThrowable(logger, shouldNotHappen);
            // On failure the text is returned unwrapped.
            return text;
        }
        return "<html>" + text + "</html>";
    }
}
