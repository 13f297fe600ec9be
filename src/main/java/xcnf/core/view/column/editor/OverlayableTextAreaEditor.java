/*
 * Configurable factory for multi-line overlayable text editors: the factory holds the line count,
 * wrap and trim settings, and each inner Editor it creates reads them from that enclosing
 * instance. Trim is copied once when an editor is constructed, while lines and wrap are read each
 * time a data field is built. Inside the text area, a key handler moves focus on Tab and Shift+Tab
 * and ends editing on Shift+Enter. Select mode instead uses the single-line editor of
 * OverlayableTextEditor without parameters.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorInt;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextAreaField;
import xcnf.core.view.column.field.OverlayableTextComponentField;

@Published
public final class OverlayableTextAreaEditor
implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
AnnotatedConfigurable<Object, Object> {

  /**
   * Number of visible rows in the text area; the annotation limits it to 1 to 100 and defaults it
   * to 10.
   */
  @ConfigurableField(editor = EditorInt.class,
      label = "Zeilenanzahl", description = "Anzahl angezeigter Zeilen im Editor.")
  @EditorInt.EdOptsInt(min = 1, max = 100, dflt = 10)
  private int lines;


  @ConfigurableField(editor = EditorBoolean.class, optional = true,
      label = "Umbrechen", description = "Zeilen in der Anzeige werden automatisch umgebrochen.")
  @EditorBoolean.EdOptsBool
  private boolean wrap;

  @ConfigurableField(editor = EditorBoolean.class, optional = true,
      label = "Trimmen",
      description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen "
          + "(Zeilenumbrüche) am Anfang und Ende entfernt.")
  @EditorBoolean.EdOptsBool(dflt = true)
  private boolean trim = true;


  @Override
  public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
    return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
  }

  @Override
  public xcnf.core.view.column.editor.Editor<OverlayableTextComponentField<?>> getSelectEditor(ViewContext ctx,
      EditDesc editDesc) {
    // The select editor is a single-line field whose no-argument constructor leaves trim false, so
    // filter text is kept untrimmed.
    return Editors.initalizeEditor(ctx, new OverlayableTextEditor.Editor(), null);
  }

  private void setTrim(boolean trim) {
    this.trim = trim;
  }

  final class Editor extends OverlayableTextEditor.Editor {
    private static final long serialVersionUID = 1L;

    /** key listener for key filtering */
    private final KeyListener textAreaKeyHandler; {
      // The instance initializer runs before the constructor body, so the handler exists before
      // any key listener is requested.
      textAreaKeyHandler = new KeyPressHandler(this);
    }

    /**
     * constructor sets the input filter properties
     */
    public Editor() {
      super();
      // Copies the factory's trim value at creation; a later change on the factory does not reach
      // an editor that already exists.
      super.setTrim(OverlayableTextAreaEditor.this.trim);
    }


    @Override
    public OverlayableTextComponentField<?> newDataField(int pdfModifier) {
      OverlayableTextAreaField maskField = new OverlayableTextAreaField(OverlayableTextAreaEditor.this.lines, OverlayableTextAreaEditor.this.wrap);
      maskField.init();
      return maskField;
    }

    @Override
    protected KeyListener getKeyListener() {
      // The Tab and Shift+Enter handler is used only once a mask field exists; before that the
      // inherited listener applies.
      return getMaskField() == null
          ? super.getKeyListener()
              : textAreaKeyHandler;
    }

    @Override
    public void startCellEditing() {
      editorField.requestFocusInWindow();
    }
  }


  private static final class KeyPressHandler extends KeyAdapter {
    private final Editor editor;

    public KeyPressHandler(Editor editor) {
      this.editor = editor;
    }

    @Override
    public void keyPressed(KeyEvent event) {
      // Tab is consumed so that it moves focus instead of being typed into the area.
      if (event.getKeyChar() == '\t') {
        // This is a pressed tab.

        event.consume();
        if (event.isShiftDown()) {
          editor.getEditorComponent().transferFocusBackward();
        } else {
          editor.getEditorComponent().transferFocus();
        }
      } else if (event.getKeyCode() == KeyEvent.VK_ENTER && event.isShiftDown()) {
        // 'shift' + 'enter' ends the editing.

        event.consume();

        editor.stopCellEditing();

        if (editor.getEditorComponent() != null) {
          editor.getEditorComponent().transferFocusUpCycle();
        }
      }
    }
  }
}
