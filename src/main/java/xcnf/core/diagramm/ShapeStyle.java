package xcnf.core.diagramm;

/**
 * Form der Punkte einer Kurve (Spalte SYMBOL von XD_KURVE). NONE zeichnet keinen Punkt.
 */
public enum ShapeStyle {
	NONE(0, "kein"),
	CIRCLE(1, "Kreis"),
	SQUARE(2, "Quadrat"),
	DIAMOND(3, "Raute"),
	TRIANGLE(4, "Dreieck");

	private final int id;
	private final String text;

	ShapeStyle(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	/**
	 * An unknown id, such as -1 for a missing column, gives CIRCLE.
	 */
	public static ShapeStyle getForId(int id) {
		for (ShapeStyle value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return CIRCLE;
	}

	@Override
	public String toString() {
		return text;
	}
}
