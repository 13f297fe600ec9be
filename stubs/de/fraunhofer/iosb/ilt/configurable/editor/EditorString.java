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

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Editor of a String: a text field for one line, a text area for more.
 */
public final class EditorString extends EditorDefault<String> {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsString {

		String dflt() default "";

		boolean dfltIsNull() default false;

		int lines() default 1;
	}

	private String dflt;
	private int lines;
	private String value;
	private JTextComponent textComponent;
	private JComponent component;

	public EditorString() {
		this("", 1, "", "");
	}

	public EditorString(String dflt, int lines, String label, String description) {
		this.dflt = dflt;
		this.value = dflt;
		this.lines = lines;
		setLabel(label);
		setDescription(description);
	}

	@Override
	public void initFor(Field field) {
		EdOptsString opts = field.getAnnotation(EdOptsString.class);
		if (opts != null) {
			dflt = opts.dfltIsNull() ? null : opts.dflt();
			value = dflt;
			lines = opts.lines();
		}
	}

	@Override
	public void setConfig(JsonElement config) {
		value = config != null && config.isJsonPrimitive() ? config.getAsString() : dflt;
		fillComponent();
	}

	@Override
	public JsonElement getConfig() {
		readComponent();
		return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value);
	}

	@Override
	public String getValue() {
		readComponent();
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
		fillComponent();
	}

	private void fillComponent() {
		if (textComponent != null) {
			textComponent.setText(value == null ? "" : value);
		}
	}

	private void readComponent() {
		if (textComponent != null) {
			String text = textComponent.getText();
			// An empty field keeps a null value null.
			value = text.isEmpty() && value == null ? null : text;
		}
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (component == null) {
				if (lines > 1) {
					JTextArea area = new JTextArea(lines, 30);
					textComponent = area;
					component = new JScrollPane(area);
				} else {
					textComponent = new JTextField(30);
					component = textComponent;
				}
				textComponent.setToolTipText(getDescription());
				fillComponent();
			}
			return component;
		};
	}
}
