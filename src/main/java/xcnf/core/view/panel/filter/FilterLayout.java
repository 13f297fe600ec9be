package xcnf.core.view.panel.filter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * Grid layout in which check filters and the navigation panel keep their preferred width.
 */
final class FilterLayout extends GridLayout {

	private static final long serialVersionUID = 1L;

	
	private FilterLayout(final int rows, final int cols, final int hgap, final int vgap ) {
		super(rows, cols, hgap, vgap);
	}

	public static final FilterLayout newFilterLayout() {
		// One row, three columns, 12 px horizontal and 10 px vertical gap. With rows > 0, the
		// column count is derived from the component count.
		return new FilterLayout(1, 3, 12, 10);
	}

	/**
	 * Determines the preferred size of the container argument using
	 * this grid layout.
	 * <p>
	 * The preferred width of a grid layout is the largest preferred
	 * width of all of the components in the container times the number of columns,
	 * plus the horizontal padding times the number of columns minus one, plus the left
	 * and right insets of the target container.
	 * <p>
	 * The preferred height of a grid layout is the largest preferred
	 * height of all of the components in the container times the number of rows,
	 * plus the vertical padding times the number of rows minus one, plus the top
	 * and bottom insets of the target container.
	 *
	 * @param   parent   the container in which to do the layout.
	 * @return  the preferred dimensions to lay out the
	 *                    subcomponents of the specified container.
	 */
	@Override
	public Dimension preferredLayoutSize(final Container parent) {
		// The tree lock keeps the component list stable while it is measured.
		synchronized (parent.getTreeLock()) {
			final Insets insets = parent.getInsets();
			final int ncomponents = parent.getComponentCount();
			int nrows = this.getRows();
			int ncols = this.getColumns();

			if (nrows > 0) {
				// Ceiling division, e.g. 5 components in 1 row gives 5 columns, and 7 in 2 rows
				// gives 4.
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			int w = 0;
			int h = 0;
			for (final Component comp : parent.getComponents()) {
				final Dimension d = comp.getPreferredSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
			final int vgap = this.getVgap();
			final int hgap = this.getHgap();
			// E.g. 3 columns with the widest at 100 and hgap 12 gives 3*100 + 2*12 = 324 plus
			// insets.
			return new Dimension(insets.left + insets.right + ncols * w + (ncols - 1) * hgap, insets.top + insets.bottom + nrows * h +
					(nrows - 1) * vgap);
		}
	}

	/**
	 * Determines the minimum size of the container argument using this
	 * grid layout.
	 * <p>
	 * The minimum width of a grid layout is the largest minimum width
	 * of all of the components in the container times the number of columns,
	 * plus the horizontal padding times the number of columns minus one, plus the left
	 * and right insets of the target container.
	 * <p>
	 * The minimum height of a grid layout is the largest minimum height
	 * of all of the components in the container times the number of rows,
	 * plus the vertical padding times the number of rows minus one, plus the top
	 * and bottom insets of the target container.
	 *
	 * @param   parent   the container in which to do the layout.
	 * @return  the minimum dimensions needed to lay out the
	 *                    subcomponents of the specified container.
	 */
	@Override
	public Dimension minimumLayoutSize(final Container parent) {
		synchronized (parent.getTreeLock()) {
			final Insets insets = parent.getInsets();
			final int ncomponents = parent.getComponentCount();
			int nrows = this.getRows();
			int ncols = this.getColumns();

			if (nrows > 0) {
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			int w = 0;
			int h = 0;
			for (final Component comp : parent.getComponents()) {
				final Dimension d = comp.getMinimumSize();
				w = Math.max(w, d.width);
				h = Math.max(h, d.height);
			}
			final int vgap = this.getVgap();
			final int hgap = this.getHgap();
			return new Dimension(insets.left + insets.right + ncols * w + (ncols - 1) * hgap, insets.top + insets.bottom + nrows * h +
					(nrows - 1) * vgap);
		}
	}

	/**
	 * Lays out the specified container using this layout.
	 * <p>
	 * This method reshapes the components in the specified target
	 * container in order to satisfy the constraints of the
	 * {@code GridLayout} object.
	 * <p>
	 * The grid layout manager determines the size of individual
	 * components by dividing the free space in the container into
	 * equal-sized portions according to the number of rows and columns
	 * in the layout. The container's free space equals the container's
	 * size minus any insets and any specified horizontal or vertical
	 * gap. Check filters and the navigation panel get their preferred
	 * width; the remaining components share the rest equally.
	 *
	 * @param   parent   the container in which to do the layout.
	 */
	@Override
	public void layoutContainer(final Container parent) {
		synchronized (parent.getTreeLock()) {
			final int ncomponents = parent.getComponentCount();
			// With no components, a one-row grid would get 0 columns and the width division would
			// divide by zero.
			if (ncomponents == 0) {
				return;
			}
			final Insets insets = parent.getInsets();
			int nrows = this.getRows();
			int ncols = this.getColumns();
			boolean ltr = parent.getComponentOrientation().isLeftToRight();
			// check filters
			int checkAnzahl = 0;
			int maxCheck = 0; // maximale checkbox Breite
			int checkSum = 0;
			// navi
			int naviWidth = 0;
			
			
			// First pass: how many check filters there are, the widest one, the sum of their
			// widths, and the navigation panel width (the last one found wins).
			for (int i = 0; i < ncomponents; i++) {
				if (FilterLayout.isCheckFilter(parent.getComponent(i))) {
					++checkAnzahl;
					Dimension dim = parent.getComponent(i).getPreferredSize();
					if (dim.width > maxCheck) {
						maxCheck = dim.width;
					}
					checkSum += dim.width;
				} else if(FilterLayout.isNavi(parent.getComponent(i))) {
					Dimension dim = parent.getComponent(i).getPreferredSize();
					naviWidth  = dim.width;
				}
			}
			
			if (nrows > 0) {
				ncols = (ncomponents + nrows - 1) / nrows;
			} else {
				nrows = (ncomponents + ncols - 1) / ncols;
			}
			final int w = parent.getWidth();
			final int h = parent.getHeight();
			int width = w - (insets.left + insets.right);
			int height = h - (insets.top + insets.bottom);
			final int hgap = this.getHgap();
			final int vgap = this.getVgap();
			// Equal share per cell, used to test whether the widest check filter fits.
			width = (width - (ncols - 1) * hgap) / ncols;
			height = (height - (nrows - 1) * vgap) / nrows;
			
			// checkbox vorgesehen?
			
			final int naviElemtCount = (naviWidth == 0)?0:1;
			
			
			// Mixed sizing when check filters fit a cell and are not the only components, or when
			// a navigation panel is present. Otherwise every cell gets the equal share.
			if ((checkSum != 0 && maxCheck <= width &&  checkAnzahl != ncomponents )|| naviElemtCount != 0 ) {

				// The remaining components split what is left, e.g. 800 wide, one 60 px check
				// filter, a 100 px panel, 4 components: (800-60-100-3*12)/2 = 302.
				width = w - (insets.left + insets.right) - checkSum - naviWidth ;
				int nenner = ncols - checkAnzahl  - naviElemtCount;
				// Zero when every component is a check filter or the panel; the others then get
				// width 0.
				if (nenner != 0) {
					width = (width - (ncols - 1) * hgap)/(ncols - checkAnzahl - naviElemtCount);
				} else {
					width = 0;
				}
				Dimension dim;
				if (ltr) {
					// x advances by each component's actual width, so each cell starts where the
					// previous one ended.
					int x = insets.left;
					for (int c = 0; c < ncols; c++) {
						int y = insets.top;
						for (int r = 0; r < nrows; r++, y += height + vgap) {
							final int i = r * ncols + c;
							if (i < ncomponents) {
								if(FilterLayout.isCheckFilter(parent.getComponent(i)) || FilterLayout.isNavi(parent.getComponent(i))) {
									dim = parent.getComponent(i).getPreferredSize();
									parent.getComponent(i).setBounds(x, y, dim.width, height);
									x += dim.width + hgap;
								} else {
									parent.getComponent(i).setBounds(x, y, width, height);
									x += width + hgap;
								}
							}
						}
					}
				} else {
					int x = w - insets.right;
					for (int c = 0; c < ncols; c++) {
						int y = insets.top;
						for (int r = 0; r < nrows; r++, y += height + vgap) {
							final int i = r * ncols + c;
							if (i < ncomponents) {
								if(FilterLayout.isCheckFilter(parent.getComponent(i))|| FilterLayout.isNavi(parent.getComponent(i))) {
									dim = parent.getComponent(i).getPreferredSize();
									parent.getComponent(i).setBounds(x - dim.width, y, dim.width, height);
									x -= dim.width + hgap;
								} else {
								parent.getComponent(i).setBounds(x - width, y, width, height);
								x -= width + hgap;
								}
							}
						}
					}
				}
			} else {
				// Plain GridLayout behaviour: equal cells.
				if (ltr) {
					for (int c = 0, x = insets.left; c < ncols; c++, x += width + hgap) {
						int y = insets.top;
						for (int r = 0; r < nrows; r++, y += height + vgap) {
							final int i = r * ncols + c;
							if (i < ncomponents) {
								parent.getComponent(i).setBounds(x, y, width, height);
							}
						}
					}
				} else {
					for (int c = 0, x = w - insets.right - width; c < ncols; c++, x -= width + hgap) {
						int y = insets.top;
						for (int r = 0; r < nrows; r++, y += height + vgap) {
							final int i = r * ncols + c;
							if (i < ncomponents) {
								parent.getComponent(i).setBounds(x, y, width, height);
							}
						}
					}
				}
				
			}
		}
	}
	
	private static boolean isCheckFilter (final Component comp) {
		// Subclasses count too, so EqualFilter is sized like a check filter.
		return (comp instanceof CheckFilter || comp instanceof CurrentDateFilter);
	}

	
	private static boolean isNavi (final Component comp) {
		return (comp instanceof NaviPanel);
	}

}
