/*
 * Configurable factory for single-line overlayable text editors whose inner Editor can trim the
 * text and stores empty input as null. The factory's trim setting, true by default, is passed to
 * each editor it creates, and select mode gets the same editor. Input length is limited by the
 * edit descriptor's data size when one is given.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.jide.swing.Overlayable;

import javax.swing.text.DocumentFilter;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;
import xcnf.core.view.column.field.OverlayableTextFieldField;

@Published
public final class OverlayableTextEditor
implements EditorFactory<OverlayableTextComponentField<?>,OverlayableTextComponentField<?>>,
AnnotatedConfigurable<Object, Object> {

  @ConfigurableField(editor = EditorBoolean.class, optional = true,
      label = "Trimmen",
      description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen "
          + "(Zeilenumbrüche) am Anfang und Ende entfernt.")
  @EditorBoolean.EdOptsBool(dflt = true)
  private boolean trim = true;

  @Override
  public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
    return Editors.initalizeEditor(ctx, new Editor(this.trim), editDesc.editorParams);
  }

  @Override
  public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
    return getEditor(ctx, editDesc);
  }

  private void setTrim(boolean trim) {
    this.trim = trim;
  }

  /** Editor implementation based on {@link AbstractOverlayableEditor} */
  static class Editor extends AbstractOverlayableEditor {
    private static final long serialVersionUID = 1L;

    /**
     * Stays false when the no-argument constructor is used.
     */
    private boolean trim;

    /**
     * constructor for default trim value
     */
    public Editor() {
      // nothing to do
    }

    /**
     * constructor for specified trim value
     *
     * @param trim if trimming is applied
     */
    public Editor(boolean trim) {
      this.trim = trim;
    }

    @Override
    public OverlayableTextComponentField<?> newDataField(int pdfModifier) {
      // Single-line field, in contrast to the area field built by OverlayableTextAreaEditor.
      OverlayableTextFieldField maskField = new OverlayableTextFieldField();
      maskField.init();
      return maskField;
    }

    @Override
    protected String getNewValue() {
      String value = editorField.getText();
      if (trim) {
        value = value.trim();
      }
      // Example: with trim on, "  ab " becomes "ab" and "   " becomes "", which emptyToNull turns
      // into null; with trim off the spaces are kept.
      return Strings.emptyToNull(value);
    }

    @Override
    protected void updateValue() {
      String value = editorField.getText();
    if (trim) {
      value = value.trim();
    }
    // Same rule as getNewValue, applied when the value is committed and before the listeners are
    // removed.
    myValue = Strings.emptyToNull(value);
    removeListeners();
    }

    protected void setTrim(boolean trim) {
      this.trim = trim;
    }

    @Override
    protected DocumentFilter createDocumentFilter(Overlayable overlayable) {
      // Without a data size, a plain DocumentFilter passes every edit through unchanged.
      return getEditDesc().getDataSize()
          .map(dataSize -> LimitDocumentFilter.of(dataSize, overlayable))
          .orElseGet(DocumentFilter::new);
    }
  }
}
