/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import javax.swing.JComboBox;

/**
 * Editor of an enum value, kept in JSON as the constant's name and shown as a combo box.
 */
public final class EditorEnum<T extends Enum<T>> extends EditorDefault<T> {

	/**
	 * sourceType is the enum; dflt the name of the default constant, empty for none.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsEnum {

		@SuppressWarnings("rawtypes")
		Class<? extends Enum> sourceType();

		String dflt() default "";
	}

	private Class<T> sourceType;
	private T dflt;
	private T value;
	private JComboBox<T> comboBox;

	public EditorEnum() {
	}

	public EditorEnum(Class<T> sourceType, T dflt, String label, String description) {
		this.sourceType = sourceType;
		this.dflt = dflt;
		this.value = dflt;
		setLabel(label);
		setDescription(description);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initFor(Field field) {
		EdOptsEnum opts = field.getAnnotation(EdOptsEnum.class);
		if (opts != null) {
			sourceType = (Class<T>) opts.sourceType();
			dflt = opts.dflt().isEmpty() ? null : Enum.valueOf(sourceType, opts.dflt());
		} else if (field.getType().isEnum()) {
			sourceType = (Class<T>) field.getType();
			dflt = null;
		}
		value = dflt;
	}

	/**
	 * A name that is no constant of the enum gives the default.
	 */
	@Override
	public void setConfig(JsonElement config) {
		value = dflt;
		if (config != null && config.isJsonPrimitive()) {
			String name = config.getAsString();
			for (T constant : sourceType.getEnumConstants()) {
				if (constant.name().equals(name)) {
					value = constant;
				}
			}
		}
		fillComponent();
	}

	@Override
	public JsonElement getConfig() {
		readComponent();
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.name());
	}

	@Override
	public T getValue() {
		readComponent();
		return value;
	}

	@Override
	public void setValue(T value) {
		this.value = value;
		fillComponent();
	}

	private void fillComponent() {
		if (comboBox != null) {
			comboBox.setSelectedItem(value);
		}
	}

	private void readComponent() {
		if (comboBox != null) {
			value = sourceType.cast(comboBox.getSelectedItem());
		}
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (comboBox == null) {
				comboBox = new JComboBox<>();
				// The empty entry stands for null and is offered only when that is the default.
				if (dflt == null) {
					comboBox.addItem(null);
				}
				for (T constant : sourceType.getEnumConstants()) {
					comboBox.addItem(constant);
				}
				comboBox.setToolTipText(getDescription());
				fillComponent();
			}
			return comboBox;
		};
	}
}
