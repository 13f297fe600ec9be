/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import javax.swing.JTextField;

/**
 * Common part of the number editors: a value kept between min and max, shown in a text field.
 */
abstract class EditorNumber<N extends Number & Comparable<N>> extends EditorDefault<N> {

	N min;
	N max;
	N dflt;
	private N value;
	private JTextField textField;

	EditorNumber(N min, N max, N dflt, String label, String description) {
		this.min = min;
		this.max = max;
		this.dflt = dflt;
		this.value = dflt;
		setLabel(label);
		setDescription(description);
	}

	abstract N parse(String text);

	final void resetToDefault() {
		value = dflt;
	}

	private N limit(N number) {
		if (number == null) {
			return null;
		}
		if (number.compareTo(min) < 0) {
			return min;
		}
		return number.compareTo(max) > 0 ? max : number;
	}

	@Override
	public void setConfig(JsonElement config) {
		N number = dflt;
		if (config != null && config.isJsonPrimitive()) {
			try {
				number = limit(parse(config.getAsString().trim()));
			} catch (NumberFormatException exc) {
				number = dflt;
			}
		}
		value = number;
		fillComponent();
	}

	@Override
	public JsonElement getConfig() {
		readComponent();
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
	}

	@Override
	public N getValue() {
		readComponent();
		return value;
	}

	@Override
	public void setValue(N value) {
		this.value = value;
		fillComponent();
	}

	private void fillComponent() {
		if (textField != null) {
			textField.setText(value == null ? "" : value.toString());
		}
	}

	/**
	 * Empty text gives the default; text that is no number leaves the value as it was.
	 */
	private void readComponent() {
		if (textField == null) {
			return;
		}
		String text = textField.getText().trim();
		if (text.isEmpty()) {
			value = dflt;
			return;
		}
		try {
			value = limit(parse(text));
		} catch (NumberFormatException exc) {
			fillComponent();
		}
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (textField == null) {
				textField = new JTextField(12);
				textField.setToolTipText(getDescription());
				fillComponent();
			}
			return textField;
		};
	}
}
