/*
 * A line-and-shape renderer that can give selected items a different shape and can show labels for
 * modified items in edit mode. drawItem records the dataset currently being painted before the
 * superclass draws the item. The superclass then calls getItemShape and isItemLabelVisible, which
 * use that recorded dataset, with row as the series and column as the item.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

public class XYSelectionLineAndShapeRenderer extends XYLineAndShapeRenderer {

  private static final long serialVersionUID = 1L;

  private Shape mSelectionShape;

  /**
   * Set on each drawItem call; it is null when the dataset being drawn is not a KurvenSource.
   */
  private KurvenSource mDataset;

  private boolean mIsInEditMode;

  public XYSelectionLineAndShapeRenderer() {
    super();
  }

  public XYSelectionLineAndShapeRenderer(boolean lines, boolean shapes) {
    super(lines, shapes);
  }

  public void setSelectionShape(Shape selectionShape) {
    mSelectionShape = selectionShape;
  }

  public Shape getSelectionShape() {
    return mSelectionShape;
  }

  public void setIsInEditMode(boolean isInEditMode) {
    mIsInEditMode = isInEditMode;
  }

  public boolean isInEditMode() {
    return mIsInEditMode;
  }

  /**
   * The selection shape is used only when one is set and the dataset reports the item as selected;
   * otherwise the series shape is used.
   */
  public Shape getItemShape(int row, int column) {
    // renders the shape as selected for selected item identified by row and column

    if ((mDataset != null) && (getSelectionShape() != null) && mDataset.isSelected(row, column))
      return getSelectionShape();
    else
      return lookupSeriesShape(row);
  }


  @Override
  public void drawItem(Graphics2D graphics, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {

    // is invoked with each dataset for every item to be painted

    mDataset = dataset instanceof KurvenSource ? (KurvenSource)dataset : null;

    super.drawItem(graphics, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
  }


  /**
   * In edit mode, a modified item shows its label even when series labels are off.
   */
  public boolean isItemLabelVisible(int row, int column) {

    // is invoked to handle the visibility of item labels during painting of an item

    return (mIsInEditMode && (mDataset != null) && mDataset.isModified(row, column))
           || isSeriesItemLabelsVisible(row);
  }

}
