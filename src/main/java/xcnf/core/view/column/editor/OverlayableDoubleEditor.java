/*
 * Supplies editors of decimal numbers for overlayable mask fields: each request builds a new
 * nested Editor initialised with the column's editor params, and the search mask gets the same
 * kind of editor.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.jide.swing.Overlayable;

import javax.swing.text.DocumentFilter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Editor of decimal numbers in an overlayable mask field (an OverlayableDoubleField).
 */
public final class OverlayableDoubleEditor
    implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>> {

  @Override
  public Editor getEditor(final ViewContext ctx, final EditDesc editDesc) {
    return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
  }

  @Override
  public Editor getSelectEditor(final ViewContext ctx, final EditDesc editDesc) {
    // A search mask gets a fresh editor built exactly as for editing.
    return getEditor(ctx, editDesc);
  }

  /** Editor implementation based on {@link AbstractOverlayableNumberEditor} */
  static class Editor extends AbstractOverlayableNumberEditor<Double> {

    private static final long serialVersionUID = 1L;

    public Editor() {
      // nothing to do
    }

    @Override
    DocumentFilter getNumberFilter() {
      return DoubleEditor.newDoubleFilter(false);
    }

    @Override
    protected DocumentFilter createDocumentFilter(final Overlayable overlayable) {
      // With a data size, input is cut to that many characters and marked on the overlayable;
      // without one, a plain DocumentFilter lets everything through.
      return getEditDesc().getDataSize()
          .map(dataSize -> LimitDocumentFilter.of(dataSize, overlayable))
          .orElseGet(DocumentFilter::new);
    }
  }
}
