/*
 * Pairs a date function with its inverse, so a column value can be converted one way and back
 * again. The operations add a fixed number of days or months and pass null through. of(Operation,
 * constant) always pairs an addition with the same addition negated, and toMirrored swaps the two
 * directions. The predefined next-day conversion adds one day forward and subtracts one back, and
 * its mirror is the day-before conversion.
 */
package xcnf.core.view.column.value;

import java.util.Date;
import java.util.Objects;
import java.util.function.UnaryOperator;

import xcnf.core.util.Dates;

public final class DateConversion extends AbstractConversion<java.util.Date> {

	public static enum Operation {
		ADD_DAYS, ADD_MONTHS
	}

	public static enum Predefined {

		/**
		 * Both constants share one pair of operations, the second with its directions swapped, so
		 * day n maps to n+1 in one and to n-1 in the other.
		 */
		TO_NEXT_DAY(NEXT_DAY_CONVERSION), TO_DAY_BEFORE(DAY_BEFORE_CONVERSION);

		final DateConversion conversion;

		private Predefined(final DateConversion conversion) {
			this.conversion = conversion;
		}

		public final DateConversion getConversion() {
			return conversion;
		}
	}

	private static final DateConversion NEXT_DAY_CONVERSION = of(Add.days(Integer.valueOf(1)),
			Add.days(Integer.valueOf(-1)));

	private static final DateConversion DAY_BEFORE_CONVERSION = NEXT_DAY_CONVERSION.toMirrored();

	private static abstract class ConstantDateOperation implements UnaryOperator<Date> {

		protected final Integer constant;

		ConstantDateOperation(final Integer constant) {
			// The constant is fixed here and null is refused, so apply never unboxes null.
			this.constant = Objects.requireNonNull(constant, "constant must not be null");
		}
	}

	private static abstract class Add extends ConstantDateOperation {

		Add(final Integer constant) {
			super(constant);
		}

		static Add days(final Integer constant) {
			return new Add(constant) {

				@Override
				public Date apply(final Date operand) {
					return operand == null ? null : Dates.addDays(operand, constant.intValue());
				}
			};
		}

		static Add months(final Integer constant) {
			return new Add(constant) {

				@Override
				public Date apply(final Date operand) {
					return operand == null ? null : Dates.addMonths(operand, constant.intValue());
				}
			};
		}

	}

	private DateConversion(final UnaryOperator<Date> function, final UnaryOperator<Date> reverse) {
		super(function, reverse);
	}

	/**
	 * Swapping means the mirror's function is this conversion's reverse and the other way round.
	 */
	@Override
	DateConversion toMirrored() {
		return new DateConversion(getReverse(), getFunction());
	}

	public static DateConversion of(final Operation operation, final Integer constant) {
		switch (operation) {
		case ADD_DAYS:
			// The reverse uses the negated constant, so ADD_DAYS with 3 pairs +3 days with -3
			// days. A null constant throws NullPointerException when it is unboxed here.
			return of(Add.days(constant), Add.days(Integer.valueOf(-1 * constant.intValue())));
		case ADD_MONTHS:
			return of(Add.months(constant), Add.months(Integer.valueOf(-1 * constant.intValue())));
		}
		throw new IllegalArgumentException(operation.toString());
	}

	static DateConversion of(final UnaryOperator<Date> function, final UnaryOperator<Date> reverse) {
		return new DateConversion(function, reverse);
	}
}
