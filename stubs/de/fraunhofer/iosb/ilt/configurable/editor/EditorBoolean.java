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

import javax.swing.JCheckBox;

/**
 * Editor of a Boolean, shown as a check box.
 */
public final class EditorBoolean extends EditorDefault<Boolean> {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsBool {

		boolean dflt() default false;

		boolean dfltIsNull() default false;
	}

	private Boolean dflt;
	private Boolean value;
	private JCheckBox checkBox;

	public EditorBoolean() {
		this(false, "", "");
	}

	public EditorBoolean(boolean dflt, String label, String description) {
		this.dflt = dflt;
		this.value = dflt;
		setLabel(label);
		setDescription(description);
	}

	@Override
	public void initFor(Field field) {
		EdOptsBool opts = field.getAnnotation(EdOptsBool.class);
		if (opts != null) {
			dflt = opts.dfltIsNull() ? null : opts.dflt();
			value = dflt;
		}
	}

	@Override
	public void setConfig(JsonElement config) {
		value = config != null && config.isJsonPrimitive() ? config.getAsBoolean() : dflt;
		fillComponent();
	}

	@Override
	public JsonElement getConfig() {
		readComponent();
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
	}

	@Override
	public Boolean getValue() {
		readComponent();
		return value;
	}

	@Override
	public void setValue(Boolean value) {
		this.value = value;
		fillComponent();
	}

	private void fillComponent() {
		if (checkBox != null) {
			checkBox.setSelected(Boolean.TRUE.equals(value));
		}
	}

	private void readComponent() {
		// An unticked box keeps a null value null.
		if (checkBox != null && (value != null || checkBox.isSelected())) {
			value = checkBox.isSelected();
		}
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (checkBox == null) {
				checkBox = new JCheckBox();
				checkBox.setToolTipText(getDescription());
				fillComponent();
			}
			return checkBox;
		};
	}
}
