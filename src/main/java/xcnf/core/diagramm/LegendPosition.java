package xcnf.core.diagramm;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.ui.RectangleEdge;

/**
 * Lage der Legende oder einer Achse (Spalten LEGENDE_POSITION, ACHSE_POSITION, POSITION). A
 * horizontal axis lies at the top for OBEN and at the bottom otherwise; a vertical axis lies at
 * the right for RECHTS and at the left otherwise.
 */
public enum LegendPosition {
	UNTEN(0, "unten", RectangleEdge.BOTTOM, AxisLocation.BOTTOM_OR_LEFT),
	OBEN(1, "oben", RectangleEdge.TOP, AxisLocation.TOP_OR_LEFT),
	LINKS(2, "links", RectangleEdge.LEFT, AxisLocation.BOTTOM_OR_LEFT),
	RECHTS(3, "rechts", RectangleEdge.RIGHT, AxisLocation.BOTTOM_OR_RIGHT);

	private final int id;
	private final String text;
	private final RectangleEdge legendEdge;
	private final AxisLocation axisLocation;

	LegendPosition(int id, String text, RectangleEdge legendEdge, AxisLocation axisLocation) {
		this.id = id;
		this.text = text;
		this.legendEdge = legendEdge;
		this.axisLocation = axisLocation;
	}

	public int getId() {
		return id;
	}

	/**
	 * The edge of the chart the legend is placed at.
	 */
	public RectangleEdge getLegendEdge() {
		return legendEdge;
	}

	public AxisLocation getAxisLocation() {
		return axisLocation;
	}

	/**
	 * An unknown id, such as -1 for a missing column, gives UNTEN.
	 */
	public static LegendPosition getForId(int id) {
		for (LegendPosition value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return UNTEN;
	}

	@Override
	public String toString() {
		return text;
	}
}
