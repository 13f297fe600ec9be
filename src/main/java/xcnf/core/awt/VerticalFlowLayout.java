package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays the visible components of a container out top to bottom in one column, each at its
 * preferred height, with {@code vgap} pixels between them and around them and {@code hgap} pixels
 * left and right. With {@code hfill} each component takes the whole width, otherwise its
 * preferred width at the left. With {@code vfill} the last component takes the remaining height.
 * Without vfill, {@code align} places the column at the top, middle or bottom of spare height.
 */
public class VerticalFlowLayout implements LayoutManager, Serializable {

	private static final long serialVersionUID = 1L;

	/** The column starts at the top. */
	public static final int TOP = 0;
	/** The column is centred vertically. */
	public static final int MIDDLE = 1;
	/** The column ends at the bottom. */
	public static final int BOTTOM = 2;

	private final int align;
	private final int hgap;
	private final int vgap;
	private final boolean hfill;
	private final boolean vfill;

	/**
	 * Top aligned, 5 pixel gaps, components take the whole width.
	 */
	public VerticalFlowLayout() {
		this(TOP, 5, 5, true, false);
	}

	/**
	 * The given alignment, 5 pixel gaps, components take the whole width.
	 */
	public VerticalFlowLayout(int align) {
		this(align, 5, 5, true, false);
	}

	public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
		this.hfill = hfill;
		this.vfill = vfill;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			int width = 0;
			int height = 0;
			int visible = 0;
			for (Component component : target.getComponents()) {
				if (!component.isVisible()) continue;
				final Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
				width = Math.max(width, size.width);
				height += size.height;
				visible++;
			}
			final Insets insets = target.getInsets();
			// A gap above, below and between the components, e.g. 3 components and vgap 5 add 20.
			return new Dimension(width + 2 * hgap + insets.left + insets.right,
					height + (visible + 1) * vgap + insets.top + insets.bottom);
		}
	}

	@Override
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			final int width = target.getWidth() - insets.left - insets.right - 2 * hgap;
			final int height = target.getHeight() - insets.top - insets.bottom;
			final Component[] components = target.getComponents();

			int last = -1;
			int used = vgap;
			for (int i = 0; i < components.length; i++) {
				if (!components[i].isVisible()) continue;
				used += components[i].getPreferredSize().height + vgap;
				last = i;
			}

			int y = insets.top + vgap;
			if (!vfill) {
				if (align == MIDDLE) {
					y += Math.max((height - used) / 2, 0);
				} else if (align == BOTTOM) {
					y += Math.max(height - used, 0);
				}
			}
			final int x = insets.left + hgap;
			for (int i = 0; i < components.length; i++) {
				final Component component = components[i];
				if (!component.isVisible()) continue;
				final Dimension size = component.getPreferredSize();
				final int w = hfill ? width : Math.min(size.width, width);
				int h = size.height;
				if (vfill && i == last) {
					h = Math.max(insets.top + height - vgap - y, h);
				}
				component.setBounds(x, y, w, h);
				y += h + vgap;
			}
		}
	}
}
