package xcnf.core.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

/**
 * Miscellaneous helpers: templates, SQL text, labels, arrays and Swing component trees.
 */
public final class Utilities {

    private static final String DATE_FORMAT = "dd.MM.yyyy";

    private static final String DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm:ss";

    private Utilities() {
    }

    // templates ==============================================================

    /**
     * Replaces each escape followed by a column name, e.g. "@NAME", with the formatted value of that
     * column in the given row. With row -1 the references become empty; references to unknown
     * columns stay as they are.
     */
    public static String buildString(String template, char escape, ViewModel model, int row) {
        if (template == null) {
            return null;
        }
        final StringBuilder result = new StringBuilder();
        int pos = 0;
        int index;
        while ((index = template.indexOf(escape, pos)) != -1) {
            result.append(template, pos, index);
            final int length = getIdLength(template.substring(index + 1));
            final String identifier = template.substring(index + 1, index + 1 + length);
            final int column = length == 0 ? -1 : model.findColumn(identifier);
            if (column == -1) {
                result.append(template, index, index + 1 + length);
            } else if (row >= 0) {
                final Object value = model.getValueAt(row, column);
                final String text = model.getColumnDesc(column).formatValue(value);
                result.append(text == null ? "" : text);
            }
            pos = index + 1 + length;
        }
        return result.append(template.substring(pos)).toString();
    }

    /**
     * Replaces each escape followed by a column name, e.g. "@ID", with the SQL value of that column
     * in the given row (see {@link AbstractColumnDesc#storeValue(Object)}). References to unknown
     * columns stay as they are.
     */
    public static String buildWhere(String template, char escape, ViewModel model, int row) {
        return buildWhere(template, escape, model, row, false);
    }

    /**
     * Like {@link #buildWhere(String, char, ViewModel, int)}; with {@code nullErases} the whole term
     * is dropped (null is returned) as soon as a referenced value is null.
     */
    public static String buildWhere(String template, char escape, ViewModel model, int row, boolean nullErases) {
        if (template == null) {
            return null;
        }
        final StringBuilder result = new StringBuilder();
        int pos = 0;
        int index;
        while ((index = template.indexOf(escape, pos)) != -1) {
            result.append(template, pos, index);
            final int length = getIdLength(template.substring(index + 1));
            final String identifier = template.substring(index + 1, index + 1 + length);
            final int column = length == 0 ? -1 : model.findColumn(identifier);
            if (column == -1) {
                // not a column reference: kept as it is
                result.append(template, index, index + 1 + length);
                pos = index + 1 + length;
                continue;
            }
            final Object value = model.getValueAt(row, column);
            if (value == null && nullErases) {
                return null;
            }
            result.append(model.getColumnDesc(column).storeValue(value));
            pos = index + 1 + length;
        }
        return result.append(template.substring(pos)).toString();
    }

    /**
     * Replaces the escape character: an escape followed by a number n (1, 2, ...) becomes the n-th
     * replacement, a lone escape the first one. E.g. "id=@1 and nr=@2" with escape '@' and
     * ["5", "7"] gives "id=5 and nr=7"; "Details zu *" with escape '*' and "Kunden" gives "Details
     * zu Kunden".
     */
    public static String resolveTemplate(String template, char escape, String... replace) {
        if (template == null || replace == null || replace.length == 0) {
            return template;
        }
        final StringBuilder result = new StringBuilder();
        final int length = template.length();
        for (int i = 0; i < length; i++) {
            final char c = template.charAt(i);
            if (c != escape) {
                result.append(c);
                continue;
            }
            int end = i + 1;
            while (end < length && Character.isDigit(template.charAt(end))) {
                end++;
            }
            final int number = end > i + 1 ? Integer.parseInt(template.substring(i + 1, end)) : 1;
            if (number >= 1 && number <= replace.length) {
                result.append(replace[number - 1]);
            } else {
                result.append(template, i, end);
            }
            i = end - 1;
        }
        return result.toString();
    }

    /**
     * Length of the identifier at the start of the text: letters, digits, '_', '$' and '#'.
     */
    public static int getIdLength(String text) {
        int length = 0;
        while (length < text.length()) {
            final char c = text.charAt(length);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#')) {
                break;
            }
            length++;
        }
        return length;
    }

    /**
     * Reads a flag like "{r 0.5} rest" at the given position (leading blanks skipped).
     *
     * @return the flag's value and the text after the flag, or an empty array if there is no such
     *         flag
     */
    public static String[] extractParam(String params, int start, char flag) {
        if (params == null) {
            return new String[0];
        }
        final int begin = skipDelimiters(" \t\n\r\f", params, start);
        if (begin + 1 >= params.length() || params.charAt(begin) != '{' || params.charAt(begin + 1) != flag) {
            return new String[0];
        }
        final int end = params.indexOf('}', begin + 2);
        if (end == -1) {
            return new String[0];
        }
        return new String[] { params.substring(begin + 2, end).trim(), params.substring(end + 1).trim() };
    }

    /**
     * First position at or after pos whose character is not one of the delimiters, or the length.
     */
    public static int skipDelimiters(String delimiters, String text, int pos) {
        int i = pos;
        while (i < text.length() && delimiters.indexOf(text.charAt(i)) != -1) {
            i++;
        }
        return i;
    }

    /**
     * First position at or after pos whose character is one of the delimiters, or the length.
     */
    public static int skipNonDelimiters(String delimiters, String text, int pos) {
        int i = pos;
        while (i < text.length() && delimiters.indexOf(text.charAt(i)) == -1) {
            i++;
        }
        return i;
    }

    /**
     * Position of the first whitespace at or after pos, -1 if there is none.
     */
    public static int getWhiteSpace(String text, int pos) {
        for (int i = pos; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    // strings ================================================================

    /**
     * Plain text of a column label: HTML tags are removed, a line break tag becomes a newline
     * ({@code newLines}) or a blank.
     */
    public static String convertLabel(String label, boolean newLines) {
        if (label == null) {
            return null;
        }
        String text = label.replaceAll("(?i)<br\\s*/?>", newLines ? "\n" : " ");
        text = text.replaceAll("<[^>]*>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        return newLines ? text : text.replace('\n', ' ');
    }

    /**
     * A CSV field: the text in double quotes, inner double quotes doubled. Null gives an empty
     * field.
     */
    public static String stringToCsv(String text) {
        if (text == null) {
            return "";
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }

    /**
     * A Java name from a database name: "AGENT_TYPE" gives "AgentType" ({@code upperFirst}) or
     * "agentType".
     */
    public static String stringToJava(String name, boolean upperFirst) {
        final StringBuilder result = new StringBuilder();
        boolean upper = upperFirst;
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                upper = result.length() > 0 || upperFirst;
                continue;
            }
            result.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            upper = false;
        }
        return result.toString();
    }

    public static String replaceCharWithString(char c, String text, String replacement) {
        return text.replace(String.valueOf(c), replacement);
    }

    /**
     * Equal texts, where null and the empty text count as equal.
     */
    public static boolean stringIsEquivalent(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    /**
     * A URI from a URI text or a file path ("C:\\a b\\c.png", "/tmp/x.png"); null stays null.
     */
    public static URI mangleURI(String spec) {
        if (spec == null) {
            return null;
        }
        final String text = spec.trim();
        try {
            final URI uri = new URI(text);
            // A single letter scheme is a Windows drive letter.
            if (uri.getScheme() != null && uri.getScheme().length() > 1) {
                return uri;
            }
        } catch (URISyntaxException notAnUri) {
            Loggers.logHandledThrowable(org.slf4j.LoggerFactory.getLogger(Utilities.class), notAnUri);
        }
        return new File(text).toURI();
    }

    // numbers and dates ======================================================

    /**
     * Doubles are equal if they differ by less than 1e-9 (relative to their size).
     */
    public static boolean isDoubleEquals(double a, double b) {
        return Math.abs(a - b) <= 1e-9 * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
    }

    /**
     * The value rounded half up to the given decimal places, with '.' as decimal separator: 2.345
     * with 2 places gives "2.35", 12.5 with 0 places "13".
     */
    public static String roundDoubleStr(double value, int decPlaces) {
        return BigDecimal.valueOf(value).setScale(decPlaces, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The value in German notation with exactly the given decimal places: 1234.5 with 2 places
     * gives "1.234,50".
     */
    public static String formatDouble(Double value, int decPlaces) {
        if (value == null) {
            return "";
        }
        final NumberFormat format = NumberFormat.getNumberInstance(Locale.GERMANY);
        format.setMinimumFractionDigits(decPlaces);
        format.setMaximumFractionDigits(decPlaces);
        return format.format(value);
    }

    /**
     * "dd.MM.yyyy", with time of day "dd.MM.yyyy HH:mm:ss" when it is not midnight.
     */
    public static String formatDate(Date date) {
        final boolean midnight = date != null && date.getTime() == midnightOf(date).getTimeInMillis();
        return formatDate(date, midnight);
    }

    /**
     * "dd.MM.yyyy" ({@code dateOnly}) or "dd.MM.yyyy HH:mm:ss"; null gives an empty text.
     */
    public static String formatDate(Date date, boolean dateOnly) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(dateOnly ? DATE_FORMAT : DATE_TIME_FORMAT).format(date);
    }

    private static java.util.Calendar midnightOf(Date date) {
        final java.util.Calendar calendar = Dates.newCalendar(date);
        Dates.resetHourMinutesSecondsMillis(calendar);
        return calendar;
    }

    /**
     * Renumbers the values 1, 2, ... in their order; equal values keep their row order. E.g. [0, 0,
     * 20, 10] gives [1, 2, 4, 3].
     */
    public static void rank(int[] values) {
        final Integer[] order = IntStream.range(0, values.length).boxed().toArray(Integer[]::new);
        Arrays.sort(order, Comparator.comparingInt(i -> values[i]));
        for (int rank = 0; rank < order.length; rank++) {
            values[order[rank]] = rank + 1;
        }
    }

    // arrays =================================================================

    /**
     * The array without the elements equal to the given value.
     */
    public static int[] shrinkArray(int[] array, int remove) {
        return Arrays.stream(array).filter(value -> value != remove).toArray();
    }

    /**
     * The ascending, distinct indices of all arrays that lie in 0 .. count-1.
     */
    public static int[] mergeIndizes(int[][] indizes, int count) {
        final boolean[] used = new boolean[count];
        for (int[] array : indizes) {
            if (array == null) {
                continue;
            }
            for (int index : array) {
                if (index >= 0 && index < count) {
                    used[index] = true;
                }
            }
        }
        return IntStream.range(0, count).filter(index -> used[index]).toArray();
    }

    // swing ==================================================================

    /**
     * Centers the window over the reference component, or over the screen without a reference,
     * keeping it on the screen.
     */
    public static void centerDialogToReference(Window window, Component reference) {
        final Dimension size = window.getSize();
        final Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        final Rectangle area;
        if (reference != null && reference.isShowing()) {
            final Point origin = reference.getLocationOnScreen();
            area = new Rectangle(origin, reference.getSize());
        } else {
            area = screen;
        }
        int x = area.x + (area.width - size.width) / 2;
        int y = area.y + (area.height - size.height) / 2;
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
        window.setLocation(x, y);
    }

    /**
     * Sets the cursor on the component's window (or the component itself); {@code wait} makes the
     * glass pane of a root pane container take input so that clicks are not seen meanwhile.
     */
    public static void setCursor(int cursorType, Component component, boolean wait) {
        if (component == null) {
            return;
        }
        final Cursor cursor = Cursor.getPredefinedCursor(cursorType);
        final Window window = component instanceof Window ? (Window) component
                : SwingUtilities.getWindowAncestor(component);
        if (window instanceof javax.swing.RootPaneContainer) {
            final Component glassPane = ((javax.swing.RootPaneContainer) window).getGlassPane();
            glassPane.setCursor(cursor);
            glassPane.setVisible(wait);
        }
        if (window != null) {
            window.setCursor(cursor);
        }
        component.setCursor(cursor);
    }

    /**
     * Shrinks the component to the parent's size and moves it into the parent's bounds.
     */
    public static void fitComponentInParent(Component component, Container parent) {
        if (parent == null) {
            return;
        }
        final Rectangle bounds = component.getBounds();
        final Dimension room = parent.getSize();
        bounds.width = Math.min(bounds.width, room.width);
        bounds.height = Math.min(bounds.height, room.height);
        bounds.x = Math.max(0, Math.min(bounds.x, room.width - bounds.width));
        bounds.y = Math.max(0, Math.min(bounds.y, room.height - bounds.height));
        component.setBounds(bounds);
    }

    public static JInternalFrame getParentJInternalFrame(Component component) {
        return component == null ? null
                : (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, component);
    }

    public static JDialog getParentJDialog(Component component) {
        return component == null ? null : (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, component);
    }

    /**
     * The frame of the component (the component itself if it is one), null if there is none.
     */
    public static Frame getParentFrame(Component component) {
        if (component instanceof Frame) {
            return (Frame) component;
        }
        return component == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
    }

    /**
     * Whether the component sits inside another view panel (a detail or a tab of a view) below its
     * internal frame or dialog, so that it does not own the window title.
     */
    public static boolean isEmbedded(Component component) {
        for (Container parent = component.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof JInternalFrame || parent instanceof Window) {
                return false;
            }
            if (parent instanceof ViewPanel || parent instanceof TabbedPane) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the component is shown in a modal dialog.
     */
    public static boolean isModal(Component component) {
        final Window window = component instanceof Window ? (Window) component
                : SwingUtilities.getWindowAncestor(component);
        return window instanceof Dialog && ((Dialog) window).isModal();
    }
}
