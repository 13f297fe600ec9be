package xcnf.core.diagramm;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import xcnf.core.diagramm.jfreechart.CategoryKurvenSource;

/**
 * Placeholder source shown instead of the curves of a location diagram description that has more
 * row groups than curves may be drawn: one row without categories whose key tells so. It has no
 * view model.
 */
public final class OverflowCategoryKurvenSource extends CategoryKurvenSource {

	public OverflowCategoryKurvenSource(Kurve kurve) {
		super(kurve);
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public Comparable<?> getRowKey(int row) {
		return OverflowXYKurvenSource.MESSAGE;
	}

	@Override
	public List<String> getColumnKeys() {
		return Collections.emptyList();
	}

	@Override
	public Number getValue(int row, int column) {
		return null;
	}

	@Override
	public String getAchsenDescription() {
		return "";
	}

	@Override
	public Optional<NumberFormat> getNumberFormat() {
		return Optional.empty();
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public String toString() {
		return OverflowXYKurvenSource.MESSAGE;
	}
}
