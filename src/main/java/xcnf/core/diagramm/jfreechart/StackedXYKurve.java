/*
 * Supplies the renderer for one curve of a stacked XY bar chart. A renderer configured on the
 * curve's description takes precedence, and marker curves fall back to the parent's renderer.
 */
package xcnf.core.diagramm.jfreechart;

import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.Kurvenart;

/**
 * Stellt eine Kurve in einem XY-Diagramm dar.	<p>
 *
 */
public final class StackedXYKurve extends XYKurve {


    public StackedXYKurve(KurvenBeschreibung beschreibung) {
        super(beschreibung);
    }

	@Override
	public XYItemRenderer getRenderer() {
        KurvenBeschreibung kurveDesc = getKurveBeschreibung();
        AbstractRenderer abstractRenderer = kurveDesc.getRenderer(getSeries());
        // A configured XYItemRenderer is returned as is, without the styling applied below.
        if (abstractRenderer instanceof XYItemRenderer) {
            return (XYItemRenderer) abstractRenderer;
        }
        if (getKurveBeschreibung().getKurvenart() == Kurvenart.MARKER) {
            return super.getRenderer();
        }
		// Every other curve becomes a stacked bar with its shadow turned off, and the shared
		// styling is applied last.
		XYItemRenderer renderer = new StackedXYBarRenderer();
		((XYBarRenderer)renderer).setShadowVisible(false);
		return doStyleRenderer(renderer);
	}

}
