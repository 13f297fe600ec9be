/*
 * Builds an XY line-and-shape renderer with selection support for one series and applies the
 * configured lines, shapes, labels and selection shape to it. createRenderer creates an
 * XYSelectionLineAndShapeRenderer and hands it to configureRenderer. That method runs the
 * inherited setup and adds an XY label generator when labels are visible. It then applies
 * per-series visibility, an optional default shape, default line and shape visibility, and
 * per-series shapes. Last, it derives the selection shape from the first series shape. Default
 * settings are applied only for options that isOptionSet reports as present, so absent keys leave
 * JFreeChart's defaults in place.
 */
package xcnf.core.diagramm.jfreechart.renderer;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.ContentConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean.EdOptsBool;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble.EdOptsDouble;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum.EdOptsEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList.EdOptsList;

import java.awt.Shape;
import java.util.List;

import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.ShapeStyle;
import xcnf.core.diagramm.jfreechart.XYSelectionLineAndShapeRenderer;
import xcnf.core.diagramm.jfreechart.renderer.EditorShapeTypeAndSize.ShapeTypeAndSize;

/**
 * Renderer factory for {@link XYLineAndShapeRenderer}s.
 *
 * <p>
 * Creates a basic {@link XYLineAndShapeRenderer} using JSON configuration values.
 * </p>
 */
public class CrfXYLineAndShapeRenderer extends CrfAbstractXYItemRenderer {

	/**
	 * Like the other fields here it declares no jsonField; the option names tested with
	 * isOptionSet below match the field names.
	 */
	@ConfigurableField(editor = EditorList.class, optional = true, label = "Series Linien",
			description = "Eine List, für jede Serie ob eine Linie gemahlt werden soll.")
	@EdOptsList(editor = EditorBoolean.class)
	@EdOptsBool(dflt = true)
	private List<Boolean> linesVisible;

	@ConfigurableField(editor = EditorList.class, optional = true, label = "Series Punkten",
			description = "Eine List, für jede Serie ob die Punkten gemahlt werden sollen.")
	@EdOptsList(editor = EditorBoolean.class)
	@EdOptsBool(dflt = true)
	private List<Boolean> shapesVisible;

	@ConfigurableField(editor = EditorDouble.class, optional = true, label = "Base Punkt Größe",
			description = "Größe der punkten, Standart = 3.0")
	@EdOptsDouble(min = 0, max = 9.9, step = 0.1, dflt = 3.0)
	private Double baseShapeSize;

	/**
	 * Boxed Boolean that is read only after isOptionSet confirms the key, so an absent key leaves
	 * the renderer's default line visibility unchanged.
	 */
	@ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Base Linien Sichtbar",
			description = "Sind die Linien sichtbar.")
	@EdOptsBool(dflt = true)
	private Boolean baseLinesVisible;

	@ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Base Punkte Sichtbar",
			description = "Sind die Punkte sichtbar.")
	@EdOptsBool(dflt = true)
	private Boolean baseShapeVisible;

	@ConfigurableField(editor = EditorEnum.class, optional = true, label = "Base Punkt Typ",
			description = "Das Typ der Punkte.")
	@EdOptsEnum(dflt = "CIRCLE", sourceType = ShapeStyle.class)
	private ShapeStyle baseShapeType;

	@ConfigurableField(editor = EditorList.class, optional = true, label = "Series Größe und Typ",
			description = "Eine List, für jede Serie die Größe und das Typ der Punkte.")
	@EdOptsList(editor = EditorShapeTypeAndSize.class)
	@EditorShapeTypeAndSize.EdOptsShapeTypeAndSize
	private List<ShapeTypeAndSize> seriesShapes;

	@Override
	public XYLineAndShapeRenderer createRenderer(int series) {
		// The selection-capable subclass is needed because configureRenderer calls
		// setSelectionShape; callers still see it as a plain XYLineAndShapeRenderer.
		XYSelectionLineAndShapeRenderer renderer = new XYSelectionLineAndShapeRenderer();
		try {
			configureRenderer(renderer, series);
		} catch (ConfigurationException exc) {
			throw new IllegalStateException(exc);
		}
		return renderer;
	}

	/**
	 * Takes the subclass rather than XYLineAndShapeRenderer so the selection shape can be set at
	 * the end.
	 */
	protected void configureRenderer(XYSelectionLineAndShapeRenderer renderer, int series)
			throws ConfigurationException {
		super.configureRenderer(renderer, series);
		// Checked after super.configureRenderer, which is where label visibility is decided; a
		// generator is needed for any label text to be drawn.
		if (renderer.getDefaultItemLabelsVisible()) {
			renderer.setDefaultItemLabelGenerator(new StandardXYItemLabelGenerator());
		}
		setSeriesPropertiesOnRenderer(linesVisible, series, renderer::setSeriesLinesVisible);
		setSeriesPropertiesOnRenderer(shapesVisible, series, renderer::setSeriesShapesVisible);

		ContentConfigEditor<?> editor = getEditor();
		// When only one of type or size is set, both fields are still passed, so the other
		// contributes whatever value it holds. Disabling auto-population makes series without
		// their own shape fall back to this default shape.
		if (editor.isOptionSet("baseShapeType") || editor.isOptionSet("baseShapeSize")) {
			renderer.setDefaultShape(Kurve.getShape(baseShapeType, baseShapeSize));
			renderer.setAutoPopulateSeriesShape(false);
		}
		// In JFreeChart, per-series visibility flags from the lists above override these defaults
		// regardless of the order in which they are set.
		if (editor.isOptionSet("baseShapeVisible")) {
			renderer.setDefaultShapesVisible(baseShapeVisible);
		}
		if (editor.isOptionSet("baseLinesVisible")) {
			renderer.setDefaultLinesVisible(baseLinesVisible);
		}
		setSeriesPropertiesOnRenderer(seriesShapes, series,
				(i, value) -> renderer.setSeriesShape(i, Kurve.getShape(value.getType(), value.getSize())));

		// Reuses the first seriesShapes entry's type at three times its size; for example, a size
		// of 3.0 gives a selection shape of size 9.0. With an empty list, no selection shape is
		// set here.
		if (!seriesShapes.isEmpty()) {
			ShapeTypeAndSize typeSize = seriesShapes.get(0);
			Shape selectedCircle = Kurve.getShape(typeSize.getType(), typeSize.getSize() * 3.0);
			renderer.setSelectionShape(selectedCircle);
		}
	}
}
