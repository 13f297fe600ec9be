/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

import com.google.gson.JsonElement;

/**
 * Creates (and configures) an instance of a class given by name.
 */
public interface ConfigurableFactory {

	Object instantiate(String className, JsonElement config, Object runtimeContext, Object editContext) throws ConfigurationException;
}
