/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map editor whose value is the map from option key to option value.
 */
public class EditorMap<V> extends AbstractEditorMap<Map<String, Object>, V> {

	public EditorMap() {
		super();
	}

	@Override
	public Map<String, Object> getValue() throws ConfigurationException {
		Map<String, Object> values = new LinkedHashMap<>();
		for (String key : getOptionKeys()) {
			values.put(key, getOptionEditor(key).getValue());
		}
		return values;
	}

	/**
	 * Keys without an option are ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Map<String, Object> values) {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			ConfigEditor<Object> editor = (ConfigEditor<Object>) getOptionEditor(entry.getKey());
			if (editor != null) {
				editor.setValue(entry.getValue());
				markOptionSet(entry.getKey());
			}
		}
	}
}
