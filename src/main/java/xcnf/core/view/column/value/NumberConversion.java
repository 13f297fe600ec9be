/*
 * Base for reversible numeric conversions: it supplies the milliseconds-per-day constant, the
 * multiply and divide kinds, and a base for operations that hold a fixed, non-null operand.
 */
package xcnf.core.view.column.value;

import java.util.Objects;
import java.util.function.UnaryOperator;

public abstract class NumberConversion<T extends Number> extends AbstractConversion<T> {

	/**
	 * Computed in int arithmetic as 86,400,000, which fits in an int.
	 */
	public static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

	public static enum Operation {
		MULTIPLY, DIVIDE
	}

	protected NumberConversion(final UnaryOperator<T> function, final UnaryOperator<T> reverse) {
		super(function, reverse);
	}

	abstract static class ConstantNumberOperation<T extends Number> implements UnaryOperator<T> {

		protected final T constant;

		ConstantNumberOperation(final T constant) {
			this.constant = Objects.requireNonNull(constant, "constant must not be null");
		}
	}

}
