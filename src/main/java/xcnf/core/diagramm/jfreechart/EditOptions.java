package xcnf.core.diagramm.jfreechart;

import java.util.List;

/**
 * Options of the data correction that an {@link EditableChartPanel} reads: the mode, the zoom
 * switch and the curves chosen for editing or selecting.
 */
public interface EditOptions {

	/**
	 * Mode of the data correction: drag single values (EDIT) or select ranges of values (SELECT).
	 */
	enum State {
		EDIT, SELECT
	}

	State getState();

	boolean isZoomEnabled();

	/**
	 * Switches zoom on for a while (true) or ends such a temporary zoom (false).
	 */
	void setZoom(boolean zoom);

	List<XYKurvenSource> getSelectedDatasets();

	/**
	 * Replaces the chosen curves by the given ones.
	 */
	void setSelected(XYKurvenSource... sources);

	/**
	 * Adds the given curves to the chosen ones.
	 */
	void addSelected(XYKurvenSource... sources);
}
