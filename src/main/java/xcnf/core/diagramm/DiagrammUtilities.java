package xcnf.core.diagramm;

import java.awt.Shape;
import java.io.IOException;
import java.util.List;

import javax.swing.JInternalFrame;

import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;

import yaxub.app.ApplicationException;

/**
 * Helpers to create diagrams from their configuration and to fill them with the rows of a view.
 */
public final class DiagrammUtilities {

	private static final Logger LOGGER = LoggerFactory.getLogger(DiagrammUtilities.class);

	private static final String ICON_PROPERTY = "diagramm.icon";

	/**
	 * Size of the point shapes handed out by the drawing supplier.
	 */
	private static final double SHAPE_SIZE = 6.0;

	private DiagrammUtilities() {
	}

	/**
	 * Creates the diagram of the configuration row BDO_NR = diagrammBdoNr with the given curves
	 * (all curves of the diagram for null or an empty list). No data is loaded yet.
	 */
	public static Diagramm makeDiagramm(ViewContext ctx, Long diagrammBdoNr, List<Long> kurvenNr) {
		Diagramm diagramm = new Diagramm();
		diagramm.setDiagrammBdoNr(ctx, diagrammBdoNr, kurvenNr);
		return diagramm;
	}

	/**
	 * Loads the curves of the diagram for the rows of model: the data views of the active curves
	 * are set up without data and then read for the key values of the rows of model.
	 */
	public static void refreshExternal(Diagramm diagramm, ViewModel model) throws IOException {
		// loadData(true) also drops the cached chart, so the next getChart() shows the new data.
		diagramm.loadData(true);
		for (KurvenBeschreibung beschreibung : diagramm.getKurvenBeschreibungen()) {
			if (beschreibung.isAktiv()) {
				beschreibung.refreshExternal(model);
			}
		}
	}

	/**
	 * An internal frame titled "Diagramm" with the diagram icon, if the application has one.
	 */
	public static JInternalFrame makeDiagrammInternalFrame() {
		JInternalFrame frame = new XcnfInternalFrame("Diagramm");
		if (Global.app != null) {
			try {
				frame.setFrameIcon(Global.app.createImageIcon(ICON_PROPERTY));
			} catch (ApplicationException exc) {
				Loggers.logIgnoredThrowable(LOGGER, exc);
			}
		}
		return frame;
	}

	/**
	 * The default paints and strokes, with the point shapes of the {@link ShapeStyle}s.
	 */
	public static DrawingSupplier createDrawingSupplier() {
		Shape[] shapes = new Shape[] {
				Kurve.getShape(ShapeStyle.CIRCLE, SHAPE_SIZE),
				Kurve.getShape(ShapeStyle.SQUARE, SHAPE_SIZE),
				Kurve.getShape(ShapeStyle.DIAMOND, SHAPE_SIZE),
				Kurve.getShape(ShapeStyle.TRIANGLE, SHAPE_SIZE) };
		return new DefaultDrawingSupplier(DefaultDrawingSupplier.DEFAULT_PAINT_SEQUENCE,
				DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
				DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
				DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
				shapes);
	}
}
