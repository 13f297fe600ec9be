package xcnf.core.view.column.editor;

import xcnf.basicPackage.IMaskField;

/**
 * Text editor based on {@link BasicTextEditor}.
 */
public class TextEditor<M extends IMaskField> extends BasicTextEditor<M> {
  private static final long serialVersionUID = 1L;
}
