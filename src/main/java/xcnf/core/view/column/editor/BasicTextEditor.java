/*
 * Plain text editor that acts as its own legacy factory: without init params it returns itself,
 * otherwise Editors builds a new editor from those params, and select editors are obtained the
 * same way.
 */
package xcnf.core.view.column.editor;

import xcnf.basicPackage.IMaskField;
import xcnf.core.context.ViewContext;

public class BasicTextEditor<T extends IMaskField> extends AbstractBasicTextEditor<T> implements EditorFactoryLegacy<T, T> {

	private static final long serialVersionUID = 1L;

	@Override
	public BasicTextEditor<T> getEditor(ViewContext viewContext, String initParams) {
		return initParams == null ? this : Editors.createBasicTextEditor(viewContext, initParams);
	}


	@Override
	public Editor<T> getSelectEditor(ViewContext viewContext, String initParams) {
		return getEditor(viewContext, initParams);
	}
}
