/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.annotations;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that AnnotatedConfigurable loads from the JSON key jsonField (default: the field
 * name) with the given editor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigurableField {

	@SuppressWarnings("rawtypes")
	Class<? extends ConfigEditor> editor();

	/**
	 * An optional field may be left out of the JSON.
	 */
	boolean optional() default false;

	String jsonField() default "";

	String label() default "";

	String description() default "";
}
