package xcnf.core.diagramm;

/**
 * Strichart von Linien (Spalten STRICH_ART, STRICH_ART_GITTERLINIE).
 */
public enum LineStyle {
	SOLID(0, "durchgezogen"),
	DOTTED(1, "gepunktet"),
	DASHED(2, "gestrichelt");

	private final int id;
	private final String text;

	LineStyle(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	/**
	 * An unknown id, such as -1 for a missing column, gives SOLID.
	 */
	public static LineStyle getForId(int id) {
		for (LineStyle value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return SOLID;
	}

	@Override
	public String toString() {
		return text;
	}
}
