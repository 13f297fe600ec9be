package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import xcnf.core.Global;

/**
 * Modal dialog to edit a large text in a text area of the given lines and columns. OK takes the
 * text, Cancel restores the text the dialog was given.
 */
public class LargeTextDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private final JTextArea textArea;

  private String originalText = "";

  public LargeTextDialog(final int lines, final int columns) {
    super(Global.getMainFrame(), true);
    setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

    textArea = new JTextArea(lines, columns);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);

    final JButton okButton = new JButton("OK");
    okButton.addActionListener(event -> setVisible(false));
    final JButton cancelButton = new JButton("Abbrechen");
    cancelButton.addActionListener(event -> {
      textArea.setText(originalText);
      setVisible(false);
    });
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(okButton);
    pack();
  }

  public String getText() {
    return textArea.getText();
  }

  public void setText(final String text) {
    originalText = text;
    textArea.setText(text);
    textArea.setCaretPosition(0);
  }

  /**
   * setzt den Fokus (Cursor) in den Textbereich
   */
  public void setFocus() {
    textArea.requestFocusInWindow();
  }
}
