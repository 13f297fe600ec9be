/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Says what a parameter of a {@link ConfigurableConstructor} gets: the runtime context, or the
 * value of the configurable field whose JSON key is jsonField.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ConfigurableParameter {

	enum ConfigurableParameterType {
		/** the value of the field named by jsonField */
		JSON_FIELD,
		/** the runtime context passed to configure */
		RUNTIME_CONTEXT
	}

	ConfigurableParameterType type() default ConfigurableParameterType.JSON_FIELD;

	String jsonField() default "";
}
