package xcnf.core.diagramm.jfreechart;

/**
 * A closed interval of x values, start not above end.
 */
public final class Interval {

	private final Number start;
	private final Number end;

	public Interval(Number start, Number end) {
		this.start = start;
		this.end = end;
	}

	public Number getStart() {
		return start;
	}

	public Number getEnd() {
		return end;
	}
}
