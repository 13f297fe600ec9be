package xcnf.core.diagramm;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.util.ShapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.view.model.ViewModel;

/**
 * Diese Klasse stellt eine Kurvenmenge dar.
 *
 */
public abstract class Kurve {

	/**
	 * Logging.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Kurve.class);
	/**
	 * Die Source der {@link Kurve}, jene welche die Werte der Kurve
	 * visualisiert.
	 */
	private KurvenSource source;

	/**
	 * Die {@link KurvenBeschreibung Beschreibung} der
	 * {@link #getSource() anzuzeigenden Werte} einer {@link Kurve}.
	 */
	private final KurvenBeschreibung beschreibung;

	/**
	 * Die Serie im Plot für die Kurve.
	 */
	private int series;

	/**
	 * Erzeugt eine {@link Kurve} nach der Beschreibung
	 * <code>kurvenDesc</code>.
	 *
	 * @param beschreibung
	 *            Die Beschreibung der darzustellenden Daten
	 */
	protected Kurve(KurvenBeschreibung beschreibung) {
		this.beschreibung = beschreibung;
	}

	/**
	 * Erstellt die Form des Punktes aus der Kurvenbeschreibung
	 * <code>kurvenDesc</code>.
	 * 
	 * @param kurvenDesc
	 *            Die Beschreibung
	 * @return Ein Objekt des Forms {@link Shape}
	 */
	public static Shape getShape(KurvenBeschreibung kurvenDesc) {
		double size = getShapeSizeFor(kurvenDesc);
		return getShape(kurvenDesc.getShapeStyle(), size);
	}

	/**
	 * Die Liniendicke einer Kurve nach der gelieferten {@link KurvenBeschreibung}.
	 *
	 * @param kurvenDesc Die Kurvenbeschreibung
	 *
	 * @return Die Liniendicke nie Null
	 */
	private static double getLineWidthFor(KurvenBeschreibung kurvenDesc) {
		// The line width is scaled by 3, for example 2 -> 6; without a value it is 3.
		return kurvenDesc.getLineWidth() != null ? kurvenDesc.getLineWidth() * 3.0 : 3.0;
	}

	/**
	 * Die Größe des Punktes nach der Kurvenbeschreibung, ersatzweise die Liniendicke.
	 *
	 * @param kurvenDesc Die Kurvenbeschreibung
	 *
	 * @return Die Größe des Punktes
	 */
	private static double getShapeSizeFor(KurvenBeschreibung kurvenDesc) {
		// Without a shape size the point follows the line width, for example line width 1 -> point
		// size 3.
		return kurvenDesc.getShapeSize() != null ? kurvenDesc.getShapeSize() : getLineWidthFor(kurvenDesc);
	}

	/**
	 * Eine {@link Shape} von <code>shapeStyle</code> und Größe <code>size</code>,
	 * zentriert um den Ursprung.
	 *
	 * @param shapeStyle
	 *            Der Form-Stil
	 * @param size
	 *            Die Größe der Form
	 * @return Die {@link Shape} oder <code>null</code> für andere Stile
	 */
	public static Shape getShape(ShapeStyle shapeStyle, double size) {
		// A negative half size centres the ellipse and square on the origin: size 6 spans -3 to 3.
		// A null style makes the switch throw NullPointerException.
		double offset = size / 2.0 * -1.0;
		switch (shapeStyle) {
		case CIRCLE:
			return new Ellipse2D.Double(offset, offset, size, size);
		case SQUARE:
			return new Rectangle2D.Double(offset, offset, size, size);
		case DIAMOND:
			return ShapeUtils.createDiamond((float) size);
		case TRIANGLE:
			return ShapeUtils.createUpTriangle((float) size);
		// Styles without a shape give null, so callers must accept a missing point shape.
		default:
			return null;
		}
	}

	/**
	 * Erzeugt die Auswahl-Form eines Kurvenpunktes nach der Beschreibung
	 * <code>kurvenDesc</code>, in doppelter Größe des Punktes.
	 * 
	 * @param kurvenDesc
	 *            Die Beschreibung
	 * @return Ein Objekt des Forms {@link Shape}
	 */
	public static Shape getSelectionShape(KurvenBeschreibung kurvenDesc) {
		double size = getShapeSizeFor(kurvenDesc);
		// The selection shape is twice the point size, for example 3 -> 6.
		return getShape(kurvenDesc.getShapeStyle(), size * 2.0);
	}

	/**
	 * Erzeugt die Source der {@link Kurve}, jene welche die Werte der Kurve
	 * enthält.
	 * 
	 * @return Die {@link KurvenSource Source}
	 */
	protected abstract KurvenSource makeSource();

	/**
	 * Der {@link KurvenSource} welche die Daten der {@link Kurve} liefert.
	 * 
	 * @return Die {@link KurvenSource Source}
	 */
	public KurvenSource getSource() {
		// Created lazily on first use. After destroy() or setSource(null) the next call builds a
		// new source.
		if (source == null) {
			source = makeSource();
		}
		return source;
	}

	/**
	 * Setzt den {@link KurvenSource}.
	 * 
	 * @param source
	 *            Der neue {@link KurvenSource}
	 */
	public void setSource(KurvenSource source) {
		this.source = source;
	}

	/**
	 * Liefert die {@link KurvenBeschreibung Beschreibung} der
	 * {@link #getSource() anzuzeigenden Werte} einer {@link Kurve}.
	 * 
	 * @return Die {@link KurvenBeschreibung Beschreibung} der
	 *         {@link #getSource() anzuzeigenden Werte} einer {@link Kurve}
	 */
	public KurvenBeschreibung getKurveBeschreibung() {
		return beschreibung;
	}

	/**
	 * Liefert die Achsendefinition für die Auflistung der Werte besagter Achse.
	 *
	 * @return Neu erzeugte {@link ValueAxis}
	 */
	public ValueAxis getRangeAxis() {
		KurvenBeschreibung kurveBeschreibung = getKurveBeschreibung();
		// The constant description gets a separating space only when it is non-empty.
		String constant = kurveBeschreibung.getConstantAxisDescription().isEmpty() ? "" : kurveBeschreibung.getConstantAxisDescription() + " ";

		// This reads the field, not getSource(), so the source must already exist when the axis is
		// built.
		NumberAxis valueAxis = kurveBeschreibung.getNumberAxis(constant + source.getAchsenDescription());
		valueAxis.setInverted(kurveBeschreibung.isAxisInverse());
		// Auto range is not forced to include zero, so the axis hugs the data.
		valueAxis.setAutoRangeIncludesZero(false);
		valueAxis.setAutoRange(true);
		valueAxis.setMinorTickMarksVisible(true);
		if (kurveBeschreibung.getMajorTickSize() != null) {
			valueAxis.setTickUnit(new NumberTickUnit(kurveBeschreibung.getMajorTickSize()));
			if (kurveBeschreibung.getMinorTickSize() != null) {
				// The minor count is major divided by minor, truncated: major 10 and minor 3 -> 3.
				valueAxis.setMinorTickCount((int) (kurveBeschreibung.getMajorTickSize() / kurveBeschreibung.getMinorTickSize()));
			}
		}
		if (kurveBeschreibung.getAxisColor() != null) {
			valueAxis.setAxisLinePaint(kurveBeschreibung.getAxisColor());
			valueAxis.setTickLabelPaint(kurveBeschreibung.getAxisColor());
			valueAxis.setTickMarkPaint(kurveBeschreibung.getAxisColor());
			valueAxis.setLabelPaint(kurveBeschreibung.getAxisColor());
		}
		if (kurveBeschreibung.getTickLabelFontSize() != null) {
			valueAxis.setTickLabelFont(valueAxis.getTickLabelFont().deriveFont(kurveBeschreibung.getTickLabelFontSize().floatValue()));
		}
		if (kurveBeschreibung.getLabelFontSize() != null) {
			valueAxis.setLabelFont(valueAxis.getLabelFont().deriveFont(kurveBeschreibung.getLabelFontSize().floatValue()));
		}
		if (kurveBeschreibung.getAxisDescriptionRotation() != null) {
			// The rotation counts in steps of 45 degrees: 2 -> PI/2, which is 90 degrees.
			valueAxis.setLabelAngle(kurveBeschreibung.getAxisDescriptionRotation() * Math.PI / 4.);
		}
		// Any non-zero value only switches to vertical tick labels; the value is not used as an
		// angle.
		if (kurveBeschreibung.getLabelRotation() != null && kurveBeschreibung.getLabelRotation() != 0) {
			valueAxis.setVerticalTickLabels(true);
		}
		return valueAxis;
	}

	/**
	 * Liefert die anzuzeigende {@link Shape} nach der {@link KurvenBeschreibung
	 * kurvenBeschreibung}.
	 *
	 * @return Die {@link Shape}
	 *
	 * @see #getKurveBeschreibung()
	 */
	protected Shape getShape() {
		return getShape(getKurveBeschreibung());
	}

	/**
	 * Liefert die passende {@link Color} von {@link KurvenBeschreibung}.
	 * 
	 * @return Die {@link Color} der {@link KurvenBeschreibung}
	 * 
	 * @see #getKurveBeschreibung()
	 */
	public Color getColor() {
		return getKurveBeschreibung().getColor();
	}

	/**
	 * Zerstört die Kurve, die {@link ViewModel ViewModel-Listeners} der
	 * Kurve-Source werden entfernt.
	 */
	public void destroy() {
		LOG.debug("destroy {}", this);
		// The source may never have been created. Its listeners are removed from the model before
		// the field is cleared.
		if (source != null) {
			source.removeAlListeners();
			ViewModel model = source.getViewModel();
			if (model != null) {
				model.removeViewModelListener(source);
				model.removeTableModelListener(source);
			}
		}
		source = null;
	}

	/**
	 * Liefert eine {@link Shape} nach der {@link KurvenBeschreibung
	 * kurvenBeschreibung}.
	 *
	 * @return Die {@link Shape}
	 *
	 * @see #getKurveBeschreibung()
	 */
	protected Shape getSelectionShape() {
		return getSelectionShape(getKurveBeschreibung());
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("source", source).add("beschreibung", beschreibung).toString();
	}

	public int getSeries() {
		return series;
	}

	public void setSeries(int series) {
		this.series = series;
	}

}
