package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import xcnf.core.annotation.Published;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;

/**
 * An editor for numeric values that allows default or custom validations.
 *
 * @param <T>
 *            the value type of this editor
 */
@Published
public abstract class NumberEditorFactory<T extends Number>
    implements EditorFactory<EditField, EditField>, AnnotatedConfigurable<ViewContext, ConfigurableFactory>,
    NumberEditorConfiguration {

  /** The default configuration suitable for most users. */
  private static final NumberEditorConfiguration DEFAULT_NUMBER_EDITOR_CONFIGURATION =
      new NumberEditorConfiguration() {
        // Shared defaults with input checks on and signs allowed; these match the false values an
        // unconfigured factory has.
        @Override
        public boolean isUnfiltered() {
          return false;
        }

        @Override
        public boolean isUnsigned() {
          return false;
        }
      };

  /** the unfiltered attribute, if `true`, no checks will prevent wrong input */
  @ConfigurableField(editor = EditorBoolean.class, optional = true,
      jsonField = "unfiltered", label = "ungefiltert",
      description = "Überprüfung der Eingabe abschalten (wird nicht empfohlen).")
  @EditorBoolean.EdOptsBool
  private boolean unfiltered;

  /** the unsigned attribute, if `true`, no signs like + or - are allowed */
  @ConfigurableField(editor = EditorBoolean.class, optional = true,
      jsonField = "unsigned", label = "unsigned",
      description = "Die Eingabe erlaubt nur Werte ohne Vorzeichen.")
  @EditorBoolean.EdOptsBool
  private boolean unsigned;

  /**
   * Final, so a subclass cannot override the configured flags.
   */
  @Override
  public final boolean isUnfiltered() {
    return unfiltered;
  }

  @Override
  public final boolean isUnsigned() {
    return unsigned;
  }

  /**
   * Returns the same shared instance every time, with both flags false.
   */
  static final NumberEditorConfiguration getDefaultNumberEditorConfiguration() {
    return DEFAULT_NUMBER_EDITOR_CONFIGURATION;
  }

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
  public abstract NumberEditor<T> getEditor(ViewContext ctx, EditDesc editDesc);

  /**
   * In select mode the regular editor is used.
   */
  @Override
  public NumberEditor<T> getSelectEditor(ViewContext ctx, EditDesc editDesc) {
    // Filter fields get the same validation rules as edited fields.
    return getEditor(ctx, editDesc);
  }
}
