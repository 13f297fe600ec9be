/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.AbstractEditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorClass;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Builds editors for classes with {@link ConfigurableField} fields and creates instances of them.
 */
public final class ConfigEditors {

	private ConfigEditors() {
	}

	/**
	 * The editor of the annotated fields of the class (its value is a new, configured instance),
	 * or empty if the class has none and is no AnnotatedConfigurable.
	 */
	public static <R, E> Optional<ConfigEditor<?>> buildEditorFromClass(Class<?> clazz, R runtimeContext, E editorContext) {
		if (!AnnotatedConfigurable.class.isAssignableFrom(clazz) && !hasConfigurableFields(clazz)) {
			return Optional.empty();
		}
		return Optional.of(new ClassEditor<>(clazz, runtimeContext, editorContext));
	}

	private static boolean hasConfigurableFields(Class<?> clazz) {
		for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.isAnnotationPresent(ConfigurableField.class)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The editor for one annotated field; an EditorList gets item editors of the type named in
	 * EdOptsList, each reading its options from the same field.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static ConfigEditor<?> buildFieldEditor(Class<? extends ConfigEditor> editorType, Field field, Object runtimeContext, Object editorContext) {
		if (editorType == EditorList.class) {
			EditorList.EdOptsList opts = field.getAnnotation(EditorList.EdOptsList.class);
			if (opts == null) {
				throw new IllegalArgumentException("Field must have an EdOptsList annotation to use EditorList: " + field);
			}
			Class<?> itemType = typeArgumentOf(field);
			return new EditorList(() -> buildItemEditor(opts.editor(), field, itemType, runtimeContext, editorContext));
		}
		return buildItemEditor(editorType, field, field.getType(), runtimeContext, editorContext);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static ConfigEditor<?> buildItemEditor(Class<? extends ConfigEditor> editorType, Field field, Class<?> valueType,
			Object runtimeContext, Object editorContext) {
		ConfigEditor<?> editor;
		if (editorType == EditorSubclass.class) {
			editor = new EditorSubclass(runtimeContext, editorContext, valueType, "", "");
		} else if (editorType == EditorClass.class) {
			editor = new EditorClass(runtimeContext, editorContext, valueType);
		} else {
			try {
				Constructor<? extends ConfigEditor> constructor = editorType.getDeclaredConstructor();
				constructor.setAccessible(true);
				editor = constructor.newInstance();
			} catch (ReflectiveOperationException exc) {
				throw new IllegalArgumentException("Editor " + editorType.getName() + " needs a constructor without arguments", exc);
			}
		}
		editor.initFor(field);
		return editor;
	}

	private static Class<?> typeArgumentOf(Field field) {
		Type type = field.getGenericType();
		if (type instanceof ParameterizedType) {
			Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (argument instanceof Class) {
				return (Class<?>) argument;
			}
			if (argument instanceof ParameterizedType) {
				return (Class<?>) ((ParameterizedType) argument).getRawType();
			}
		}
		return Object.class;
	}

	/**
	 * Map editor over the {@link ConfigurableField} fields of a class (superclass fields first),
	 * keyed by their JSON names.
	 */
	public static final class ClassEditor<T> extends AbstractEditorMap<T, Object> {

		private final Class<T> clazz;
		private final Object runtimeContext;
		private final Object editorContext;
		private final Map<String, Field> fields = new LinkedHashMap<>();
		/**
		 * JSON keys whose values went to the constructor; applyTo leaves their fields alone.
		 */
		private final Set<String> injected = new HashSet<>();

		@SuppressWarnings("unchecked")
		ClassEditor(Class<?> clazz, Object runtimeContext, Object editorContext) {
			this.clazz = (Class<T>) clazz;
			this.runtimeContext = runtimeContext;
			this.editorContext = editorContext;
			List<Class<?>> hierarchy = new ArrayList<>();
			for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
				hierarchy.add(0, type);
			}
			for (Class<?> type : hierarchy) {
				for (Field field : type.getDeclaredFields()) {
					ConfigurableField annotation = field.getAnnotation(ConfigurableField.class);
					if (annotation == null || Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					String key = annotation.jsonField().isEmpty() ? field.getName() : annotation.jsonField();
					ConfigEditor<?> editor = buildFieldEditor(annotation.editor(), field, runtimeContext, editorContext);
					editor.setLabel(annotation.label().isEmpty() ? field.getName() : annotation.label());
					editor.setDescription(annotation.description());
					addOption(key, editor, annotation.optional());
					fields.put(key, field);
				}
			}
			setLabel(clazz.getSimpleName());
		}

		/**
		 * A new instance of the class, configured with the current configuration.
		 */
		@Override
		public T getValue() throws ConfigurationException {
			return instantiate(clazz, getConfig(), runtimeContext, editorContext);
		}

		/**
		 * Takes the field values of the given instance into the editors.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void setValue(T value) {
			if (value == null) {
				setConfig(null);
				return;
			}
			for (Map.Entry<String, Field> entry : fields.entrySet()) {
				Field field = entry.getValue();
				try {
					field.setAccessible(true);
					Object fieldValue = field.get(value);
					((ConfigEditor<Object>) getOptionEditor(entry.getKey())).setValue(fieldValue);
					if (fieldValue != null) {
						markOptionSet(entry.getKey());
					}
				} catch (IllegalAccessException exc) {
					throw new IllegalStateException("Can't read field " + field, exc);
				} catch (UnsupportedOperationException exc) {
					// an editor that cannot take a value back keeps its configuration
				}
			}
		}

		/**
		 * Writes the editor values into the fields of the target, private and final ones
		 * included. A null value leaves a primitive field as it is.
		 */
		public void applyTo(Object target) throws ConfigurationException {
			for (Map.Entry<String, Field> entry : fields.entrySet()) {
				if (injected.contains(entry.getKey())) {
					continue;
				}
				Field field = entry.getValue();
				Object value = getOptionEditor(entry.getKey()).getValue();
				if (value == null && field.getType().isPrimitive()) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(target, value);
				} catch (IllegalAccessException | IllegalArgumentException exc) {
					throw new ConfigurationException("Can't set field " + field + " to " + value, exc);
				}
			}
		}

		/**
		 * Creates an instance through its {@link ConfigurableConstructor} (or the constructor
		 * without arguments) and configures it; a class that is no Configurable but has
		 * {@link ConfigurableField} fields gets them set. A constructor parameter gets the runtime
		 * context or the value of the field named by its jsonField; that field is then not set
		 * again.
		 */
		@SuppressWarnings({"unchecked", "rawtypes"})
		public static <T> T instantiate(Class<T> clazz, JsonElement config, Object runtimeContext, Object editorContext)
				throws ConfigurationException {
			Constructor<?> constructor = configurableConstructorOf(clazz);
			ClassEditor<T> editor = null;
			if (AnnotatedConfigurable.class.isAssignableFrom(clazz) || hasConfigurableFields(clazz)) {
				editor = new ClassEditor<>(clazz, runtimeContext, editorContext);
				editor.setConfig(config);
			}
			try {
				if (constructor == null) {
					constructor = clazz.getDeclaredConstructor();
				}
				Parameter[] parameters = constructor.getParameters();
				Object[] arguments = new Object[parameters.length];
				for (int index = 0; index < parameters.length; index++) {
					ConfigurableParameter annotation = parameters[index].getAnnotation(ConfigurableParameter.class);
					if (annotation == null) {
						continue;
					}
					if (annotation.type() == ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) {
						arguments[index] = runtimeContext;
					} else {
						ConfigEditor<?> fieldEditor = editor == null ? null : editor.getOptionEditor(annotation.jsonField());
						if (fieldEditor == null) {
							throw new ConfigurationException("No configurable field " + annotation.jsonField() + " in " + clazz.getName());
						}
						arguments[index] = fieldEditor.getValue();
						editor.injected.add(annotation.jsonField());
					}
				}
				constructor.setAccessible(true);
				T instance = clazz.cast(constructor.newInstance(arguments));
				if (instance instanceof AnnotatedConfigurable) {
					((Configurable) instance).configure(config, runtimeContext, editorContext, editor);
				} else if (instance instanceof Configurable) {
					((Configurable) instance).configure(config, runtimeContext, editorContext, null);
				} else if (editor != null) {
					editor.applyTo(instance);
				}
				return instance;
			} catch (InvocationTargetException exc) {
				throw new ConfigurationException("Can't create " + clazz.getName(), exc.getCause());
			} catch (ReflectiveOperationException | IllegalArgumentException exc) {
				throw new ConfigurationException("Can't create " + clazz.getName(), exc);
			}
		}

		/**
		 * The constructor marked with {@link ConfigurableConstructor}, or null.
		 */
		public static Constructor<?> configurableConstructorOf(Class<?> clazz) {
			for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
				if (constructor.isAnnotationPresent(ConfigurableConstructor.class)) {
					return constructor;
				}
			}
			return null;
		}
	}
}
