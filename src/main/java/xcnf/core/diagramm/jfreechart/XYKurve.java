/*
 * Builds the chart data source and the renderer for one curve from its KurvenBeschreibung.
 * makeSource picks the source type from the description, and getRenderer makes the renderer lazily
 * on first use and keeps it in a field. getRenderer first tries a renderer supplied by the
 * description; only when there is none does it build one per Darstellung and style it through
 * doStyleRenderer. The symbol and label limits are checked against the row count of the source, so
 * the source must be available before the renderer is asked for.
 */
package xcnf.core.diagramm.jfreechart;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Optional;

import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.DeviationRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.diagramm.Darstellung;
import xcnf.core.diagramm.Kurve;
import xcnf.core.diagramm.KurvenBeschreibung;
import xcnf.core.diagramm.Kurvenart;
import xcnf.core.diagramm.Utils;

public class XYKurve extends Kurve {

  /**
   * Filled on the first getRenderer call; later calls return this same instance.
   */
  private XYItemRenderer renderer;

  public XYKurve(KurvenBeschreibung beschreibung) {
    super(beschreibung);
  }

  @Override
  protected KurvenSource makeSource() {
    // The checks run in a fixed order: a custom class name wins, then marker curves, then several
    // Y columns, and the plain XYKurvenSource is the fallback.
    KurvenBeschreibung kurveDesc = getKurveBeschreibung();
    String kurvenSourceClassName = kurveDesc.getKurvenSourceClassName();
    if (kurvenSourceClassName != null) {
      try {
        // The custom class is loaded through the diagram's view context and must be an
        // XYKurvenSource; any reflection failure is rethrown as IllegalArgumentException with the
        // class name.
        return ViewContexts.newInstanceOf(kurveDesc.getDiagrammBdo().getViewContext(),
            kurvenSourceClassName, XYKurvenSource.class, this);
      } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
        throw new IllegalArgumentException("Failed to create custom kurvenSource named '"
            + kurvenSourceClassName + "'.", failure);
      }
    }
    if (kurveDesc.getKurvenart() == Kurvenart.MARKER) {
      return new MarkerKurvenSource(this);
    }
    // Several Y columns go to TableXYSource, except for DEVIATION, where the extra columns are the
    // band limits of one series.
    if (kurveDesc.getYColNamesAsArray().length > 1 && kurveDesc.getDarstellung() != Darstellung.DEVIATION) {
      return new TableXYSource(this);
    }
    return new XYKurvenSource(this);
  }

  public XYItemRenderer getRenderer() {
    if (renderer == null) {
      KurvenBeschreibung kurveDesc = getKurveBeschreibung();
      // A renderer from the description is kept only if it is an XYItemRenderer; any other type
      // leaves the field null, and the default path below then runs.
      AbstractRenderer abstractRenderer = kurveDesc.getRenderer(getSeries());
      if (abstractRenderer instanceof XYItemRenderer)
        renderer = (XYItemRenderer)abstractRenderer;

      if (renderer instanceof XYLineAndShapeRenderer) {
        // Renderer mit Twaks konfigurieren
        XYLineAndShapeRenderer lineAndShapeRenderer = (XYLineAndShapeRenderer)renderer;
        // Symbols are drawn only when there is no limit or the row count stays within it; for
        // example, with a limit of 50 and 120 rows they are hidden. The cast requires the source
        // to be an XYKurvenSource.
        boolean showSymbols = kurveDesc.getMaxSymbols() == null
            || ((XYKurvenSource)getSource()).getDataRowCount() <= kurveDesc.getMaxSymbols().intValue();
        lineAndShapeRenderer.setDefaultShapesVisible(showSymbols);
      }
    }
    // Reached when the description gave no usable renderer; only this default renderer goes
    // through doStyleRenderer.
    if (renderer == null) {
      // Renderer aus der Darstellungastypstabelle
      KurvenBeschreibung kurveDesc = getKurveBeschreibung();
      renderer = createDefaultRenderer(kurveDesc);
      renderer = doStyleRenderer(renderer);
    }
    return renderer;
  }

  private XYItemRenderer createDefaultRenderer(KurvenBeschreibung kurveDesc) {
    AbstractXYItemRenderer renderer;

    // Without a configured line width, the stroke width is 1.
    int width = kurveDesc.getLineWidth() != null ? kurveDesc.getLineWidth().intValue() : 1;

    switch (kurveDesc.getDarstellung()) {
      case PUNKTE:
        // Points only, with no connecting line; selected items use the selection shape.
        renderer = new XYSelectionLineAndShapeRenderer(false, true);
        ((XYSelectionLineAndShapeRenderer)renderer).setSelectionShape(getSelectionShape());
        renderer.setSeriesShape(0, getShape());
        break;

      case SAEULE:
        renderer = new XYBarRenderer();
        ((XYBarRenderer)renderer).setShadowVisible(false);
        break;

      case FLAECHE:
        renderer = new XYAreaRenderer();
        // With an area colour, the area is filled in that colour and outlined in the curve colour;
        // without one, the curve colour alone paints it.
        if (kurveDesc.getAreaColor() != null) {
          ((XYAreaRenderer)renderer).setSeriesFillPaint(0, kurveDesc.getAreaColor());
          ((XYAreaRenderer)renderer).setSeriesOutlinePaint(0, getColor());
          ((XYAreaRenderer)renderer).setOutline(true);
          ((XYAreaRenderer)renderer).setUseFillPaint(true);
          renderer.setSeriesPaint(0, getColor());
        } else {
          renderer.setSeriesPaint(0, getColor());
        }
        break;

      case DEVIATION:
        // Draws the line without shapes, plus a band between the start and end Y values, filled
        // with the area colour or with a brighter curve colour.
        renderer = new DeviationRenderer(true, false);
        if (kurveDesc.getAreaColor() != null) {
          ((DeviationRenderer)renderer).setSeriesFillPaint(0, kurveDesc.getAreaColor());
        } else {
          ((DeviationRenderer)renderer).setSeriesFillPaint(0, getColor().brighter());
        }
        break;

      case LINIE_PUNKTE:
        // Uses the same symbol limit as getRenderer, so a long series is drawn as a line only.
        boolean showSymbols = kurveDesc.getMaxSymbols() == null
          || ((XYKurvenSource)getSource()).getDataRowCount() <= kurveDesc.getMaxSymbols().intValue();
        renderer = new XYSelectionLineAndShapeRenderer(true, showSymbols);
        renderer.setSeriesShape(0, getShape());
        renderer.setSeriesStroke(0, Utils.getStroke(width, kurveDesc.getLineStyle()));
        ((XYSelectionLineAndShapeRenderer)renderer).setSelectionShape(getSelectionShape());
        // An area colour here fills the symbols and turns off their outlines.
        if (kurveDesc.getAreaColor() != null) {
          ((XYLineAndShapeRenderer)renderer).setSeriesFillPaint(0, kurveDesc.getAreaColor());
          ((XYLineAndShapeRenderer)renderer).setUseFillPaint(true);
          ((XYLineAndShapeRenderer)renderer).setDrawOutlines(false);
        }
        break;

      case TREPPE:
        renderer = new TreppeRenderer();
        renderer.setSeriesStroke(0, Utils.getStroke(width, kurveDesc.getLineStyle()));
        break;

      default:
        // Any other Darstellung gets a plain line without symbols.
        renderer = new XYLineAndShapeRenderer(true, false);
        renderer.setSeriesStroke(0, Utils.getStroke(width, kurveDesc.getLineStyle()));
    }

    return renderer;
  }

  protected XYItemRenderer doStyleRenderer(XYItemRenderer renderer) {
    KurvenBeschreibung kurvenDesc = getKurveBeschreibung();
    // Area renderers are skipped because createDefaultRenderer has already set their series paint.
    if (!(renderer instanceof XYAreaRenderer)) {
      renderer.setSeriesPaint(0, getColor());
    }
    renderer.setSeriesVisibleInLegend(0, kurvenDesc.isLegendVisible());
    renderer.setSeriesVisible(0, kurvenDesc.isVisible());

    // The tooltip shows the series key, then X formatted as a date in the configured locale, then
    // Y with two decimals.
    renderer.setDefaultToolTipGenerator(new StandardXYToolTipGenerator(
        "{0}: ({1}, {2})",
        new SimpleDateFormat("dd.MM.yyyy HH:mm", XCNFSettings.getInstance().getFormatLocale()),
        new DecimalFormat("0.00")
    ));

    // Labels are switched on only if they are wanted and the row count does not exceed the
    // optional label limit; otherwise the renderer's own default stays.
    if (kurvenDesc.isItemLabelVisible()// gewünschte sichtbarkeit der Beschriftungen
        && (kurvenDesc.getMaxItemLabels() == null // ... und Anzahl Kurvenpunkte okay
        || ((XYKurvenSource)getSource()).getDataRowCount() <= kurvenDesc.getMaxItemLabels().intValue())) {
      renderer.setDefaultItemLabelsVisible(true);
    }

    Optional<NumberFormat> formater = getSource().getNumberFormat();
    // With a number format from the source, each label shows just the Y value in that format;
    // otherwise the library's default label generator is used.
    XYItemLabelGenerator labelGenerator = formater.isPresent()
      ? new StandardXYItemLabelGenerator("{2}", formater.get(), formater.get())
      : new StandardXYItemLabelGenerator();

    renderer.setDefaultItemLabelGenerator(labelGenerator);
    if (kurvenDesc.getItemLabelFontSize() != null) {
      // Only the size changes; the font family and style come from the renderer's current label
      // font.
      renderer.setDefaultItemLabelFont(renderer.getDefaultItemLabelFont().deriveFont(kurvenDesc.getItemLabelFontSize().floatValue()));
    }
    if (kurvenDesc.getBeschriftungColor() != null) {
      renderer.setDefaultItemLabelPaint(kurvenDesc.getBeschriftungColor());
    }
    return renderer;
  }

}
