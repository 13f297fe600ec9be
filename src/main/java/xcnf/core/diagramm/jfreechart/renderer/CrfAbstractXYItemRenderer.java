package xcnf.core.diagramm.jfreechart.renderer;

import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;

/**
 * Base of the renderer factories for renderers of XY plots; the options are those of
 * {@link CrfAbstractRenderer}.
 */
public abstract class CrfAbstractXYItemRenderer extends CrfAbstractRenderer {

	@Override
	public abstract AbstractXYItemRenderer createRenderer(int series);
}
