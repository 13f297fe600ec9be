package xcnf.core.diagramm;

/**
 * How the curves of a diagram share plots: one plot per curve (NO_COMBINE), one plot per axis
 * (MULTI_DIAGRAMM) or all curves in one plot (MULTI_CURVE).
 */
public enum Multiple {
	NO_COMBINE(0, "Ein Diagramm je Kurve"),
	MULTI_DIAGRAMM(1, "Ein Diagramm je Achse"),
	MULTI_CURVE(2, "Alle Kurven in einem Diagramm");

	private final int id;
	private final String text;

	Multiple(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	/**
	 * The MULTIBLE column: TRUE gives MULTI_DIAGRAMM, FALSE or null gives MULTI_CURVE.
	 */
	public static Multiple getForBool(Boolean multible) {
		return Boolean.TRUE.equals(multible) ? MULTI_DIAGRAMM : MULTI_CURVE;
	}

	@Override
	public String toString() {
		return text;
	}
}
