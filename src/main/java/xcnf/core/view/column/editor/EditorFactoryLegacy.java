package xcnf.core.view.column.editor;

import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;

/**
 * Base interface of EditorFactory with string parameters.
 */
@Deprecated(forRemoval = true)
public interface EditorFactoryLegacy<E extends IMaskField, S extends IMaskField> {

  /**
   * get an editor of instance E
   */
  Editor<E> getEditor(final ViewContext ctx, final String params);

  /**
   * get an editor of instance S
   */
  Editor<S> getSelectEditor(final ViewContext ctx, final String params);

}
