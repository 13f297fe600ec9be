package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.value.Conversion;

/**
 * An editor for numeric values that allows default or custom validations.
 *
 * @param <T>
 *            the value type of this editor
 */
@Published
public abstract class NumberConversionEditorFactory<T extends Number>
    implements EditorFactory<EditField, EditField>, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

  /**
   * Provide custom validations here.
   *
   * @param ctx
   *            the view context
   * @param editDesc
   *            the edit descriptor
   * @return the editor
   */
  @Override
  public abstract NumberConversionEditor<T> getEditor(ViewContext ctx, EditDesc editDesc);

  /**
   * Returns the {@link Conversion} between editor value and field value.
   *
   * @return the conversion
   */
  public abstract Conversion<T> getNumberConversion();

  /**
   * In select mode the regular editor is used.
   */
  @Override
  public NumberConversionEditor<T> getSelectEditor(ViewContext ctx, EditDesc editDesc) {
    // Filter fields get the same editor, and therefore the same conversion, as edited fields.
    return getEditor(ctx, editDesc);
  }
}
