/*
 * Paints a solid frame in one colour whose four sides each have their own thickness, and reports
 * those same thicknesses as the border insets, so the component's content starts inside the
 * painted strips.
 */
package xcnf.report.pdf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A rectangle border painted in a single color.
 */
public final class EmptBorder extends AbstractBorder {
    private static final long serialVersionUID = 1L;

    private final int top;
    private final int left;
    private final int bottom;
    private final int right;
    private final Color color;

    /**
     * Gibt die "Farbe"/Liniebreiten mit, um den Rand zu beschreiben
     *
     * @param t
     *            top
     * @param l
     *            left
     * @param b
     *            bottom
     * @param r
     *            right
     * @param c
     *            color
     */
    public EmptBorder(final int t, final int l, final int b, final int r, final Color c) {
        super();
        this.top = t;
        this.left = l;
        this.bottom = b;
        this.right = r;
        this.color = c;
    }

    @Override
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width,
            final int height) {
        final Color oldColor = g.getColor();
        // The previous colour is saved before drawing and restored afterwards, so any painting
        // that follows on the same Graphics is not drawn in the border colour.
        g.setColor(color);

        // left
        g.fillRect(x, y, left, height);
        // right
        g.fillRect(x + width - right, y, right, height);
        // top
        g.fillRect(x + left, y, width - left - right, top);
        // bottom
        g.fillRect(x + left, y + height - bottom, width - left - right, bottom);

        // The top and bottom strips span only width - left - right between the side strips; for
        // width 100, left 2 and right 3, the top strip starts at x + 2 and is 95 wide, so no
        // corner is painted twice.
        g.setColor(oldColor);
    }

    @Override
    public Insets getBorderInsets(final Component c) {
        return new Insets(top, left, bottom, right);
    }

    @Override
    public Insets getBorderInsets(final Component c, final Insets insets) {
        // Fills and returns the insets object it was given, without allocating a new one.
        insets.left = left;
        insets.top = top;
        insets.right = right;
        insets.bottom = bottom;

        return insets;
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }
}
