package xcnf.core.configurable;

import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.editor.EditorFactoryLegacy;

public final class ConfigTypeIEditorFactory
    extends AbstractConfigType<Void, XcnfEditContext, EditorFactoryLegacy> {

  public ConfigTypeIEditorFactory() {
    super(EditorFactoryLegacy.class);
  }

  /**
   * Returns a new instance of {@link EditorFactoryLegacy} corresponding to given configuration.
   *
   * @param viewContext the view context used to build the editor context
   * @param params the serialized <fully-qualified-classname, configuration> pair
   * @return an editor factory, or <code>null</code> if the parameters couldn't be used to
   *     initialize a new factory
   * @throws ConfigTypeException if the configuration can't be turned into an editor factory
   */
  public static EditorFactoryLegacy initFrom(ViewContext viewContext,
                                             String params)
      throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(params);
    if (parsed.isEmpty()) {
      // Unlike the Optional-returning factories, an empty parse gives null, so callers must
      // null-check.
      return null;
    }
    try {
      // The edit context wraps the view context; this type has no runtime context, so null is
      // passed.
      var editorContext = new XcnfEditContext(viewContext);
      var editorFactory = new ConfigTypeIEditorFactory();
      editorFactory.configure(JsonNull.INSTANCE, null, editorContext, null);
      editorFactory.setConfig(parsed.get());
      return editorFactory.getValue();
    } catch (ConfigurationException exc) {
      // The message holds the raw params string.
      throw new ConfigTypeException("can't instantiate editor from configuration: " + params, exc);
    }
  }

}
