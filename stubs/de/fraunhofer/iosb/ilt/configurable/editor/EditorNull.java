/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Editor of nothing: no configuration, no value, an empty component.
 */
public final class EditorNull extends EditorDefault<Void> {

	private JComponent component;

	public EditorNull() {
	}

	@Override
	public void setConfig(JsonElement config) {
	}

	@Override
	public JsonElement getConfig() {
		return JsonNull.INSTANCE;
	}

	@Override
	public Void getValue() {
		return null;
	}

	@Override
	public void setValue(Void value) {
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (component == null) {
				component = new JPanel();
			}
			return component;
		};
	}
}
