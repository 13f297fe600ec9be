/*
 * Builds reversible conversions between long values, mainly between day counts and millisecond
 * values. Multiply and divide are paired so that each direction undoes the other for exact
 * multiples, and toMirrored swaps the directions to give the opposite predefined entries. The
 * next-day variant multiplies days into milliseconds and then adds one day. Its reverse first
 * subtracts one millisecond and then divides, so any value after the start of a day, up to and
 * including the start of the next, maps back to that day. All operations pass null operands
 * through.
 */
package xcnf.core.view.column.value;

import com.google.common.base.Preconditions;

import java.util.function.UnaryOperator;

public final class LongConversion extends NumberConversion<Long> {

  public static enum Predefined {

    DAYS_TO_MILLIS(DAYS_TO_MILLIS_CONVERSION),

    /**
     * Divides by MILLIS_PER_DAY, truncating any part of a day.
     */
    MILLIS_TO_DAYS(DAYS_TO_MILLIS_CONVERSION.toMirrored()),

    DAYS_TO_MILLIS_TO_NEXT_DAY(DAYS_TO_MILLIS_TO_NEXT_DAY_CONVERSION),

    MILLIS_TO_DAYS_TO_DAY_BEFORE(DAYS_TO_MILLIS_TO_NEXT_DAY_CONVERSION.toMirrored());

    final LongConversion conversion;

    private Predefined(final LongConversion conversion) {
      this.conversion = conversion;
    }

    public final LongConversion getConversion() {
      return conversion;
    }
  }

  private static final LongConversion DAYS_TO_MILLIS_CONVERSION =
      of(Operation.MULTIPLY, Long.valueOf(MILLIS_PER_DAY));

  /**
   * Example: day 2 becomes 2 × 86,400,000 + 86,400,000 = 259,200,000; back, 259,199,999 /
   * 86,400,000 truncates to 2. andThen returns a Function, so ::apply adapts each chain to the
   * UnaryOperator the constructor takes.
   */
  private static final LongConversion DAYS_TO_MILLIS_TO_NEXT_DAY_CONVERSION =
      new LongConversion(
          DAYS_TO_MILLIS_CONVERSION.getFunction().andThen(new AddLong(MILLIS_PER_DAY))::apply,
          new AddLong(-1L).andThen(DAYS_TO_MILLIS_CONVERSION.getReverse())::apply);

  private static final class MultiplyLongWith extends ConstantNumberOperation<Long> {

    public MultiplyLongWith(final Long constant) {
      super(constant);
    }

    @Override
    public Long apply(final Long operand) {
      return operand == null ? null : Long.valueOf(operand.longValue() * constant.longValue());
    }
  }

  private static final class DivideLongBy extends ConstantNumberOperation<Long> {

    public DivideLongBy(final Long constant) {
      super(constant);
      // Zero is refused at construction, so apply cannot divide by zero.
      Preconditions.checkArgument(constant.longValue() != 0L, "constant must not be zero");
    }

    @Override
    public Long apply(final Long operand) {
      // Long division truncates, so MULTIPLY followed by DIVIDE round-trips, but DIVIDE followed
      // by MULTIPLY drops the remainder.
      return operand == null ? null : Long.valueOf(operand.longValue() / constant.longValue());
    }
  }

  private static final class AddLong extends ConstantNumberOperation<Long> {

    public AddLong(final Long constant) {
      super(constant);
    }

    @Override
    public Long apply(final Long operand) {
      return operand == null ? null : Long.valueOf(operand.longValue() + constant.longValue());
    }
  }

  private LongConversion(final UnaryOperator<Long> function, final UnaryOperator<Long> reverse) {
    super(function, reverse);
  }

  @Override
  LongConversion toMirrored() {
    return new LongConversion(getReverse(), getFunction());
  }

  public static LongConversion of(final Operation operation, final Long constant) {
    switch (operation) {
    case MULTIPLY:
      // Each case builds a DivideLongBy, so a zero constant fails for both operations; a null
      // constant fails in requireNonNull.
      return of(new MultiplyLongWith(constant), new DivideLongBy(constant));
    case DIVIDE:
      return of(new DivideLongBy(constant), new MultiplyLongWith(constant));
    }
    throw new IllegalArgumentException(operation.toString());
  }

  static LongConversion of(final UnaryOperator<Long> function, final UnaryOperator<Long> reverse) {
    return new LongConversion(function, reverse);
  }
}
