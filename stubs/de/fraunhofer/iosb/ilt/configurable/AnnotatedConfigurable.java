/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

/**
 * A Configurable whose configuration is given by its {@code @ConfigurableField} fields.
 */
public interface AnnotatedConfigurable<C, D> extends Configurable<C, D> {

	/**
	 * Loads the configuration into the annotated fields, private and final ones included. Missing
	 * or null values give the field editor's default. A class editor passed in (as made by
	 * getConfigEditor or during construction) is used; it skips fields already given to the
	 * constructor.
	 */
	@Override
	default void configure(JsonElement config, C context, D edtCtx, ConfigEditor<?> configEditor) throws ConfigurationException {
		ConfigEditors.ClassEditor<?> editor;
		if (configEditor instanceof ConfigEditors.ClassEditor) {
			editor = (ConfigEditors.ClassEditor<?>) configEditor;
		} else {
			if (configEditor instanceof ContentConfigEditor) {
				configEditor.setConfig(config);
			}
			editor = new ConfigEditors.ClassEditor<>(getClass(), context, edtCtx);
		}
		editor.setConfig(config);
		editor.applyTo(this);
	}

	/**
	 * An editor of the annotated fields, holding the current field values; its getConfig gives
	 * the configuration of this instance.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	default ConfigEditor<?> getConfigEditor(C context, D edtCtx) {
		ConfigEditors.ClassEditor editor = new ConfigEditors.ClassEditor<>(getClass(), context, edtCtx);
		editor.setValue(this);
		return editor;
	}
}
