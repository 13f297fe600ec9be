/*
 * Exposes a fixed SimpleViewConfiguration editor as a ConfigType for ViewConfiguration. Unlike the
 * class-choosing types, there is no class selection and no context. Editing calls go to one lazily
 * built editor, and configure does nothing.
 */
package xcnf.core.configurable;

import com.google.common.base.Suppliers;
import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigEditors;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.GuiFactoryFx;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDefault;

import java.util.Optional;
import java.util.function.Supplier;

import xcnf.core.view.SimpleViewConfiguration;
import xcnf.core.view.ViewConfiguration;

@SuppressWarnings("serial")
public final class ConfigTypeViewConfiguration
    extends EditorDefault<ViewConfiguration>
    implements ConfigType<Object, Object, ViewConfiguration> {

  /**
   * Built on first use from the SimpleViewConfiguration class with no contexts; the cast narrows
   * the returned editor to ViewConfiguration.
   */
  @SuppressWarnings("unchecked")
  private final Supplier<ConfigEditor<ViewConfiguration>> editorSupplier =
      Suppliers.memoize(() -> (ConfigEditor<ViewConfiguration>) ConfigEditors.buildEditorFromClass(
          SimpleViewConfiguration.class, null, null)
              .get());

  @Override
  public void setConfig(JsonElement config) {
    editorSupplier.get().setConfig(config);
  }

  @Override
  public JsonElement getConfig() {
    return editorSupplier.get().getConfig();
  }

  @Override
  public ViewConfiguration getValue() throws ConfigurationException {
    return editorSupplier.get().getValue();
  }

  @Override
  public void setValue(ViewConfiguration value) {
    editorSupplier.get().setValue(value);
  }

  @Override
  public GuiFactorySwing getGuiFactorySwing() {
    return editorSupplier.get().getGuiFactorySwing();
  }

  @Override
  public GuiFactoryFx getGuiFactoryFx() {
    return editorSupplier.get().getGuiFactoryFx();
  }

  /**
   * Contexts are ignored because the editor is built without any; calling this has no effect on
   * later editing.
   */
  @Override
  public void configure(JsonElement configuration,
                        Object runtimeContext,
                        Object editorContext,
                        ConfigEditor<?> editor)
      throws ConfigurationException {
    /* nothing to be done */ ;
  }

  /**
   * Unlike AbstractConfigType, returns the same memoized editor that setConfig and getValue use.
   */
  @Override
  public ConfigEditor<?> getConfigEditor(Object context, Object edtCtx) {
    return editorSupplier.get();
  }

  /**
   * Skips the editor: it configures a new SimpleViewConfiguration directly from the parsed JSON.
   * Failures come back as IllegalArgumentException rather than ConfigTypeException.
   */
  public static Optional<ViewConfiguration> initFrom(String viewConfiguration) {
    var parsed = Configurables.parseConfigurableSpecification(viewConfiguration);
    if (parsed.isEmpty()) {
      return Optional.empty();
    }
    try {
      var rv = new SimpleViewConfiguration();
      rv.configure(parsed.get(), null, null, null);
      return Optional.of(rv);
    } catch (ConfigurationException failure) {
      throw new IllegalArgumentException(failure);
    }
  }

}
