package xcnf.core.view.column.editor;

import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;

/**
 * Implementors supply only the EditDesc overloads. Both String overloads inherited from the legacy
 * interface throw.
 */
public interface EditorFactory<E extends IMaskField, S extends IMaskField> extends EditorFactoryLegacy<E, S> {

  Editor<E> getEditor(ViewContext ctx, EditDesc editDesc);

  /**
   * The string based lookup is not supported by this factory.
   */
  @Override
  default Editor<E> getEditor(ViewContext ctx, final String params) {
    throw new UnsupportedOperationException();
  }

  /**
   * Counterpart of getEditor for select mode.
   */
  Editor<S> getSelectEditor(ViewContext ctx, EditDesc editDesc);

  /**
   * The string based lookup is not supported by this factory.
   */
  @Override
  default Editor<S> getSelectEditor(ViewContext ctx, final String params) {
    throw new UnsupportedOperationException();
  }

}
