package xcnf.core.diagramm;

/**
 * Darstellungsart einer Kurve (Spalte DARSTELLUNGS_ART von XD_KURVE).
 */
public enum Darstellung {
	LINIE(0, "Linie"),
	PUNKTE(1, "Punkte"),
	LINIE_PUNKTE(2, "Linie und Punkte"),
	SAEULE(3, "Säule"),
	FLAECHE(4, "Fläche"),
	TREPPE(5, "Treppe"),
	DEVIATION(6, "Abweichung");

	private final int id;
	private final String text;

	Darstellung(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	/**
	 * An unknown id, such as -1 for a missing column, gives LINIE.
	 */
	public static Darstellung getForId(int id) {
		for (Darstellung value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return LINIE;
	}

	@Override
	public String toString() {
		return text;
	}
}
