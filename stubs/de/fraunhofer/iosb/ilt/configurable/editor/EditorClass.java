/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigEditors;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Editor of an instance of one fixed class; the JSON is the configuration of that class and
 * getValue creates and configures a new instance.
 */
public final class EditorClass<C, D, T> extends EditorDefault<T> {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsClass {

		Class<?> clazz();
	}

	private final C context;
	private final D edtCtx;
	private Class<T> clazz;
	private JsonElement config = JsonNull.INSTANCE;
	/**
	 * The editor of the class's configuration, made when the GUI is first asked for.
	 */
	private ConfigEditor<?> classEditor;

	public EditorClass(C context, D edtCtx, Class<T> clazz) {
		this.context = context;
		this.edtCtx = edtCtx;
		this.clazz = clazz;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initFor(Field field) {
		EdOptsClass opts = field.getAnnotation(EdOptsClass.class);
		if (opts != null) {
			clazz = (Class<T>) opts.clazz();
		}
	}

	@Override
	public void setConfig(JsonElement config) {
		this.config = config == null ? JsonNull.INSTANCE : config;
		if (classEditor != null) {
			classEditor.setConfig(this.config);
		}
	}

	@Override
	public JsonElement getConfig() {
		if (classEditor != null) {
			config = classEditor.getConfig();
		}
		return config;
	}

	@Override
	public T getValue() throws ConfigurationException {
		return ConfigEditors.ClassEditor.instantiate(clazz, getConfig(), context, edtCtx);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void setValue(T value) {
		if (value instanceof Configurable) {
			setConfig(((Configurable) value).getConfigEditor(context, edtCtx).getConfig());
		} else {
			setConfig(null);
		}
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		if (classEditor == null) {
			classEditor = editorForClass(clazz, context, edtCtx);
			classEditor.setConfig(config);
		}
		return classEditor.getGuiFactorySwing();
	}

	/**
	 * The field editor for annotated classes, the editor a new instance offers for other
	 * Configurables, else a JSON text editor.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static ConfigEditor<?> editorForClass(Class<?> clazz, Object context, Object edtCtx) {
		ConfigEditor<?> editor = ConfigEditors.buildEditorFromClass(clazz, context, edtCtx).orElse(null);
		if (editor == null && Configurable.class.isAssignableFrom(clazz)) {
			try {
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				editor = ((Configurable) constructor.newInstance()).getConfigEditor(context, edtCtx);
			} catch (ReflectiveOperationException | RuntimeException exc) {
				editor = null;
			}
		}
		return editor == null ? new EditorJsonText() : editor;
	}
}
