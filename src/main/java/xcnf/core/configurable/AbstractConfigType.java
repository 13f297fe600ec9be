/*
 * Turns a serialized class name plus settings into a live instance of T. Every editing call goes
 * to one class-choosing EditorSubclass that is built lazily, while configure only records the
 * runtime and editor contexts and feeds a separate own editor. Subclasses fix T through the
 * constructor and may narrow the selectable classes by overriding the allow and deny lists. Both
 * initFrom helpers parse a specification and return an empty Optional when nothing was specified.
 */
package xcnf.core.configurable;

import com.google.common.base.Suppliers;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.GuiFactoryFx;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDefault;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorNull;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

public abstract class AbstractConfigType<R, E, T> extends EditorDefault<T>
    implements ConfigType<R, E, T> {
  /**
   * Base class handed to the subclass editor when it is first built.
   */
  Class<? extends T> type;
  R runtimeContext;
  E editorContext;

  /**
   * Built once, on the first get(): it captures runtimeContext and editorContext as they are at
   * that moment, so configure must run before any editor-backed call for the editor to see those
   * contexts.
   */
  private final Supplier<EditorSubclass<R, E, T>> editorSupplier = Suppliers.memoize(() -> {
    EditorSubclass<R, E, T> editor = new EditorSubclass<>(runtimeContext, editorContext,
        type, "Class",
        "The class that defines this editor.");
    // Allow and deny lists are read only here, so overrides that change their result after the
    // first get() have no effect.
    editor.setAllowList(getAllowList());
    editor.setDenyList(getDenyList());
    editor.setRestrictedClasses(false);
    return editor;
  });

  /**
   * Returned by getConfigEditor and fed by configure; stays an EditorNull until setOwnEditor
   * replaces it.
   */
  private ConfigEditor<?> ownEditor = new EditorNull();

  protected AbstractConfigType(Class<? extends T> type) {
    this.type = type;
  }

  /* default editor is overridden by EditorSubclass */

  @Override
  public void setConfig(JsonElement config) {
    editorSupplier.get().setConfig(config);
  }

  @Override
  public JsonElement getConfig() {
    return editorSupplier.get().getConfig();
  }

  @Override
  public GuiFactorySwing getGuiFactorySwing() {
    return editorSupplier.get().getGuiFactorySwing();
  }

  @Override
  public GuiFactoryFx getGuiFactoryFx() {
    return editorSupplier.get().getGuiFactoryFx();
  }

  public void setOwnEditor(ConfigEditor<?> ownEditor) {
    this.ownEditor = ownEditor;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void configure(JsonElement config, R runtimeContext, E editContext, ConfigEditor<?> configEditor)
      throws ConfigurationException {
    // Only the own editor receives this configuration; the subclass editor is untouched. This is
    // why the shown callers pass JsonNull here and load the real settings with setConfig
    // afterwards.
    ownEditor.setConfig(config);
    this.runtimeContext = runtimeContext;
    editorContext = editContext;
  }

  @Override
  public ConfigEditor<?> getConfigEditor(R runtimeContext, E editContext) {
    return ownEditor;
  }

  /* default behaviour if not overridden by a subclass */

  public List<Class<? extends Annotation>> getAllowList() {
    return Collections.emptyList();
  }

  public List<Class<? extends Annotation>> getDenyList() {
    return Collections.emptyList();
  }

  /**
   * Gives the JSON name held by the subclass editor, which initFrom(type, params) sets when the
   * parsed configuration fails testConfig.
   */
  public String getClassName() {
    return editorSupplier.get().getJsonName();
  }

  @Override
  public void setValue(T value) {
    editorSupplier.get().setValue(value);
  }

  @Override
  public T getValue() throws ConfigurationException {
    return editorSupplier.get().getValue();
  }

  /**
   * The parameter type shadows the field and acts as a fallback class name. Examples: a config the
   * editor accepts is built directly; a rejected config with type null gives empty; a rejected
   * config with type "a.B" is used as that class's settings under the name "a.B".
   */
  protected final Optional<T> initFrom(String type, String params)
      throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(params);
    if (parsed.isEmpty()) {
      return Optional.empty();
    }
    try {
      var config = parsed.get();
      if (editorSupplier.get().testConfig(config)) {
        setConfig(config);
        return Optional.of(getValue());
      }
      if (type == null) {
        return Optional.empty();
      }
      editorSupplier.get().setClassConfig(config);
      editorSupplier.get().setJsonName(type);
      return Optional.of(getValue());
    } catch (ConfigurationException exc) {
      // The checked ConfigurationException is rewrapped as the unchecked ConfigTypeException, with
      // the parsed JSON in the message.
      throw new ConfigTypeException("can't instantiate class from configuration: " + parsed.get(), exc);
    }
  }

  /**
   * For types whose editor context is a ConfigurableFactory: it derives that factory from the view
   * context and calls configure before setConfig, so the lazily built editor picks up both
   * contexts.
   */
  public static <R extends ViewContext, T>
  Optional<T> initFrom(AbstractConfigType<R, ConfigurableFactory, T> factory, R viewContext, String params)
      throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(params);
    if (parsed.isEmpty()) {
      return Optional.empty();
    }
    try {
      var configurableFactory = ViewContexts.newConfigurableFactoryFrom(viewContext);
      factory.configure(JsonNull.INSTANCE, viewContext, configurableFactory, null);
      factory.setConfig(parsed.get());
      return Optional.of(factory.getValue());
    } catch (ConfigurationException exc) {
      throw new ConfigTypeException("can't instantiate class from configuration: " + parsed.get(), exc);
    }
  }

}
