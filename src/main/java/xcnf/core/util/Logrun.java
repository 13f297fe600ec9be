package xcnf.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.ILog;
import xcnf.core.Global;

/**
 * Base-class for creating a logging object.
 */
@Deprecated(forRemoval = true)
public class Logrun implements Runnable {
  /**
   * The logger is named after the concrete subclass because getClass is evaluated per instance.
   */
  private final transient Logger logger = LoggerFactory.getLogger(getClass());
  /** Log. */
  protected ILog myLog;

  /** Exception which occurred running the run, if any. */
  protected Exception myException;

  /**
   * Set the log of the object.
   *
   * @param log
   *          the log to write to
   */
  final void setLog(ILog log) {
    // Clears any exception from an earlier run, so reusing the object starts clean.
    this.myLog = log;
    this.myException = null;
  }

  /**
   * Get the log of the object.
   *
   * @return Log
   */
  public final ILog getLog() {
    return myLog;
  }

  /** Run the object. */
  @Override
  public final void run() {
    Thread.yield();
    try {
      doRun();
    } catch (Exception exc) {
      Global.err(exc);
      myException = exc;
    }
    // Requires setLog to have been called first; startLogging does this before starting the
    // thread.
    myLog.notifyFinish();
  }

  /**
   * Run the object.
   *
   * @throws Exception
   *           if the run fails
   */
  protected void doRun() throws Exception {
    int stepCount = 50;
    int delay = 500;
    try {
      for (int i = 0; i < stepCount; ++i) {
        println("Step" + i); // $NON-NLS-1$
        Thread.sleep(delay);
      }
    } catch (InterruptedException exc) {
      logger.debug("", exc);
    }
  }

  /**
   * Print to the log (without newline).
   *
   * @param msg
   *          the text
   */
  protected final void print(String msg) {
    if (myLog != null) {
      myLog.print(msg);
    }
  }

  /**
   * Print to the log (with newline).
   *
   * @param msg
   *          the text
   */
  protected final void println(String msg) {
    if (myLog == null) {
      return;
    }

    // Each line of msg becomes a separate println on the log. "a\n\nb" gives "a", "", "b", a
    // trailing newline adds no empty line, and "" prints nothing.
    while (msg.length() > 0) {
      int pos = msg.indexOf('\n');
      if (pos == -1) {
        myLog.println(msg);
        msg = "";
      } else {
        myLog.println(msg.substring(0, pos));
        msg = msg.substring(pos + 1);
      }
    }
  }

  /**
   * Returns if the cancel-button has been pressed.
   *
   * @return true, if button already pressed
   */
  public final boolean isCancelled() {
    return myLog != null && myLog.isCancelled();
  }

  /**
   * Get exception, if any was thrown by the run.
   *
   * @return exception
   */
  public final Exception getException() {
    return myException;
  }

}
