/*
 * Builds a JFreeChart LineAndShapeRenderer for one category-chart series and applies the
 * configured line, shape and label settings to it. createRenderer makes a fresh renderer and
 * passes it to configureRenderer. That method first runs the inherited configuration and adds an
 * item label generator if labels came out visible. It then sets line and shape visibility per
 * series, a default shape, and per-series shapes. The configuration library fills the fields from
 * JSON through their ConfigurableField annotations, and the JSON keys baseShapeType and
 * baseShapeSize are the names tested with isOptionSet.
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

import java.util.List;

import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;

import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.ShapeStyle;
import xcnf.core.diagramm.jfreechart.renderer.EditorShapeTypeAndSize.ShapeTypeAndSize;

/**
 * Renderer factory for {@link LineAndShapeRenderer}s.
 *
 * <p>
 * Creates a basic {@link LineAndShapeRenderer} using JSON configuration values.
 * </p>
 */
public final class CrfLineAndShapeRenderer extends CrfAbstractRenderer {

    /**
     * Per-series line flags read from the linesVisible key; they reach the renderer through the
     * inherited setSeriesPropertiesOnRenderer helper together with renderer.setSeriesLinesVisible.
     */
    @ConfigurableField(
        jsonField = "linesVisible",
        editor = EditorList.class,
        optional = true,
        label = "Series Linien",
        description = "Eine List, für jede Serie ob eine Linie gemahlt werden soll.")
    @EdOptsList(editor = EditorBoolean.class)
    @EdOptsBool(dflt = true)
    private List<Boolean> seriesLineVisible;

    @ConfigurableField(
        jsonField = "shapesVisible",
        editor = EditorList.class,
        optional = true,
        label = "Series Punkten",
        description = "Eine List, für jede Serie ob die Punkten gemahlt werden sollen.")
    @EdOptsList(editor = EditorBoolean.class)
    @EdOptsBool(dflt = true)
    private List<Boolean> seriesShapesVisible;

    /**
     * Read only when baseShapeType or baseShapeSize is present in the configuration; the editor
     * limits it to 0.0 to 9.9 in steps of 0.1.
     */
    @ConfigurableField(
        jsonField = "baseShapeSize",
        editor = EditorDouble.class,
        optional = true,
        label = "Base Punkt Größe",
        description = "Größe der punkten, Standart = 3.0")
    @EdOptsDouble(min = 0.0, max = 9.9, step = 0.1, dflt = 3.0)
    private Double baseShapeSize;

    @ConfigurableField(
        jsonField = "baseShapeType",
        editor = EditorEnum.class,
        optional = true,
        label = "Base Punkt Typ",
        description = "Typ der Punkte.")
    @EdOptsEnum(sourceType = ShapeStyle.class, dflt = "CIRCLE")
    private ShapeStyle baseShapeType;

    /**
     * Per-series type and size pairs edited by EditorShapeTypeAndSize; the EdOptsShapeTypeAndSize
     * annotation is required because that editor's initFor rejects fields without it.
     */
    @ConfigurableField(
        jsonField = "seriesShapes",
        editor = EditorList.class,
        optional = true,
        label = "Series Größe und Typ",
        description = "Eine List, für jede Serie die Größe und das Typ der Punkte.")
    @EdOptsList(editor = EditorShapeTypeAndSize.class)
    @EditorShapeTypeAndSize.EdOptsShapeTypeAndSize
    private List<ShapeTypeAndSize> seriesShapeSizeType;

    /**
     * Wraps the checked ConfigurationException in an IllegalStateException so this override keeps
     * a signature without checked exceptions; a bad configuration therefore surfaces as a runtime
     * error when the renderer is created.
     */
    @Override
    public LineAndShapeRenderer createRenderer(int series) {
        var renderer = new LineAndShapeRenderer();
        try {
            configureRenderer(renderer, series);
        } catch (ConfigurationException exc) {
            throw new IllegalStateException(exc);
        }
        return renderer;
    }

    public void configureRenderer(LineAndShapeRenderer renderer, int series) throws ConfigurationException {
        super.configureRenderer(renderer, series);
        // Must run after super.configureRenderer, because the label visibility tested here is set
        // there; without a generator the renderer has no label text to draw even when labels are
        // visible.
        if (renderer.getDefaultItemLabelsVisible()) {
            renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        }
        setSeriesPropertiesOnRenderer(seriesLineVisible, series, renderer::setSeriesLinesVisible);
        setSeriesPropertiesOnRenderer(seriesShapesVisible, series, renderer::setSeriesShapesVisible);

        ContentConfigEditor<?> editor = getEditor();
        // The default shape is replaced only when the JSON sets the type or the size, otherwise
        // the renderer keeps its own. Turning off auto-population makes series without their own
        // shape use this default instead of taking one from the plot's drawing supplier.
        if (editor.isOptionSet("baseShapeType") || editor.isOptionSet("baseShapeSize")) {
            renderer.setDefaultShape(Kurve.getShape(baseShapeType, baseShapeSize));
            renderer.setAutoPopulateSeriesShape(false);
        }
        // Runs after the default shape so per-series entries take precedence over it; the lambda
        // receives the series index from the helper and turns the entry's type and size into a
        // Shape via Kurve.getShape.
        setSeriesPropertiesOnRenderer(seriesShapeSizeType, series, (series1, value) -> renderer.setSeriesShape(series1, Kurve.getShape(value.getType(), value.getSize())));
    }
}
