/*
 * Multi-line text cell editor that hands most work to LargeTextEditor unless a mask field supplies
 * the component, in which case it wires its own key handling onto that component. With a mask
 * field, initEditorComponent picks up either a scroll-pane-wrapped text area or a text field and
 * attaches the shared key listener, getNewValue reads back from whichever is present, and
 * removeListeners detaches it again. Tab and Shift+Tab move focus instead of typing, and
 * Shift+Enter ends editing.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;

/**
 * The {@code TextAreaEditor} is an editor that can show or insert multiple lines of text.
 */
public final class TextAreaEditor extends LargeTextEditor {

  private static final long serialVersionUID = 1L;

  /**
   * The input comp.
   */
  private JTextArea textArea;

  /**
   * The scroll pane.
   */
  private JScrollPane scrollPane;

  /**
   * Constructor.
   */
  public TextAreaEditor() {
    super();

    keyListener = new KeyAdapter() {

      /**
       * Handles the key pressed event.
       * 
       * @param event The event to handle.
       */
      @Override
      public void keyPressed(final KeyEvent event) {
        // A tab is consumed and turned into focus traversal, backwards when Shift is held.
        if (event.getKeyChar() == '\t') {
          event.consume();
          if (event.isShiftDown()) {
            textArea.transferFocusBackward();
          } else {
            textArea.transferFocus();
          }
        } else if ((event.getKeyCode() == KeyEvent.VK_ENTER) && (event.isShiftDown())) {
          // Shift+Enter commits through stopCellEditing; plain Enter is left to the component, so
          // a text area can still take newlines.
          event.consume();
          stopCellEditing();
          // textArea stays null when the mask field supplies a text field instead of a scroll
          // pane.
          if (textArea != null) {
            textArea.transferFocusUpCycle();
          }
        }
      }
    };
  }

  /*
   * (non-Javadoc)
   * 
   * @see xcnf.core.view.column.editor.EditorFactoryLegacy#getEditor
   * (xcnf.core.context.ViewContext, java.lang.String)
   */
  @Override
  public TextAreaEditor getEditor(final ViewContext ctx, final String params) {
    return Editors.<TextAreaEditor> initalizeEditor(ctx, this, params);
  }

  @Override
  public boolean editOnClick(final boolean selectMode) {
    return this.largeText;
  }

  /*
   * (non-Javadoc)
   * 
   * @see xcnf.core.view.column.editor.LargeTextEditor#initEditorComponent()
   */
  @Override
  protected void initEditorComponent() {
    // Without a mask field the parent builds and wires the component.
    if (getMaskField() == null) {
      super.initEditorComponent();
    } else {
      Component editorComponent = getEditorComponent();
      // The mask field's component is either a scroll pane whose viewport holds the text area, or
      // a plain text field.
      if (editorComponent instanceof JScrollPane) {
        scrollPane = ((JScrollPane) editorComponent);
        textArea = (JTextArea) scrollPane.getViewport().getView();
        textArea.addKeyListener(keyListener);
      } else {
        textField = (JTextField) editorComponent;
        textField.addKeyListener(keyListener);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see xcnf.core.view.column.editor.AbstractEditor#getEditorComponent()
   */
  @Override
  public Component getEditorComponent() {
    IMaskField maskField = getMaskField();
    return maskField != null ? maskField.getComponent() : super.getEditorComponent();
  }

  @Override
  protected void updateValue() {
    // With a mask field this only detaches the key listener; no value is stored here.
    if (getMaskField() == null) {
      super.updateValue();
    } else {
      removeListeners();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Object getNewValue() {
    final String result;
    // The source is chosen in the same order as in initEditorComponent, with the large-text dialog
    // checked before the text field.
    if (this.getEditorComponent() instanceof JScrollPane) {
      result = textArea.getText();
    } else {
      if (largeText) {
        result = textEditDialog.getText();
      } else {
        result = textField.getText();
      }
    }
    // An empty result becomes null, for example "" gives null while "a" stays "a".
    return Strings.emptyToNull(result);
  }

  @Override
  protected void removeListeners() {
    if (textArea != null) {
      textArea.removeKeyListener(keyListener);
    } else if (null != textField) {
      textField.removeKeyListener(keyListener);
    }
  }

  @Override
  public void startCellEditing() {
    // largeText is cleared before each edit, so editOnClick answers false afterwards until
    // something sets it again.
    largeText = false;
    if (getMaskField() == null) {
      super.startCellEditing();
    }
  }

  @Override
  public void setHeader() {
    textEditDialog.setTitle("Text Area Editor");
  }

}
