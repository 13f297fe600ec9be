package xcnf.core.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import xcnf.basicPackage.ILogView;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * View for Logruns.
 */
@Deprecated(forRemoval = true)
public final class LogView extends JDialog implements ILogView {
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** Cancel Button */
  private JButton cancelButton;

  private JButton okButton;

  private boolean hasOkButton = true;

  /** Flag set by pressing the cancel button */
  private boolean cancelled;

  /** The datamodel */
  private ViewModel myModel;

  /** Index of our row */
  private int myRow;

  /** index of our messagecolumn */
  private int myLogColumn;

  /**
   * Create a log-view.
   *
   * @param parent
   *          Parent frame
   * @param locator
   *          component to locate the dialog against
   * @param hasCancelButton
   *          cancel to be permitted
   */
  private LogView(ViewContext ctx, String viewName, Frame parent, Component locator, boolean hasCancelButton, boolean hasOkButton) {
    // The dialog is modal, so setVisible(true) in startLogging blocks the caller until the dialog
    // is hidden.
    super(parent, true);
    init(ctx, viewName, hasCancelButton, hasOkButton);
    Utilities.centerDialogToReference(this, locator);
    // Closing the window has no effect while the run is in progress. notifyFinish switches this to
    // HIDE_ON_CLOSE.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
  }

  /**
   * Create a log-view and start the log.
   *
   * @param ctx
   *          Context
   * @param logrun
   *          the logged object
   * @param parent
   *          the parent window
   * @param locator
   *          component to locate the dialog against
   * @param cancelable
   *          whether logging can be cancelled
   * @param hasOkButton
   *          ok-button after finishing the run
   */
  public static void startLogging(ViewContext ctx, String viewName, Logrun logrun, Frame parent, Component locator, boolean cancelable, boolean hasOkButton) {

    // The order matters. The log is attached before the thread starts, so the run's first output
    // has a target. setVisible(true) blocks until the dialog is hidden, and only then is the
    // dialog disposed.
    LogView logView = new LogView(ctx, viewName, parent, locator, cancelable, hasOkButton);
    logrun.setLog(logView);
    Thread thread = new Thread(logrun);
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
    logView.setVisible(true);
    logView.dispose();
  }

  /**
   * Initialization.
   *
   * @param ctx
   *          Context
   * @param viewName
   *          Name of view
   * @param hasCancelButton
   *          cancel to be permitted
   * @param hasOkButton
   *          ok-button after finishing the run
   */
  private void init(ViewContext ctx, String viewName, boolean hasCancelButton, boolean hasOkButton) {
    this.hasOkButton = hasOkButton;
    ViewPanelGenerator vpg = ViewPanelGenerator.generator(ctx);
    vpg.noData();
    vpg.viewName(viewName);
    ViewPanel viewPanel = vpg.generateViewPanel();
    this.myModel = viewPanel.getViewModel();
    // All output is collected in the LOG_COLUMN cell of this single row. setValueAt also writes to
    // this row.
    this.myRow = myModel.insertRow();
    this.myLogColumn = myModel.findColumn("LOG_COLUMN"); // $NON-NLS-1$
    viewPanel.init();
    viewPanel.start();

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(viewPanel.getComponent(), BorderLayout.CENTER);

    JPanel buttonPanel = null;
    // The panel exists only when at least one button is requested. The same condition guards the
    // add further down.
    if (hasCancelButton || hasOkButton) {
      buttonPanel = new JPanel();
    }

    if (hasCancelButton) {
      cancelButton = new XJButton();
      cancelButton.setText(Labels.cancelLabel());
      cancelButton.addActionListener(event -> {
        // Cancel only sets a flag. The run must poll isCancelled to stop, and one press disables
        // the button.
        cancelled = true;
        cancelButton.setEnabled(false);
      });
      buttonPanel.add(cancelButton);
    }

    if (hasOkButton) {
      okButton = new XJButton();
      okButton.setText(Labels.okLabel());
      // Stays disabled until notifyFinish enables it.
      okButton.setEnabled(false);
      okButton.addActionListener(event -> setVisible(false));
      buttonPanel.add(okButton);
    }

    if (hasCancelButton || hasOkButton) {
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    setTitle(myModel.getViewDesc().getViewTitle());
    pack();
  }

  /**
   * Print a message.
   *
   * @param msg
   *          The message
   */
  @Override
  public void print(String msg) {
    // Appends to the existing cell text. A null cell counts as empty.
    String log = (String) myModel.getValueAt(myRow, myLogColumn);
    log = log != null ? log + msg : msg;
    myModel.setValueAt(log, myRow, myLogColumn);
  }

  /**
   * Print the message followed by newline.
   *
   * @param msg
   *          The message
   */
  @Override
  public void println(String msg) {
    // Same as print with a trailing "\n". For example, println("a") on a cell holding "x" gives
    // "xa\n".
    msg = msg + "\n"; // $NON-NLS-1$
    String log = (String) myModel.getValueAt(myRow, myLogColumn);
    log = log != null ? log + msg : msg;
    myModel.setValueAt(log, myRow, myLogColumn);
  }

  /** Notification, that the log is finished. */
  @Override
  public void notifyFinish() {
    // With an OK button the dialog stays open until OK is pressed or the window is closed. Without
    // one it is hidden at once, which returns startLogging from setVisible.
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    if (hasOkButton) {
      if (cancelButton != null) {
        cancelButton.setEnabled(false);
      }
      // okButton is non-null here because init creates it whenever hasOkButton is true.
      okButton.setEnabled(true);
    } else {
      setVisible(false);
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
   * Finds the index of a column for a given column name.
   * To speed-up additional invocations of setValueAt it may be necessary to cache the column index.
   *
   * @param columnName
   *          Name of column
   * @return model index of column
   */
  @Override
  public int findColumn(String columnName) {
    return myModel.findColumn(columnName);
  }

  /**
   * Sets the value for the column
   *
   * @param value
   *          Value
   * @param colIdx
   *          Index of target column
   * @see #findColumn
   */
  @Override
  public void setValueAt(Object value, int colIdx) {
    myModel.setValueAt(value, myRow, colIdx);
  }
}
