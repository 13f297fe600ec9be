/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ContentConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.GuiFactorySwing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Editor made of named options, kept in JSON as an object with one member per option. The value
 * type T is left to the subclasses; V is the type of the values the options describe.
 */
public abstract class AbstractEditorMap<T, V> extends EditorDefault<T> implements ContentConfigEditor<T> {

	private static final class Option {
		final ConfigEditor<?> editor;
		final boolean optional;
		final JsonElement defaultConfig;

		Option(ConfigEditor<?> editor, boolean optional) {
			this.editor = editor;
			this.optional = optional;
			this.defaultConfig = editor.getConfig();
		}
	}

	private final Map<String, Option> options = new LinkedHashMap<>();
	private final Set<String> setOptions = new HashSet<>();
	private final int columns;
	private JPanel component;

	protected AbstractEditorMap() {
		this(1);
	}

	/**
	 * @param columns the number of options shown side by side in the GUI
	 */
	protected AbstractEditorMap(int columns) {
		this.columns = Math.max(1, columns);
	}

	/**
	 * An optional option may be missing from the JSON; then its editor gives its default.
	 */
	public void addOption(String key, ConfigEditor<?> editor, boolean optional) {
		options.put(key, new Option(editor, optional));
	}

	protected ConfigEditor<?> getOptionEditor(String key) {
		Option option = options.get(key);
		return option == null ? null : option.editor;
	}

	protected Set<String> getOptionKeys() {
		return options.keySet();
	}

	protected void markOptionSet(String key) {
		setOptions.add(key);
	}

	@Override
	public boolean isOptionSet(String jsonKey) {
		return setOptions.contains(jsonKey);
	}

	/**
	 * Each option reads its own member; a missing or null member gives the option's default.
	 */
	@Override
	public void setConfig(JsonElement config) {
		setOptions.clear();
		JsonObject object = config != null && config.isJsonObject() ? config.getAsJsonObject() : new JsonObject();
		for (Map.Entry<String, Option> entry : options.entrySet()) {
			JsonElement member = object.get(entry.getKey());
			if (member != null && !member.isJsonNull()) {
				setOptions.add(entry.getKey());
			}
			entry.getValue().editor.setConfig(member);
		}
	}

	/**
	 * An optional option is written only if it was set or differs from its default.
	 */
	@Override
	public JsonElement getConfig() {
		JsonObject object = new JsonObject();
		for (Map.Entry<String, Option> entry : options.entrySet()) {
			Option option = entry.getValue();
			JsonElement optionConfig = option.editor.getConfig();
			if (!option.optional || setOptions.contains(entry.getKey()) || !Objects.equals(optionConfig, option.defaultConfig)) {
				object.add(entry.getKey(), optionConfig);
			}
		}
		return object;
	}

	@Override
	public GuiFactorySwing getGuiFactorySwing() {
		return () -> {
			if (component == null) {
				component = new JPanel(new GridBagLayout());
				int index = 0;
				for (Option option : options.values()) {
					GridBagConstraints cons = new GridBagConstraints();
					cons.gridx = (index % columns) * 2;
					cons.gridy = index / columns;
					cons.anchor = GridBagConstraints.NORTHWEST;
					cons.insets = new Insets(2, 2, 2, 4);
					JLabel label = new JLabel(option.editor.getLabel());
					label.setToolTipText(option.editor.getDescription());
					component.add(label, cons);
					cons = new GridBagConstraints();
					cons.gridx = (index % columns) * 2 + 1;
					cons.gridy = index / columns;
					cons.weightx = 1;
					cons.fill = GridBagConstraints.HORIZONTAL;
					cons.insets = new Insets(2, 2, 2, 2);
					JComponent optionComponent = option.editor.getGuiFactorySwing().getComponent();
					component.add(optionComponent, cons);
					index++;
				}
			}
			return component;
		};
	}
}
