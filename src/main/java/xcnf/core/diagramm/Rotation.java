package xcnf.core.diagramm;

/**
 * Drehung einer Beschriftung in Schritten von 45 Grad (Spalten ACHSE_DESCRIPTION_ROTATION,
 * ACHSE_BESCHRIFTUNG_ROTATION): the id counts the steps, so id 2 is 90 degrees.
 */
public enum Rotation {
	KEINE(0, "keine"),
	GRAD_45(1, "45°"),
	GRAD_90(2, "90°"),
	GRAD_135(3, "135°"),
	GRAD_180(4, "180°"),
	GRAD_225(5, "225°"),
	GRAD_270(6, "270°"),
	GRAD_315(7, "315°");

	private final int id;
	private final String text;

	Rotation(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	/**
	 * @return the angle in radians, id times PI/4
	 */
	public double getAngle() {
		return id * Math.PI / 4.0;
	}

	/**
	 * An unknown id, such as -1 for a missing column, gives KEINE.
	 */
	public static Rotation getForId(int id) {
		for (Rotation value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return KEINE;
	}

	@Override
	public String toString() {
		return text;
	}
}
