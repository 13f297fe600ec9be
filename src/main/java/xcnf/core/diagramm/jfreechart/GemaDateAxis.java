/*
 * Date axis that draws its own arrow shapes, can rotate horizontal tick labels by a given angle,
 * and shows its range arrows only where the visible range lies inside the range found by the last
 * automatic adjustment. autoAdjustRange records that range and hides both arrows; later setRange
 * calls compare their new bounds with it.
 */
package xcnf.core.diagramm.jfreechart;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTick;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.Tick;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.Range;

/**
 * Implements a gema-specific JFreeChart DateAxis
 *
 */
public final class GemaDateAxis extends DateAxis {
    private static final long serialVersionUID = 1L;

    private final TextAnchor anchor;
    private final TextAnchor rotationAnchor;
    private final double angle;

    /**
     * Until autoAdjustRange first runs, the bounds are the smallest positive double and the
     * largest double, so any range whose lower bound is above that tiny value shows the negative
     * arrow.
     */
    private Range autoRange = new Range(Double.MIN_VALUE, Double.MAX_VALUE);

    /**
     * Creates a standard GemaDateAxis (without rotated labels)
     */
    public GemaDateAxis() {
        // An angle of 0 makes refreshTicksHorizontal fall back to the inherited tick layout, so
        // these anchors do not reach the ticks there.
        this(TextAnchor.CENTER_LEFT, TextAnchor.BOTTOM_LEFT, 0);
    }

    /**
     * Creates a GemaDateAxis with rotated labels
     *
     * @param anchor the anchor
     * @param rotationAnchor the rotation anchor
     * @param angle the angle
     */
    public GemaDateAxis(final TextAnchor anchor, final TextAnchor rotationAnchor, final double angle) {
        this.anchor = anchor;
        this.rotationAnchor = rotationAnchor;
        this.angle = angle;

        this.makeArrows();
    }

    /**
     * Up and down arrows are 8 pixels wide and 8 high with their tip at the origin; left and right
     * arrows are 8 pixels long and 10 high with their tip at (0, 5).
     */
    private void makeArrows() {
        // the up-arrow
        final Polygon upArrow = new Polygon();
        upArrow.addPoint(0, 0);
        upArrow.addPoint(-4, 8);
        upArrow.addPoint(4, 8);

        this.setUpArrow(upArrow);

        // the down-arrow
        final Polygon downArrow = new Polygon();
        downArrow.addPoint(0, 0);
        downArrow.addPoint(-4, -8);
        downArrow.addPoint(4, -8);

        this.setDownArrow(downArrow);

        // the right-arrow
        final Polygon rightArrow = new Polygon();
        rightArrow.addPoint(0, 5);
        rightArrow.addPoint(-8, 0);
        rightArrow.addPoint(-8, 10);

        this.setRightArrow(rightArrow);

        // the left-arrow
        final Polygon leftArrow = new Polygon();
        leftArrow.addPoint(0, 5);
        leftArrow.addPoint(8, 0);
        leftArrow.addPoint(8, 10);

        this.setLeftArrow(leftArrow);
    }

    @Override
    public List<Tick> refreshTicksHorizontal(final Graphics2D g2, final Rectangle2D dataArea, final RectangleEdge edge) {
        // Only a positive zero takes the inherited path, since the raw bit pattern of -0.0 is not
        // zero.
        if (Double.doubleToRawLongBits(this.angle) == 0) {
            // no rotation needed
            return super.refreshTicksHorizontal(g2, dataArea, edge);
        }

        this.setVerticalTickLabels(true);

        final List<Tick> result = new ArrayList<>();

        final Font tickLabelFont = this.getTickLabelFont();
        g2.setFont(tickLabelFont);

        if (this.isAutoTickUnitSelection()) {
            this.selectAutoTickUnit(g2, dataArea, edge);
        }

        // Ticks are built here so each carries the configured anchors and angle; they run from the
        // lowest visible tick up to, but excluding, the maximum date. A hidden date is rolled
        // forward with rollDate, a shown one advanced by one tick unit in the default time zone.
        final DateTickUnit unit = this.getTickUnit();
        Date tickDate = this.calculateLowestVisibleTickValue(unit);
        final Date upperDate = this.getMaximumDate();
        while (tickDate.before(upperDate)) {

            if (!this.isHiddenValue(tickDate.getTime())) {
                // work out the value, label and position
                String tickLabel;
                final DateFormat formatter = this.getDateFormatOverride();
                if (formatter != null) {
                    tickLabel = formatter.format(tickDate);
                } else {
                    tickLabel = this.getTickUnit().dateToString(tickDate);
                }

                result.add(new DateTick(tickDate, tickLabel, this.anchor, this.rotationAnchor, this.angle));

                tickDate = unit.addToDate(tickDate, Calendar.getInstance().getTimeZone());
            } else {
                tickDate = unit.rollDate(tickDate);
            }
        }
        return result;
    }

    @Override
    public void setRange(final Range range, final boolean turnOffAutoRange, final boolean notify) {
        // The arrow flags compare the requested range with autoRange; e.g. with an auto range of 0
        // to 100, a range of 10 to 100 shows only the negative arrow.
        super.setRange(range, turnOffAutoRange, notify);

        // show arrows only where the range is narrower than the auto range
        this.setNegativeArrowVisible(range.getLowerBound() > this.autoRange.getLowerBound());
        this.setPositiveArrowVisible(range.getUpperBound() < this.autoRange.getUpperBound());
    }

    @Override
    protected void autoAdjustRange() {
        super.autoAdjustRange();

        // The adjusted range becomes the reference for setRange, and both arrows are hidden
        // because the view now covers the whole auto range.
        this.autoRange = this.getRange();
        this.setNegativeArrowVisible(false);
        this.setPositiveArrowVisible(false);
    }
}
