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
 * Editor of a Double between min and max. The step is accepted for compatibility; the text field
 * takes any value in the range.
 */
public final class EditorDouble extends EditorNumber<Double> {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsDouble {

		double min() default -Double.MAX_VALUE;

		double max() default Double.MAX_VALUE;

		double step() default 1;

		double dflt() default 0;
	}

	public EditorDouble() {
		this(-Double.MAX_VALUE, Double.MAX_VALUE, 1, 0, "", "");
	}

	public EditorDouble(double min, double max, double step, double dflt, String label, String description) {
		super(min, max, dflt, label, description);
	}

	@Override
	public void initFor(Field field) {
		EdOptsDouble opts = field.getAnnotation(EdOptsDouble.class);
		if (opts != null) {
			min = opts.min();
			max = opts.max();
			dflt = opts.dflt();
			resetToDefault();
		}
	}

	@Override
	Double parse(String text) {
		return Double.valueOf(text);
	}
}
