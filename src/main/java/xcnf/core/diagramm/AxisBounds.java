package xcnf.core.diagramm;

/**
 * Lower and upper bound of a domain axis, in the axis units (milliseconds on a time axis).
 */
public final class AxisBounds {

	public final long lowerBound;
	public final long upperBound;

	public AxisBounds(long lowerBound, long upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}
}
