/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

/**
 * A class that is set up from a JSON configuration, with a runtime context C and an edit
 * context D.
 */
public interface Configurable<C, D> {

	void configure(JsonElement config, C context, D edtCtx, ConfigEditor<?> configEditor) throws ConfigurationException;

	ConfigEditor<?> getConfigEditor(C context, D edtCtx);
}
