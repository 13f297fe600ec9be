package xcnf.core.diagramm.jfreechart.renderer;

import java.util.List;

import org.jfree.chart.renderer.AbstractRenderer;

/**
 * Creates the renderer of a curve from a configuration (column RENDERER of XD_KURVE, read by
 * {@link xcnf.core.configurable.ConfigTypeXdRenderer}).
 */
public interface ConfigurableRendererFactory {

	/**
	 * Setzt eine Eigenschaft einer Serie des Renderers.
	 */
	@FunctionalInterface
	interface SeriesSetter<T> {
		void set(int series, T value);
	}

	/**
	 * @param series the series number of the curve the renderer is made for
	 * @return a new, configured renderer
	 */
	AbstractRenderer createRenderer(int series);

	/**
	 * Applies the per-series values of a configured list: the entry at series + i goes to series
	 * i of the renderer. A renderer made for curve 0 thus gets the whole list, one made for curve
	 * 2 (whose data set holds one series) gets the third entry. A null list changes nothing.
	 */
	default <T> void setSeriesPropertiesOnRenderer(List<T> values, int series, SeriesSetter<T> setter) {
		if (values == null) {
			return;
		}
		for (int index = series; index < values.size(); index++) {
			setter.set(index - series, values.get(index));
		}
	}
}
