package xcnf.core.diagramm;

/**
 * Selection of the items of a data source, addressed by series and item index.
 */
public interface Selection {

	void setSelection(int series, int item, boolean selection);

	/**
	 * Sets the items from itemStart (inclusive) to itemEnd (exclusive).
	 */
	void setSelection(int series, int itemStart, int itemEnd, boolean selection);

	boolean isSelected(int series, int item);

	void clearSelection();

	void selectAll();

	boolean isSelectable();

	void setSelectable(boolean selectable);
}
