/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits a configuration as JSON text, for classes that offer no editor of their own.
 */
final class EditorJsonText extends EditorDefault<JsonElement> {

	private JsonElement value = JsonNull.INSTANCE;
	private JTextArea textArea;
	private JComponent component;

	@Override
	public void setConfig(JsonElement config) {
		value = config == null ? JsonNull.INSTANCE : config;
		fillComponent();
	}

	@Override
	public JsonElement getConfig() {
		readComponent();
		return value;
	}

	@Override
	public JsonElement getValue() {
		return getConfig();
	}

	@Override
	public void setValue(JsonElement value) {
		setConfig(value);
	}

	private void fillComponent() {
		if (textArea != null) {
			textArea.setText(value.isJsonNull() ? "" : new GsonBuilder().setPrettyPrinting().create().toJson(value));
		}
	}

	/**
	 * Text that is no JSON is kept as a JSON string.
	 */
	private void readComponent() {
		if (textArea == null) {
			return;
		}
		String text = textArea.getText().trim();
		if (text.isEmpty()) {
			value = JsonNull.INSTANCE;
			return;
		}
		try {
			value = JsonParser.parseString(text);
		} catch (JsonParseException exc) {
			value = new com.google.gson.JsonPrimitive(text);
		}
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (component == null) {
				textArea = new JTextArea(6, 30);
				component = new JScrollPane(textArea);
				fillComponent();
			}
			return component;
		};
	}
}
