package xcnf.core.diagramm.jfreechart;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.text.TextUtils;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;

/**
 * Mehrzeilige Achsenbeschriftung im JFreeChart.
 * 
 * Die §-Zeichen werden als Zeilenumbruch interpretiert..
 * 
 * @see org.jfree.chart.axis.NumberAxis
 */
public final class NumberAxisMultiLine extends NumberAxis {

  private static final long serialVersionUID = 1L;

  /**
   * Until the first auto range is computed, this is the widest possible range, so any finite bound
   * counts as inside it and both arrows show.
   */
  private Range autoRange = new Range(-Double.MAX_VALUE, Double.MAX_VALUE);

  /**
   * Default-Constructor.
   */
  public NumberAxisMultiLine() {
    super();
    makeArrows();
  }

  /**
   * Konstruktor mit {@code label}.
   * 
   * @param label
   *          {@code String} des Labels
   */
  public NumberAxisMultiLine(final String label) {
    super(label);
    makeArrows();
  }

  /**
   * Set the arrows.
   */
  private void makeArrows() {
    // Each arrow has its tip at the origin and its base 8 pixels back; y grows downward, so the
    // tip of the up arrow is its topmost point.
    final Polygon upArrow = new Polygon();
    upArrow.addPoint(0, 0);
    upArrow.addPoint(-4, 8);
    upArrow.addPoint(4, 8);
    setUpArrow(upArrow);
    
    final Polygon downArrow = new Polygon();
    downArrow.addPoint(0, 0);
    downArrow.addPoint(-4, -8);
    downArrow.addPoint(4, -8);
    setDownArrow(downArrow);
    
    final Polygon rightArrow = new Polygon();
    rightArrow.addPoint(0, 0);
    rightArrow.addPoint(-8, -5);
    rightArrow.addPoint(-8, 5);
    setRightArrow(rightArrow);
    
    final Polygon leftArrow = new Polygon();
    leftArrow.addPoint(0, 0);
    leftArrow.addPoint(8, -5);
    leftArrow.addPoint(8, 5);
    setLeftArrow(leftArrow);
  }

  /**
   * Draws the axis label, one line per line break.
   * 
   * @param label
   *          the label text ({@code null} permitted).
   * @param g2
   *          the graphics device.
   * @param plotArea
   *          the area within which the axes and data are drawn.
   * @param dataArea
   *          the area within which the data is drawn.
   * @param edge
   *          the location of the axis.
   * @param state
   *          the axis state (in/out parameter, {@code null} not
   *          permitted).
   * 
   * @return The axis state after the label has been drawn (never {@code null}).
   */
  protected AxisState drawLabel(final String label,
                                final Graphics2D g2,
                                final Rectangle2D plotArea,
                                final Rectangle2D dataArea,
                                final RectangleEdge edge,
                                final AxisState state) {
    // A null state is rejected before the empty-label check, so it fails even when there is no
    // label.
    if (state == null) {
      throw new IllegalArgumentException("Null 'state' argument.");
    }

    // A null or empty label reserves no space: the cursor is returned unmoved.
    if (Strings.isNullOrEmpty(label)) {
      return state;
    }

    final Font font = getLabelFont();
    final RectangleInsets insets = getLabelInsets();
    g2.setFont(font);
    g2.setPaint(getLabelPaint());

    final FontMetrics fm = g2.getFontMetrics();

    // Both '§' and '\n' break lines, and empty pieces are dropped, so "A§§B" gives two lines.
    final List<String> labels = Splitter.on('\n').omitEmptyStrings().splitToList(label.replace('§', '\n'));
    double heigthMax = 0.0;
    double heigthSum = 0.0;
    double widthMax = 0.0;

    for (String lbl : labels) {
      final Rectangle2D bounds = TextUtils.getTextBounds(lbl, g2, fm);
      heigthMax = Math.max(heigthMax, bounds.getHeight());
      heigthSum += bounds.getHeight();
      widthMax = Math.max(widthMax, bounds.getWidth());
    }

    // The unrotated box is as wide as the widest line and as high as all lines together; lines 12
    // high and 40 and 60 wide give 60 x 24.
    Rectangle2D labelBounds = new Rectangle2D.Double(0.0, 0.0, widthMax, heigthSum);
    if (RectangleEdge.TOP.equals(edge)) {
      final AffineTransform t = AffineTransform.getRotateInstance(getLabelAngle(), labelBounds.getCenterX(),
          labelBounds.getCenterY());
      final Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);

      labelBounds = rotatedLabelBounds.getBounds2D();
      final double labelx = labelLocationX(getLabelLocation(), dataArea);
      // The label is centred in the middle of the band reserved above the cursor, inside the
      // bottom inset.
      double labely = state.getCursor() - insets.getBottom() - labelBounds.getHeight() / 2.0
          - heigthMax * (labels.size() - 1) / 2.0;
      final TextAnchor anchor = labelAnchorH(getLabelLocation());
      for (String lbl : labels) {
        TextUtils.drawRotatedString(lbl, g2, (float) labelx, (float) labely, anchor, getLabelAngle(), TextAnchor.CENTER);
        labely += heigthMax;
      }
      state.cursorUp(insets.getTop() + labelBounds.getHeight() + insets.getBottom());
    }
    else if (RectangleEdge.BOTTOM.equals(edge)) {
      final AffineTransform t = AffineTransform.getRotateInstance(getLabelAngle(), labelBounds.getCenterX(),
          labelBounds.getCenterY());
      final Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);

      labelBounds = rotatedLabelBounds.getBounds2D();
      final double labelx = labelLocationX(getLabelLocation(), dataArea);
      double labely = state.getCursor() + insets.getTop() + labelBounds.getHeight() / 2.0
          - heigthMax * (labels.size() - 1) / 2.0;
      final TextAnchor anchor = labelAnchorH(getLabelLocation());
      for (String lbl : labels) {
        TextUtils.drawRotatedString(lbl, g2, (float) labelx, (float) labely, anchor, getLabelAngle(), TextAnchor.CENTER);
        labely += heigthMax;
      }
      state.cursorDown(insets.getTop() + labelBounds.getHeight() + insets.getBottom());
    }
    else if (RectangleEdge.LEFT.equals(edge)) {
      // The left edge turns the text by a further quarter turn, so at label angle 0 a 60 x 24 box
      // becomes 24 x 60.
      final AffineTransform t = AffineTransform.getRotateInstance(getLabelAngle() - Math.PI / 2.0,
          labelBounds.getCenterX(), labelBounds.getCenterY());
      final Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);

      labelBounds = rotatedLabelBounds.getBounds2D();
      final double x0 = state.getCursor();
      final double x1 = insets.getRight();
      // offset of the first line so that all lines fit left of the cursor
      final double x2 = heigthMax / 2.0 + heigthMax * (labels.size() - 1);
      // With heigthMax 12 and three lines, x2 is 6 + 24 = 30, so the first line is centred 30 left
      // of the right inset and the last one 6 left of it.
      double labelx = x0 - x1 - x2;
      final double labely = labelLocationY(getLabelLocation(), dataArea);
      final TextAnchor anchor = labelAnchorV(getLabelLocation());
      for (String lbl : labels) {
        TextUtils.drawRotatedString(lbl, g2, (float) labelx, (float) labely, anchor, getLabelAngle() - Math.PI / 2.0,
            anchor);
        // Every line advances by the tallest line's height, so lines are evenly spaced even when
        // their heights differ.
        labelx += heigthMax;
      }
      // The reserved width is the rotated box width, which at label angle 0 is the sum of the line
      // heights.
      state.cursorLeft(insets.getLeft() + labelBounds.getWidth() + insets.getRight());
    }
    else if (RectangleEdge.RIGHT.equals(edge)) {
      final AffineTransform t = AffineTransform.getRotateInstance(getLabelAngle() + Math.PI / 2.0,
          labelBounds.getCenterX(), labelBounds.getCenterY());
      final Shape rotatedLabelBounds = t.createTransformedShape(labelBounds);

      labelBounds = rotatedLabelBounds.getBounds2D();
      double labelx = state.getCursor() + insets.getLeft() + labelBounds.getWidth() / 2.0
          + heigthMax * (labels.size() - 1) / 2.0;
      final double labely = labelLocationY(getLabelLocation(), dataArea);
      final TextAnchor anchor = labelAnchorV(getLabelLocation());
      for (String lbl : labels) {
        TextUtils.drawRotatedString(lbl, g2, (float) labelx, (float) labely, anchor, getLabelAngle() + Math.PI / 2.0,
            anchor);
        labelx -= heigthMax;
      }
      state.cursorRight(insets.getLeft() + labelBounds.getWidth() + insets.getRight());
    }
    return state;
  }

  /**
   * Sets the range for the axis and then changes the visibility of the axis
   * arrows depending on whether the range lies within the automatic range.
   * 
   * @param range
   *          the new range ({@code null} not permitted).
   * @param turnOffAutoRange
   *          a flag that controls whether or not the auto range is
   *          automatically turned off.
   * @param notify
   *          a flag that controls whether listeners are notified.
   */
  @Override
  public void setRange(final Range range, final boolean turnOffAutoRange, final boolean notify) {
    super.setRange(range, turnOffAutoRange, notify);
    // An arrow shows only when that bound lies strictly inside the last auto range, i.e. data lies
    // beyond the visible part.
    setNegativeArrowVisible(range.getLowerBound() > autoRange.getLowerBound());
    setPositiveArrowVisible(range.getUpperBound() < autoRange.getUpperBound());
  }

  /**
   * Rescales the axis to ensure that all data is visible and remembers
   * the resulting range.
   * 
   * @see org.jfree.chart.axis.NumberAxis#autoAdjustRange()
   */
  @Override
  protected void autoAdjustRange() {
    super.autoAdjustRange();
    // This must follow the super call so that it holds the range just computed from the data.
    autoRange = getRange();
    setNegativeArrowVisible(false);
    setPositiveArrowVisible(false);
  }
}
