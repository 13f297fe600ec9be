package xcnf.core.diagramm;

/**
 * Art einer Kurve (Spalte ART von XD_KURVE): Messwerte oder Marker, die über den Bereich der
 * übrigen Kurven gestreckt werden.
 */
public enum Kurvenart {
	KURVE(0, "Kurve"),
	MARKER(1, "Marker");

	private final int id;
	private final String text;

	Kurvenart(int id, String text) {
		this.id = id;
		this.text = text;
	}

	/**
	 * An unknown id, such as -1 for a missing column, gives KURVE.
	 */
	public static Kurvenart getForId(int id) {
		for (Kurvenart value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return KURVE;
	}

	@Override
	public String toString() {
		return text;
	}
}
