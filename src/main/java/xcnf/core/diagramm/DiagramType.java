package xcnf.core.diagramm;

/**
 * Art eines Diagramms (Spalte DIAGRAMM_TYP_NR von XD_DIAGRAMM_KONFIGURATION).
 */
public enum DiagramType {
	ZEITDIAGRAMM(0, "Zeitdiagramm"),
	ZAHLENDIAGRAMM(1, "Zahlendiagramm"),
	ORTSDIAGRAMM(2, "Ortsdiagramm"),
	KUCHENDIAGRAMM(3, "Kuchendiagramm"),
	STAPELDIAGRAMM(4, "Stapeldiagramm");

	private final int id;
	private final String text;

	DiagramType(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	/**
	 * An unknown id, such as -1 for a missing column, gives ZEITDIAGRAMM.
	 */
	public static DiagramType getForId(int id) {
		for (DiagramType value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return ZEITDIAGRAMM;
	}

	@Override
	public String toString() {
		return text;
	}
}
