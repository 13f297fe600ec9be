/*
 * Paints a square check-box icon in three settable colours for a toggle button. paintIcon fills
 * the background, outlines the border and, only while the button's model is selected, calls
 * paintSelected in the foreground colour. getControlSize sets both the drawn size and the reported
 * width and height, so a subclass that overrides it changes them together. The colours start in
 * the editable state, and the public constants give callers the colours for the other states.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Icon of the check boxes of a choice field, drawn in the colours of the field's state (editable,
 * not null, view only, cleared).
 */
public class CheckBoxIcon implements Icon {

	public static final Color EDITABLE_BD = Color.DARK_GRAY;
	public static final Color EDITABLE_BG = Color.WHITE;
	public static final Color EDITABLE_FG = Color.BLACK;
	public static final Color NOT_NULL_BG = new Color(255, 255, 204);
	public static final Color VIEW_ONLY_BD = Color.GRAY;
	public static final Color VIEW_ONLY_BG = new Color(238, 238, 238);
	public static final Color VIEW_ONLY_FG = Color.GRAY;
	public static final Color CLEARED_BG = Color.LIGHT_GRAY;

	/**
	 * The icon starts with the editable colours until a caller sets others.
	 */
	private Color border = EDITABLE_BD;
	private Color background = EDITABLE_BG;
	private Color foreground = EDITABLE_FG;

	public void setBorder(Color border) {
		this.border = border;
	}

	public Color getBorder() {
		return border;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public Color getBackground() {
		return background;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getForeground() {
		return foreground;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int size = getControlSize();
		g.setColor(background);
		g.fillRect(x, y, size, size);
		g.setColor(border);
		// Outlining at size - 1 keeps the border inside the filled 13 by 13 square: drawRect
		// covers width + 1 pixels.
		g.drawRect(x, y, size - 1, size - 1);
		// The component must be a JToggleButton, or the cast throws ClassCastException.
		if (((JToggleButton) c).getModel().isSelected()) {
			g.setColor(foreground);
			paintSelected(g, x, y);
		}
	}

	/**
	 * Draws the check mark in the current colour.
	 */
	protected void paintSelected(Graphics g, int x, int y) {
		int size = getControlSize();
		// Each stroke is drawn twice, one pixel lower the second time, to make it two pixels
		// thick; with size 13 the mark runs from (x+3, y+5) to (x+5, y+9) and on to (x+9, y+3).
		for (int i = 0; i < 2; ++i) {
			g.drawLine(x + 3, y + size / 2 - 1 + i, x + size / 2 - 1, y + size - 4 + i);
			g.drawLine(x + size / 2 - 1, y + size - 4 + i, x + size - 4, y + 3 + i);
		}
	}

	/**
	 * @return the width and height of the icon
	 */
	protected int getControlSize() {
		return 13;
	}

	@Override
	public int getIconWidth() {
		return getControlSize();
	}

	@Override
	public int getIconHeight() {
		return getControlSize();
	}
}
