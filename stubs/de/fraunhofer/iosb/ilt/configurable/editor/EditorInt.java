/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable.editor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Editor of an Integer between min and max.
 */
public final class EditorInt extends EditorNumber<Integer> {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsInt {

		int min() default Integer.MIN_VALUE;

		int max() default Integer.MAX_VALUE;

		int dflt() default 0;

		boolean dfltIsNull() default false;
	}

	public EditorInt() {
		super(Integer.MIN_VALUE, Integer.MAX_VALUE, 0, "", "");
	}

	@Override
	public void initFor(Field field) {
		EdOptsInt opts = field.getAnnotation(EdOptsInt.class);
		if (opts != null) {
			min = opts.min();
			max = opts.max();
			dflt = opts.dfltIsNull() ? null : opts.dflt();
			resetToDefault();
		}
	}

	@Override
	Integer parse(String text) {
		return Integer.valueOf(text);
	}
}
