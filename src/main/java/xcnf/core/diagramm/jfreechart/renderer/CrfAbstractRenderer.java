package xcnf.core.diagramm.jfreechart.renderer;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.ContentConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean.EdOptsBool;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList.EdOptsList;

import java.awt.Stroke;
import java.util.List;

import org.jfree.chart.renderer.AbstractRenderer;

/**
 * Base of the renderer factories: the options all of them share (item labels,
 * line style per series) and the configuration editor, to ask which options were set.
 */
public abstract class CrfAbstractRenderer implements ConfigurableRendererFactory, AnnotatedConfigurable<Object, Object> {

	@ConfigurableField(editor = EditorBoolean.class, optional = true, label = "Beschriftung",
			description = "Werden die Werte beschriftet.")
	@EdOptsBool(dflt = false)
	private Boolean itemLabelsVisible;

	@ConfigurableField(editor = EditorList.class, optional = true, label = "Series Linien Art",
			description = "Eine List, für jede Serie die Art und Stärke der Linie.")
	@EdOptsList(editor = EditorStroke.class)
	@EditorStroke.EdOptsStroke
	private List<Stroke> seriesStrokes;

	/**
	 * The editor of the last configuration.
	 */
	private ContentConfigEditor<?> editor;

	@Override
	public abstract AbstractRenderer createRenderer(int series);

	/**
	 * Keeps the editor of the configuration, so subclasses can ask which options were given.
	 */
	@Override
	public void configure(JsonElement config, Object context, Object edtCtx, ConfigEditor<?> configEditor)
			throws ConfigurationException {
		ConfigEditor<?> classEditor = configEditor instanceof ContentConfigEditor
				? configEditor
				: getConfigEditor(context, edtCtx);
		AnnotatedConfigurable.super.configure(config, context, edtCtx, classEditor);
		editor = (ContentConfigEditor<?>) classEditor;
	}

	/**
	 * The editor holding the configuration of this factory.
	 */
	protected ContentConfigEditor<?> getEditor() {
		return editor;
	}

	/**
	 * Item labels are switched only when the option is given; series strokes are applied as
	 * {@link #setSeriesPropertiesOnRenderer} describes.
	 */
	protected void configureRenderer(AbstractRenderer renderer, int series) throws ConfigurationException {
		if (getEditor().isOptionSet("itemLabelsVisible")) {
			renderer.setDefaultItemLabelsVisible(itemLabelsVisible);
		}
		setSeriesPropertiesOnRenderer(seriesStrokes, series, renderer::setSeriesStroke);
	}
}
