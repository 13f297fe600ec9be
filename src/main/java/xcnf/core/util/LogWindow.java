package xcnf.core.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ILog;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.XJTextArea;

/**
 * Window for Logruns.
 */
@Deprecated(forRemoval = true)
public final class LogWindow extends JDialog implements ILog {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = LoggerFactory.getLogger(LogWindow.class);

  /** The display-field */
  private JTextArea myArea;

  /** OK Button */
  private JButton okButton;

  /** Cancel Button */
  private JButton cancelButton;

  /** Number of lines printed yet */
  private int lineCount = 1;

  /** Number of lines requested on initialization */
  private int initialLineCount;

  private boolean hasOkButton = true;

  /** cancel-button enabled */
  private boolean enableCancel;

  /** Flag set by notifyFinish */
  private boolean finished;

  /** Flag set by pressing the cancel button */
  private boolean cancelled;

  /**
   * Create a log-window.
   *
   * @param parent
   *          Parent frame
   * @param locator
   *          component to locate the dialog against
   * @param title
   *          Window title
   * @param lines
   *          Number of lines in window
   * @param columns
   *          Number of columns in window
   * @param hasCancelButton
   *          cancel to be permitted
   */
  private LogWindow(Frame parent, Component locator, String title, int lines, int columns, boolean hasCancelButton, boolean hasOkButton) {
    // The dialog is modal, so setVisible(true) in startLogging blocks until the dialog is hidden.
    super(parent, true);
    init(title, lines, columns, hasCancelButton, hasOkButton);
    // Without a locator the dialog is placed at the fixed screen position 60,60.
    if (locator != null) {
      setLocationRelativeTo(locator);
    } else {
      setLocation(60, 60);
    }
    // Closing the window is ignored until notifyFinish sets HIDE_ON_CLOSE.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    pack();
  }

  /**
   * Create a log-view and start the log.
   *
   * @param logrun
   *          the logged object
   * @param parent
   *          the parent window
   * @param title
   *          Window title
   * @param lines
   *          Number of lines in window
   * @param columns
   *          Number of columns in window
   */
  public static void startLogging(Logrun logrun, Frame parent, String title, int lines, int columns) {
    // This variant has no cancel button, always has an OK button and has no locator.
    LogWindow logWindow = new LogWindow(parent, null, title, lines, columns, false, true);
    logrun.setLog(logWindow);
    Thread t = new Thread(logrun);
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
    logWindow.setVisible(true);
    logWindow.dispose();
  }

  /**
   * Create a log-view and start the log.
   *
   * @param logrun
   *          the logged object
   * @param parent
   *          the parent window
   * @param locator
   *          component to locate the dialog against
   * @param title
   *          Window title
   * @param lines
   *          Number of lines in window
   * @param columns
   *          Number of columns in window
   * @param hasCancelButton
   *          cancel to be permitted
   * @param hasOkButton
   *          ok-button after finishing the run
   * @param enableCancel
   *          cancel-button available all the time
   */
  public static void startLogging(Logrun logrun, Frame parent, Component locator, String title, int lines, int columns, boolean hasCancelButton, boolean hasOkButton, boolean enableCancel) {
    LogWindow logWindow = new LogWindow(parent, locator, title, lines, columns, hasCancelButton, hasOkButton);
    logrun.setLog(logWindow);
    // The flag is set before the thread starts, so the cancel listener and notifyFinish both see
    // it from the beginning of the run.
    if (enableCancel) {
      logWindow.enCancel();
    }
    Thread t = new Thread(logrun);
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
    logWindow.setVisible(true);
    logWindow.dispose();
  }

  /** Enable cancel-button. */
  private void enCancel() {
    enableCancel = true;
  }

  /**
   * Initialization.
   *
   * @param title
   *          Window title
   * @param lines
   *          Number of lines in window
   * @param columns
   *          Number of columns in window
   * @param hasCancelButton
   *          cancel to be permitted
   * @param hasOkButton
   *          ok-button after finishing the run
   */
  private void init(String title, int lines, int columns, boolean hasCancelButton, boolean hasOkButton) {
    this.hasOkButton = hasOkButton;
    initialLineCount = lines;
    // The area has two more rows than requested. print and println keep rows at lineCount + 2 once
    // lineCount exceeds initialLineCount.
    myArea = new XJTextArea(lines + 2, columns);
    myArea.setAutoscrolls(true);
    JScrollPane outScroll = new JScrollPane(myArea);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(outScroll, BorderLayout.CENTER);
    JPanel buttonPanel = null;
    if (hasCancelButton || hasOkButton) {
      buttonPanel = new JPanel();
    }

    if (hasCancelButton) {
      cancelButton = new XJButton();
      cancelButton.setText(Labels.cancelLabel());
      cancelButton.addActionListener(event -> {
        // With enableCancel, cancel also works as a close button. A press after notifyFinish, or a
        // second press, hides the dialog. The first press before finish only sets cancelled and
        // marks the dialog finished.
        if (enableCancel) {
          cancelled = true;
          if (okButton != null) {
            okButton.setEnabled(false);
          }
          if (finished) {
            setVisible(false);
          }
          finished = true;
        } else {
          // Without enableCancel, one press sets the flag and disables the button.
          cancelled = true;
          cancelButton.setEnabled(false);
        }
      });
      buttonPanel.add(cancelButton);
    }

    if (hasOkButton) {
      okButton = new XJButton();
      okButton.setText(Labels.okLabel());
      okButton.setEnabled(false);
      okButton.addActionListener(event -> setVisible(false));
      buttonPanel.add(okButton);
    }

    if (hasCancelButton || hasOkButton) {
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }
    setTitle(title);
  }

  /**
   * Print a message.
   *
   * @param msg
   *          The message
   */
  @Override
  public void print(String msg) {
    try {
      // invokeAndWait runs the update on the event dispatch thread and blocks the run thread until
      // it is done. It must not be called from the event dispatch thread itself, where Swing
      // throws an Error.
      SwingUtilities.invokeAndWait(() -> {
        myArea.append(msg);
        int nl = countNl(msg);
        // Rows are resized and the view scrolled only when the text contains a newline.
        if (nl > 0) {
          lineCount += nl;
          // For example, with initialLineCount 20, lineCount 21 sets 23 rows.
          if (lineCount > initialLineCount) {
            // Anzahl Zeilen anpassen
            myArea.setRows(lineCount + 2);
          }
          // to scroll last line visible
          Dimension d = myArea.getSize();
          // A zero-size rectangle at the bottom edge scrolls the last line into view.
          myArea.scrollRectToVisible(new Rectangle(0, d.height, 0, 0));
        }
      });
    } catch (InvocationTargetException | InterruptedException exc) {
      // A failure is logged and that message is dropped, and the run carries on.
      Loggers.logIgnoredThrowable(LOGGER, exc);
    }
  }

  /**
   * Print the message followed by newline.
   *
   * @param msg
   *          The message
   */
  @Override
  public void println(String msg) {
    try {
      SwingUtilities.invokeAndWait(() -> {
        // Each embedded newline counts once, and the newline appended below counts once more. For
        // example, "a\nb" adds 2 to lineCount.
        int nl = countNl(msg);
        if (nl > 0) {
          lineCount += nl;
        }
        if (++lineCount > initialLineCount) {
          // Anzahl Zeilen anpassen
          myArea.setRows(lineCount + 2);
        }
        myArea.append(msg + '\n');
        // to scroll last line visible
        Dimension d = myArea.getSize();
        myArea.scrollRectToVisible(new Rectangle(0, d.height, 0, 0));
      });
    } catch (InvocationTargetException | InterruptedException exc) {
      Loggers.logIgnoredThrowable(LOGGER, exc);
    }
  }

  /** Notification, that the log is finished. */
  @Override
  public void notifyFinish() {
    try {
      SwingUtilities.invokeAndWait(() -> {
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        if (hasOkButton) {
          if (cancelButton != null) {
            // With enableCancel, the cancel button stays enabled so it can close the finished
            // dialog.
            if (!enableCancel) {
              cancelButton.setEnabled(false);
            }
          }
          okButton.setEnabled(true);
        } else {
          setVisible(false);
        }
        // This is set on the event dispatch thread after the buttons are updated, so the cancel
        // listener sees a consistent state.
        finished = true;
      });
    } catch (InvocationTargetException | InterruptedException exc) {
      Loggers.logIgnoredThrowable(LOGGER, exc);
    }
  }

  /**
   * Returns if the cancel-button has been pressed.
   *
   * @return true, if button already pressed
   */
  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Sets cancelled-status.
   *
   * @param cancelled
   *          The new value
   */
  @Override
  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  /**
   * Count the number of newlines in a string.
   *
   * @param str
   *          string
   * @return number of '\n'
   */
  private static int countNl(String str) {

    int res = 0;
    // Counts only '\n', so a "\r\n" pair counts once. A null str throws NullPointerException.
    final int len = str.length();
    for (int i = 0; i < len; i++) {
      if (str.charAt(i) == '\n') {
        res++;
      }
    }
    return res;
  }

  /**
   * Centers the dialog relative to its invoker, or on the screen if the invoker is not showing.
   *
   * @param c
   *          the invoker
   */
  @Override
  public void setLocationRelativeTo(Component c) {
    Component invoker = c;
    // When c sits inside a JInternalFrame, the dialog is centred on that frame rather than on c.
    if (c != null && !(c instanceof JInternalFrame)) {
      for (Container p = c.getParent(); p != null; p = p.getParent()) {
        if (p instanceof JInternalFrame) {
          invoker = p;
          break;
        }
      }
    }

    // A null or hidden invoker centres the dialog on the screen, using its current size, not its
    // preferred size.
    if (invoker == null || !invoker.isShowing()) {
      Dimension paneSize = getSize();
      Point l = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
      setLocation(l.x - paneSize.width / 2, l.y - paneSize.height / 2);
      return;
    }
    Dimension invokerSize = invoker.getSize();
    Point invokerScreenLocation = invoker.getLocationOnScreen();
    Dimension mySize = getPreferredSize();
    // Centres on the invoker. For example, an invoker at x 100 with width 400 and a dialog 200
    // wide gives dx = 100 + 200 - 100 = 200.
    int dx = invokerScreenLocation.x + (invokerSize.width / 2) - (mySize.width / 2);
    int dy = invokerScreenLocation.y + (invokerSize.height / 2) - (mySize.height / 2);
    setLocation(dx, dy);
  }
}
