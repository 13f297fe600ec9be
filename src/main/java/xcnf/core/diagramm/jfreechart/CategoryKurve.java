/*
 * Makes a curve description a category curve. Its source is a CategoryKurvenSource, and
 * getRenderer supplies the CategoryItemRenderer that CategoryChart sets for the curve's dataset. A
 * category renderer from the description is used as it is. Otherwise a default renderer is chosen
 * by Darstellung and then styled with the curve's colour, visibility, tooltips and item labels.
 * The result is kept in a field, so later changes to the description do not reach a renderer that
 * was already built.
 */
package xcnf.core.diagramm.jfreechart;

import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.category.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;

import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.Utils;

/**
 * A curve over categories (places, pie sections), read by a {@link CategoryKurvenSource}.
 */
public class CategoryKurve extends Kurve {

	private CategoryItemRenderer renderer;

	public CategoryKurve(KurvenBeschreibung beschreibung) {
		super(beschreibung);
	}

	@Override
	protected KurvenSource makeSource() {
		return new CategoryKurvenSource(this);
	}

	/**
	 * The renderer of the description if it is a category renderer, otherwise one for the
	 * Darstellung of the description, styled like the curve. Built once and cached.
	 */
	public CategoryItemRenderer getRenderer() {
		if (renderer == null) {
			AbstractRenderer abstractRenderer = getKurveBeschreibung().getRenderer(getSeries());
			// A renderer from the description that is not a category renderer, such as an XY one,
			// fails this check and is replaced by the default.
			if (abstractRenderer instanceof CategoryItemRenderer) {
				// The description's renderer is taken unchanged; doStyleRenderer is applied only
				// to default renderers.
				renderer = (CategoryItemRenderer) abstractRenderer;
			} else {
				renderer = doStyleRenderer(createDefaultRenderer());
			}
		}
		return renderer;
	}

	private AbstractCategoryItemRenderer createDefaultRenderer() {
		KurvenBeschreibung kurveDesc = getKurveBeschreibung();
		// Without a configured line width the stroke width is 1.
		int width = kurveDesc.getLineWidth() != null ? kurveDesc.getLineWidth().intValue() : 1;
		AbstractCategoryItemRenderer categoryRenderer;
		// SAEULE draws bars without a shadow, FLAECHE draws an area, PUNKTE draws shapes only and
		// LINIE_PUNKTE draws lines with shapes. Every other value, including LINIE, TREPPE and
		// DEVIATION, draws lines only. Shape and stroke are set for series 0 only.
		switch (kurveDesc.getDarstellung()) {
			case SAEULE:
				categoryRenderer = new BarRenderer();
				((BarRenderer) categoryRenderer).setShadowVisible(false);
				break;
			case FLAECHE:
				categoryRenderer = new AreaRenderer();
				break;
			case PUNKTE:
				// No stroke is set here because this renderer draws no lines.
				categoryRenderer = new LineAndShapeRenderer(false, true);
				categoryRenderer.setSeriesShape(0, getShape());
				break;
			case LINIE_PUNKTE:
				categoryRenderer = new LineAndShapeRenderer(true, true);
				categoryRenderer.setSeriesShape(0, getShape());
				categoryRenderer.setSeriesStroke(0, Utils.getStroke(width, kurveDesc.getLineStyle()));
				break;
			default:
				categoryRenderer = new LineAndShapeRenderer(true, false);
				categoryRenderer.setSeriesStroke(0, Utils.getStroke(width, kurveDesc.getLineStyle()));
				break;
		}
		return categoryRenderer;
	}

	private AbstractCategoryItemRenderer doStyleRenderer(AbstractCategoryItemRenderer categoryRenderer) {
		KurvenBeschreibung kurvenDesc = getKurveBeschreibung();
		// Without a colour, series 0 keeps the paint the renderer would otherwise look up.
		if (getColor() != null) {
			categoryRenderer.setSeriesPaint(0, getColor());
		}
		// Legend entry and visibility follow the description's flags for series 0.
		categoryRenderer.setSeriesVisibleInLegend(0, kurvenDesc.isLegendVisible());
		categoryRenderer.setSeriesVisible(0, kurvenDesc.isVisible());
		// Standard generators give every item a tooltip and an item label, but labels are shown
		// only when the description enables them.
		categoryRenderer.setDefaultToolTipGenerator(new StandardCategoryToolTipGenerator());
		categoryRenderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		categoryRenderer.setDefaultItemLabelsVisible(kurvenDesc.isItemLabelVisible());
		// The item label font is resized only when a size is configured.
		if (kurvenDesc.getItemLabelFontSize() != null) {
			categoryRenderer.setDefaultItemLabelFont(categoryRenderer.getDefaultItemLabelFont()
					.deriveFont(kurvenDesc.getItemLabelFontSize().floatValue()));
		}
		if (kurvenDesc.getBeschriftungColor() != null) {
			categoryRenderer.setDefaultItemLabelPaint(kurvenDesc.getBeschriftungColor());
		}
		return categoryRenderer;
	}
}
