/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

import java.lang.reflect.Field;

/**
 * Editor of a value of type T that reads it from and writes it to JSON, with a Swing GUI.
 */
public interface ConfigEditor<T> {

	void setConfig(JsonElement config);

	JsonElement getConfig();

	T getValue() throws ConfigurationException;

	void setValue(T value);

	GuiFactorySwing getGuiFactorySwing();

	GuiFactoryFx getGuiFactoryFx();

	String getLabel();

	void setLabel(String label);

	String getDescription();

	void setDescription(String description);

	/**
	 * Reads the editor options from the annotations of the field the editor is made for.
	 */
	default void initFor(Field field) {
	}
}
