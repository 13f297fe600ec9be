/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigEditors;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import java.awt.BorderLayout;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.reflections8.Reflections;
import org.reflections8.scanners.SubTypesScanner;
import org.reflections8.util.ConfigurationBuilder;

/**
 * Editor of an instance of some class implementing iface, chosen by name. JSON:
 * {"className": "&lt;FQCN&gt;", "classConfig": {...}}.
 */
public final class EditorSubclass<C, D, T> extends EditorDefault<T> {

	private static final String KEY_CLASS_NAME = "className";
	private static final String KEY_CLASS_CONFIG = "classConfig";

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsSubclass {

		Class<?> iface();

		boolean shortenClassNames() default false;
	}

	private final C context;
	private final D edtCtx;
	private Class<?> iface;
	private List<Class<? extends Annotation>> allowList = Collections.emptyList();
	private List<Class<? extends Annotation>> denyList = Collections.emptyList();
	/**
	 * Restricted: an instance that does not implement iface is refused.
	 */
	private boolean restrictedClasses = true;
	private String jsonName;
	private JsonElement classConfig = JsonNull.INSTANCE;

	private JPanel component;
	private JComboBox<String> classBox;
	private JPanel classPanel;
	private ConfigEditor<?> classEditor;
	private String classEditorName;
	private boolean filling;

	public EditorSubclass(C context, D edtCtx, Class<? extends T> iface, String label, String description) {
		this.context = context;
		this.edtCtx = edtCtx;
		this.iface = iface;
		setLabel(label);
		setDescription(description);
	}

	@Override
	public void initFor(Field field) {
		EdOptsSubclass opts = field.getAnnotation(EdOptsSubclass.class);
		if (opts != null) {
			iface = opts.iface();
		}
	}

	/**
	 * Only classes carrying one of these annotations are offered (if the list is not empty).
	 */
	public void setAllowList(List<Class<? extends Annotation>> allowList) {
		this.allowList = allowList;
	}

	/**
	 * Classes carrying one of these annotations are not offered.
	 */
	public void setDenyList(List<Class<? extends Annotation>> denyList) {
		this.denyList = denyList;
	}

	public void setRestrictedClasses(boolean restrictedClasses) {
		this.restrictedClasses = restrictedClasses;
	}

	public String getJsonName() {
		readComponent();
		return jsonName;
	}

	public void setJsonName(String jsonName) {
		this.jsonName = jsonName;
		fillComponent();
	}

	public JsonElement getClassConfig() {
		readComponent();
		return classConfig;
	}

	public void setClassConfig(JsonElement classConfig) {
		this.classConfig = classConfig == null ? JsonNull.INSTANCE : classConfig;
		fillComponent();
	}

	/**
	 * True for an object with a string "className" and, besides, at most "classConfig".
	 */
	public boolean testConfig(JsonElement config) {
		if (config == null || !config.isJsonObject()) {
			return false;
		}
		JsonObject object = config.getAsJsonObject();
		JsonElement className = object.get(KEY_CLASS_NAME);
		if (className == null || !className.isJsonPrimitive() || !className.getAsJsonPrimitive().isString()) {
			return false;
		}
		for (String key : object.keySet()) {
			if (!KEY_CLASS_NAME.equals(key) && !KEY_CLASS_CONFIG.equals(key)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An object without a string "className" chooses no class; other members than className and
	 * classConfig are ignored.
	 */
	@Override
	public void setConfig(JsonElement config) {
		JsonElement className = config != null && config.isJsonObject() ? config.getAsJsonObject().get(KEY_CLASS_NAME) : null;
		if (className != null && className.isJsonPrimitive() && className.getAsJsonPrimitive().isString()) {
			jsonName = className.getAsString();
			JsonElement member = config.getAsJsonObject().get(KEY_CLASS_CONFIG);
			classConfig = member == null ? JsonNull.INSTANCE : member;
		} else {
			jsonName = null;
			classConfig = JsonNull.INSTANCE;
		}
		fillComponent();
	}

	/**
	 * An empty object when no class is chosen; an empty or null class config is left out.
	 */
	@Override
	public JsonElement getConfig() {
		readComponent();
		JsonObject object = new JsonObject();
		if (jsonName != null && !jsonName.isEmpty()) {
			object.addProperty(KEY_CLASS_NAME, jsonName);
			boolean emptyObject = classConfig.isJsonObject() && classConfig.getAsJsonObject().size() == 0;
			if (!classConfig.isJsonNull() && !emptyObject) {
				object.add(KEY_CLASS_CONFIG, classConfig);
			}
		}
		return object;
	}

	/**
	 * A new instance of the chosen class, configured with the class config; null if no class is
	 * chosen. A class with a ConfigurableConstructor is built here; otherwise the edit context or
	 * the runtime context creates it if either is a ConfigurableFactory, else the class loader.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T getValue() throws ConfigurationException {
		readComponent();
		if (jsonName == null || jsonName.isEmpty()) {
			return null;
		}
		ConfigurableFactory factory = edtCtx instanceof ConfigurableFactory ? (ConfigurableFactory) edtCtx
				: context instanceof ConfigurableFactory ? (ConfigurableFactory) context : null;
		Class<?> clazz = loadClass(jsonName);
		Object instance;
		if (clazz != null && (factory == null || ConfigEditors.ClassEditor.configurableConstructorOf(clazz) != null)) {
			instance = ConfigEditors.ClassEditor.instantiate(clazz, classConfig, context, edtCtx);
		} else if (factory != null) {
			instance = factory.instantiate(jsonName, classConfig, context, edtCtx);
			// the factory configures Configurables only; annotated fields of other classes are set here
			if (instance != null && !(instance instanceof Configurable)) {
				ConfigEditor<?> fieldsEditor = ConfigEditors.buildEditorFromClass(instance.getClass(), context, edtCtx).orElse(null);
				if (fieldsEditor != null) {
					fieldsEditor.setConfig(classConfig);
					((ConfigEditors.ClassEditor<?>) fieldsEditor).applyTo(instance);
				}
			}
		} else {
			throw new ConfigurationException("Class not found: " + jsonName);
		}
		if (restrictedClasses && iface != null && instance != null && !iface.isInstance(instance)) {
			throw new ConfigurationException("Class " + jsonName + " does not implement " + iface.getName());
		}
		return (T) instance;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void setValue(T value) {
		jsonName = value == null ? null : value.getClass().getName();
		classConfig = JsonNull.INSTANCE;
		if (value instanceof Configurable) {
			try {
				classConfig = ((Configurable) value).getConfigEditor(context, edtCtx).getConfig();
			} catch (RuntimeException exc) {
				// the value cannot describe itself with these contexts: no class config
			}
		} else if (value != null) {
			ConfigEditor fieldsEditor = ConfigEditors.buildEditorFromClass(value.getClass(), context, edtCtx).orElse(null);
			if (fieldsEditor != null) {
				fieldsEditor.setValue(value);
				classConfig = fieldsEditor.getConfig();
			}
		}
		fillComponent();
	}

	private Class<?> loadClass(String className) {
		try {
			return Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException | LinkageError | RuntimeException exc) {
			try {
				return Class.forName(className.trim());
			} catch (ClassNotFoundException | LinkageError | RuntimeException exc2) {
				return null;
			}
		}
	}

	private void fillComponent() {
		if (component == null) {
			return;
		}
		filling = true;
		classBox.setSelectedItem(jsonName);
		filling = false;
		showClassEditor();
	}

	private void readComponent() {
		if (component == null) {
			return;
		}
		Object selected = classBox.getSelectedItem();
		String name = selected == null || selected.toString().trim().isEmpty() ? null : selected.toString().trim();
		if (classEditor != null && Objects.equals(name, classEditorName)) {
			classConfig = classEditor.getConfig();
		} else if (!Objects.equals(name, jsonName)) {
			classConfig = JsonNull.INSTANCE;
		}
		jsonName = name;
	}

	/**
	 * Shows the editor of the chosen class, loaded with the class config.
	 */
	private void showClassEditor() {
		classPanel.removeAll();
		classEditor = null;
		classEditorName = jsonName;
		if (jsonName != null && !jsonName.isEmpty()) {
			Class<?> clazz = loadClass(jsonName);
			classEditor = clazz == null ? new EditorJsonText() : EditorClass.editorForClass(clazz, context, edtCtx);
			classEditor.setConfig(classConfig);
			classPanel.add(classEditor.getGuiFactorySwing().getComponent(), BorderLayout.CENTER);
		}
		classPanel.revalidate();
		classPanel.repaint();
	}

	/**
	 * Public, concrete classes implementing iface in the same class path entry, filtered by the
	 * allow and deny lists.
	 */
	private Set<String> findClassNames() {
		Set<String> names = new TreeSet<>();
		if (iface == null || iface == Object.class) {
			return names;
		}
		try {
			Reflections reflections = new Reflections(new ConfigurationBuilder()
					.setUrls(iface.getProtectionDomain().getCodeSource().getLocation())
					.setScanners(new SubTypesScanner()));
			for (Class<?> type : reflections.getSubTypesOf(iface)) {
				if (type.isInterface() || Modifier.isAbstract(type.getModifiers()) || !Modifier.isPublic(type.getModifiers())) {
					continue;
				}
				boolean allowed = allowList.isEmpty() || allowList.stream().anyMatch(type::isAnnotationPresent);
				boolean denied = denyList.stream().anyMatch(type::isAnnotationPresent);
				if (allowed && !denied) {
					names.add(type.getName());
				}
			}
		} catch (RuntimeException | LinkageError exc) {
			// no list to offer: the name can still be typed in
		}
		return names;
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (component == null) {
				classBox = new JComboBox<>();
				classBox.setEditable(true);
				classBox.addItem("");
				for (String name : findClassNames()) {
					classBox.addItem(name);
				}
				classBox.setToolTipText(getDescription());
				classPanel = new JPanel(new BorderLayout());
				component = new JPanel(new BorderLayout());
				component.add(classBox, BorderLayout.NORTH);
				component.add(classPanel, BorderLayout.CENTER);
				classBox.addActionListener(event -> {
					if (!filling) {
						readComponent();
						if (!Objects.equals(jsonName, classEditorName)) {
							showClassEditor();
						}
					}
				});
				fillComponent();
			}
			return component;
		};
	}
}
