/*
 * Border layout that measures and places its five regions under the container's tree lock, with
 * two changes to placement. North spans the full inner width. South is placed only between the
 * east and west columns, and east and west run from below north down to the bottom. Before reading
 * its preferred size, each child is first sized to the width or height it will get. A shared
 * lookup resolves relative constraints to the absolute regions and drops invisible children.
 */
package xcnf.core.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/** 
 *
 * @see BorderLayout 
 */
public final
class XBorderLayout extends BorderLayout {
	
	private static final long serialVersionUID = 1L;

	public
	XBorderLayout() {
		this(0, 0);
	}
	
	public
	XBorderLayout(int hgap, int vgap) {
		super(hgap, vgap);
	}
	
	@Override
	public
	Dimension minimumLayoutSize(Container target) {
		// The tree lock keeps the child set and their sizes from changing while they are measured.
		synchronized(target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			Insets insets = target.getInsets();
			Component c;
			boolean ltr = target.getComponentOrientation().isLeftToRight();
			
			// East and west are added first, each with one hgap, so that their total width is
			// known before north and south are measured.
			if((c = getChildComponent(EAST, ltr)) != null) {
				Dimension d = c.getMinimumSize();
				dim.width += d.width + getHgap();
				dim.height = Math.max(d.height, dim.height);
			}
			if((c = getChildComponent(WEST, ltr)) != null) {
				Dimension d = c.getMinimumSize();
				dim.width += d.width + getHgap();
				dim.height = Math.max(d.height, dim.height);
			}
			// This is taken before center is added, so it holds only the side columns.
			int eastWestWidth = dim.width;
			if((c = getChildComponent(CENTER, ltr)) != null) {
				Dimension d = c.getMinimumSize();
				dim.width += d.width;
				dim.height = Math.max(d.height, dim.height);
			}
			if((c = getChildComponent(NORTH, ltr)) != null) {
				Dimension d = c.getMinimumSize();
				// North and south are counted beside the side columns rather than across them. For
				// example, east 50, west 40, hgap 5 and center 100 give a width of 200; a north of
				// 150 then gives max(150 + 100, 200) = 250.
				dim.width = Math.max(d.width + eastWestWidth, dim.width);
				dim.height += d.height + getVgap();
			}
			if((c = getChildComponent(SOUTH, ltr)) != null) {
				Dimension d = c.getMinimumSize();
				dim.width = Math.max(d.width + eastWestWidth, dim.width);
				dim.height += d.height + getVgap();
			}
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
			
			return dim;
		}
	}

	/**
	 * Same sums as minimumLayoutSize, but using preferred sizes.
	 */
	@Override
	public
	Dimension preferredLayoutSize(Container target) {
		synchronized(target.getTreeLock()) {
			Dimension dim = new Dimension(0, 0);
			Insets insets = target.getInsets();
			Component c;
			boolean ltr = target.getComponentOrientation().isLeftToRight();
			
			if((c = getChildComponent(EAST, ltr)) != null) {
				Dimension d = c.getPreferredSize();
				dim.width += d.width + getHgap();
				dim.height = Math.max(d.height, dim.height);
			}
			if((c = getChildComponent(WEST, ltr)) != null) {
				Dimension d = c.getPreferredSize();
				dim.width += d.width + getHgap();
				dim.height = Math.max(d.height, dim.height);
			}
			int eastWestWidth = dim.width;
			if((c = getChildComponent(CENTER, ltr)) != null) {
				Dimension d = c.getPreferredSize();
				dim.width += d.width;
				dim.height = Math.max(d.height, dim.height);
			}
			if((c = getChildComponent(NORTH, ltr)) != null) {
				Dimension d = c.getPreferredSize();
				dim.width = Math.max(d.width + eastWestWidth, dim.width);
				dim.height += d.height + getVgap();
			}
			if((c = getChildComponent(SOUTH, ltr)) != null) {
				Dimension d = c.getPreferredSize();
				dim.width = Math.max(d.width + eastWestWidth, dim.width);
				dim.height += d.height + getVgap();
			}
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;
			return dim;
		}
	}
	
	@Override
	public
	void layoutContainer(Container target) {
		synchronized(target.getTreeLock()) {
			Insets insets = target.getInsets();
			int top = insets.top;
			int bottom = target.getHeight() - insets.bottom;
			int left = insets.left;
			int right = target.getWidth() - insets.right;
			Component c;
			boolean ltr = target.getComponentOrientation().isLeftToRight();
			// The side widths, each with its hgap, are taken up front so that south can be placed
			// between the two columns before east and west are laid out.
			int eastWidth = 0;
			if((c = getChildComponent(EAST, ltr)) != null) {
				eastWidth = c.getPreferredSize().width + getHgap();
			}
			int westWidth = 0;
			if((c = getChildComponent(WEST, ltr)) != null) {
				westWidth = c.getPreferredSize().width + getHgap();
			}
			if((c = getChildComponent(NORTH, ltr)) != null) {
				// Setting the final width first lets a preferred height that depends on width be
				// read for this width.
				c.setSize(right - left, c.getHeight());
				Dimension d = c.getPreferredSize();
				c.setBounds(left, top, right - left, d.height);
				top += d.height + getVgap();
			}
			if((c = getChildComponent(SOUTH, ltr)) != null) {
				// Example: width 300, no insets, east 50 and west 40 with hgap 5 give a south 300
				// - 55 - 45 = 200 wide, starting at x = 45.
				c.setSize(right - left - eastWidth - westWidth, c.getHeight());
				Dimension d = c.getPreferredSize();
				c.setBounds(left + westWidth, bottom - d.height,
						right - left - eastWidth - westWidth, d.height);
				bottom -= d.height + getVgap();
			}
			if((c = getChildComponent(EAST, ltr)) != null) {
				// Here the height is fixed first, and the preferred width is then read for that
				// height.
				c.setSize(c.getWidth(), bottom - top);
				Dimension d = c.getPreferredSize();
				c.setBounds(right - d.width, top, d.width, bottom - top);
				right -= d.width + getHgap();
			}
			if((c = getChildComponent(WEST, ltr)) != null) {
				c.setSize(c.getWidth(), bottom - top);
				Dimension d = c.getPreferredSize();
				c.setBounds(left, top, d.width, bottom - top);
				left += d.width + getHgap();
			}
			// Center receives whatever rectangle the earlier regions have left.
			if((c = getChildComponent(CENTER, ltr)) != null) {
				c.setBounds(left, top, right - left, bottom - top);
			}
		}
	}
	
	/**
	 * Returns the child for an absolute region, or null for an unknown key. PAGE_START and
	 * PAGE_END take priority over NORTH and SOUTH.
	 */
	private
	Component getChildComponent(String key, boolean ltr) {
		Component result = null;
		if(NORTH.equalsIgnoreCase(key)) {
			result = getLayoutComponent(PAGE_START) != null ?
					getLayoutComponent(PAGE_START) : getLayoutComponent(NORTH);
		} else if(SOUTH.equalsIgnoreCase(key)) {
			result = getLayoutComponent(PAGE_END) != null ?
					getLayoutComponent(PAGE_END) : getLayoutComponent(SOUTH);
		} else if(WEST.equalsIgnoreCase(key)) {
			// In right-to-left orientation, LINE_END acts as west and LINE_START as east; the
			// plain WEST or EAST child is used only when the relative one is absent.
			result = ltr ? getLayoutComponent(LINE_START) :
				getLayoutComponent(LINE_END);
			if(result == null) {
				result = getLayoutComponent(WEST);
			}
		} else if(EAST.equalsIgnoreCase(key)) {
			result = ltr ? getLayoutComponent(LINE_END) :
				getLayoutComponent(LINE_START);
			if(result == null) {
				result = getLayoutComponent(EAST);
			}
		} else if(CENTER.equalsIgnoreCase(key)) {
			result = getLayoutComponent(CENTER);
		}
		// An invisible child is reported as null, so it takes no space and gets no bounds.
		return result == null || result.isVisible() ? result : null;
	}
	
}
