/*
 * Modal OK/Cancel dialog around an AskPane. open builds it, loads the given model row into the
 * pane and shows it. It then disposes of it and returns 1 for OK or 3 for Cancel. Because the
 * dialog is application modal, setVisible(true) blocks until a button hides the dialog. If the
 * window is closed another way, returnCode keeps its default 0.
 */
package xcnf.core.view.panel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.Functions;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.EditorControl;

final class AskDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  private final static int OK_ANSWER = 1;
  private final static int CANCEL_ANSWER = 3;

  private int returnCode;
  private final AskPane askPane;

  private AskDialog(final Component anchor, final String title, final AskPane askPane) {
    // APPLICATION_MODAL is what makes setVisible(true) in open wait for the user's answer.
    super(Functions.getWindow(anchor), Dialog.ModalityType.APPLICATION_MODAL);
    this.askPane = askPane;
    init(title);
    // pack runs before centering so that the dialog already has its final size when it is placed
    // relative to the anchor.
    pack();
    Utilities.centerDialogToReference(this, anchor);
  }

  private void init(final String title) {
    JButton okButton = new XJButton(Labels.okLabel());
    okButton.addActionListener(event -> {
      // If pending edits cannot be stopped, the handler returns, and the dialog stays open with no
      // answer recorded.
      if (!EditorControl.stopEditing())
        return;
      returnCode = OK_ANSWER;
      setVisible(false);
    });

    JButton cancelButton = new XJButton(Labels.cancelLabel());
    cancelButton.addActionListener(event -> {
      returnCode = CANCEL_ANSWER;
      setVisible(false);
    });

    Dimension buttonDim = new Dimension(93, 27);
    cancelButton.setPreferredSize(buttonDim);
    okButton.setPreferredSize(buttonDim);

    JPanel buttonPanel = new JPanel();
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    getContentPane().setLayout(new VerticalFlowLayout());
    // A 40 by 15 pixel spacer; the same size is used above and below the ask pane.
    Dimension bigger = new Dimension(15 + 25, 15 + 0);
    Box.Filler box = new Box.Filler(bigger, bigger, bigger);
    getContentPane().add(box);

    Dimension preferredSize = askPane.getPreferredSize();
    // The width is fixed at 360 while the pane keeps the preferred height it has at this point, so
    // it should already have been built.
    askPane.setPreferredSize(new Dimension(360, preferredSize.height));
    getContentPane().add(askPane);

    box = new Box.Filler(bigger, bigger, bigger);
    getContentPane().add(box);

    getContentPane().add(buttonPanel);

    setTitle(title);
  }

  /**
   * Delegates to AskPane.fill, which needs AskPane.build to have run first.
   */
  private void load(final int row) {
    askPane.fill(row);
  }

  /**
   * Zeigt den Dialog an.
   * 
   * @param anchor
   *          Referenz für den Dialog.
   * @param title
   *          Dialog-Titel.
   * @param askPane
   *          anzuzeigendes AskPane.
   * @param row
   *          Zeile aus dem ViewModel, deren Werte angezeigt werden.
   * @return Return-Code für OK (1) oder Cancel (3).
   */
  public static int open(final Component anchor, final String title, final AskPane askPane, final int row) {
    AskDialog dialog = new AskDialog(anchor, title, askPane);
    dialog.load(row);
    dialog.setVisible(true);
    // The dialog is disposed after it returns, but returnCode can still be read from the object.
    dialog.dispose();
    return dialog.returnCode;
  }
}
