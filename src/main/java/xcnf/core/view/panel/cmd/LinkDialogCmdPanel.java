/*
 * Command panel for a link dialog with an OK button, whose label a string parameter can replace,
 * and a cancel button. Confirming copies the selected rows of a source view panel and pastes them
 * into a destination panel, by default the master. OK and Enter in the table first stop editing
 * and ask whether to save, then close the dialog; a double click only pastes. Closing handles a
 * JDialog host or an internal frame, and in the second case reselects the master's frame.
 * checkRefresh reloads the linked model when the satellite's keys differ from the last snapshot.
 */
package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

public class LinkDialogCmdPanel
  extends AbstractCmdPanel
  implements KeyListener {
  private static final long serialVersionUID = 1L;

  private static final Logger logger =
    LoggerFactory.getLogger(LinkDialogCmdPanel.class);

  /**
   * Set only in init, so getPasteButton returns null and setFocus fails before init has run.
   */
  private JButton myPasteButton;
  /**
   * Keeps start from adding this key listener to the table more than once.
   */
  private boolean myListening;
  private String myOkLabel = Labels.okLabel();
  /**
   * Explicit paste target; while null, getPasteViewPanel falls back to the master panel.
   */
  private ViewPanel myDestination;

  /**
   * Last key snapshot from checkRefresh; null until the first call, which therefore always
   * refreshes.
   */
  protected Object[][] myKeys;

  /**
   * If true, the CmdPanel copy action will always copy from the master table, not from the tabbed table.
   */
  private final boolean alwaysCopyFromMasterTable;

  public LinkDialogCmdPanel() {
    this(false);
  }

  public LinkDialogCmdPanel(final boolean inAlwaysCopyFromMasterTable) {
    alwaysCopyFromMasterTable = inAlwaysCopyFromMasterTable;
  }

  public final JButton getPasteButton() {
    return myPasteButton;
  }

  @Override
  public void parseParams(final Object inParams) {
    // Non-string parameters keep the default label; the label is read only when init builds the
    // paste action.
    if (inParams instanceof String) {
      myOkLabel = (String) inParams;
    }
  }

  @Override
  public void init() {
    setLayout(new BorderLayout());

    // OK/Cancel panel
    final JPanel okCancelPanel = new JPanel();

    final Action pasteAction = new AbstractAction(myOkLabel) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent ae) {
        doPaste();
      }
    };
    getViewPanel().getActionHandler().add(pasteAction, 80);
    myPasteButton = new XJButton(pasteAction);
    final JButton cancelButton = new XJButton();
    cancelButton.setText(xcnf.core.Labels.cancelLabel());
    cancelButton.addActionListener(ae -> doCancel());
    okCancelPanel.add(myPasteButton);
    okCancelPanel.add(cancelButton);

    add(okCancelPanel, BorderLayout.CENTER);
  }

  @Override
  public void start() {
    if (!myListening) {
      getViewPanel().getJTable().addKeyListener(this);
      myListening = true;
    }
  }

  public void setFocus() {
    myPasteButton.requestFocus();
  }

  @Override
  public void keyTyped(final KeyEvent e) {
    // not needed
  }

  @Override
  public void keyPressed(final KeyEvent e) {
    // Enter in the table behaves like the OK button, including the save prompt and closing.
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      doPaste();
    }
  }

  @Override
  public void keyReleased(final KeyEvent e) {
    // not needed
  }

  @Override
  public void doubleClick() {
    // Unlike OK or Enter, a double click pastes without stopping editing, prompting to save or
    // closing the dialog.
    paste();
  }

  private void doPaste() {
    if (!EditorControl.stopEditing()) {
      return;
    }
    // The selection is stored both before and after the save prompt, so the stored selection
    // reflects any change the save makes.
    getViewPanel().saveSelection();
    final Viewlet.SaveType res = getViewPanel().checkForSave(true);
    getViewPanel().saveSelection();
    // With nothing selected the panel restarts and the dialog stays open, whatever was answered in
    // the save prompt.
    if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
      getViewPanel().start();
      return;
    }
    // Cancelling the save prompt keeps the dialog open and pastes nothing.
    if (res == Viewlet.SaveType.CANCEL) {
      return;
    }
    paste();
    closeDialog();
  }

  public void doCancel() {
    if (!EditorControl.stopEditing()) {
      return;
    }
    getViewPanel().saveSelection();
    final Viewlet.SaveType res = getViewPanel().checkForSave(true);
    getViewPanel().saveSelection();
    // Unlike doPaste, an empty selection only restarts the panel; the dialog still closes unless
    // the prompt was cancelled.
    if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
      getViewPanel().start();
    }
    if (res == Viewlet.SaveType.CANCEL) {
      return;
    }
    closeDialog();
  }

  private void closeDialog() {
    final JDialog dlg = getViewPanel().getParentDialog();
    if (dlg != null) {
      dlg.setVisible(false);
      dlg.dispose();
    } else {
      // Without a parent dialog the panel must sit in an internal frame, which is hidden and
      // removed from the desktop; focus then returns to the master's frame, and a veto of that is
      // logged and ignored.
      final JInternalFrame frame = getViewPanel().getParentFrame();
      frame.setVisible(false);
      XCursor.setDefaultCursor();
      XcnfInternalFrame.getDesktop().remove(frame);
      final ViewPanel vw = getViewPanel().getMaster();
      if (vw != null) {
        final JInternalFrame mfr =
          Utilities.getParentJInternalFrame(vw.getComponent());
        if (mfr != null) {
          try {
            mfr.setSelected(true);
          } catch (final PropertyVetoException ex) {
            Loggers.logIgnoredThrowable(logger, ex);
          }
        }
      }
    }
  }

  private void paste() {
    final List<CopyBuffer> cb = getCopyViewPanel().doCopy();
    getPasteViewPanel().doPaste(cb, false);
  }

  protected ViewPanel getCopyViewPanel() {
    if (alwaysCopyFromMasterTable) {
      return getViewPanel();
    } else {
      // Without the master-table flag, the source is the current tab's panel, or this panel when
      // there are no tabs; an inner tabbed pane's current panel replaces it unless the source
      // table is the one XcnfRenderer last recorded.
      final TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
      ViewPanel ret = tvp == null ? getViewPanel() : tvp.getCurrentViewPanel();
      final XTabbedPane xtp = ret.getXTabbedPane();
      if (xtp != null) {
        final ViewPanel currentPanel = xtp.getCurrentPanel();
        if (null != currentPanel && ret.getJTable() != XcnfRenderer.getLasttable()) {
          ret = currentPanel;
        }
      }
      return ret;
    }
  }

  protected ViewPanel getPasteViewPanel() {
    return myDestination != null ? myDestination : getViewPanel().getMaster();
  }

  public final void setDestination(final ViewPanel inDestination) {
    myDestination = inDestination;
  }

  public void checkRefresh() {
    final ViewModel model = getViewPanel().getViewModel();
    final ViewSatellite sat = model.getSatellite();
    if (sat == null) {
      return;
    }

    boolean mustRefresh = false;
    model.setMasterRows();
    final Object[][] keys = sat.getKeys();
    if (myKeys == null) {
      myKeys = keys;
      mustRefresh = true;
    } else if (keys.length == myKeys.length) {
      for (int i = 0; i < keys.length; i++) {
        // Every row is scanned with the width of the first row.
        final int columns = keys[0].length;
        for (int k = 0; k < columns; k++) {
          // Identity comparison, so equal values held in distinct objects count as a change and
          // trigger a refresh.
          if (keys[i][k] != myKeys[i][k]) {
            mustRefresh = true;
            break;
          }
        }
        if (mustRefresh) {
          break;
        }
      }
    } else {
      mustRefresh = true;
    }

    if (mustRefresh) {
      try {
        // A failed refresh is reported, and the snapshot below is still replaced, so the next call
        // with the same keys does not retry.
        model.refresh(null);
      } catch (final IOException exc) {
        Global.err(getViewContext(),
          "can't refresh " + model.getViewDesc().getViewName(), exc);
      }
    }
    // Array clone is shallow: the outer array is new, but its row arrays are the same ones held by
    // keys.
    myKeys = keys.clone();
  }
}
