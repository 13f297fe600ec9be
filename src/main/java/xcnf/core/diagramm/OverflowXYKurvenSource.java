package xcnf.core.diagramm;

import java.text.NumberFormat;
import java.util.Optional;

import org.jfree.data.DomainOrder;

import xcnf.core.diagramm.jfreechart.XYKurvenSource;

/**
 * Placeholder source shown instead of the curves of a description that has more row groups than
 * curves may be drawn: one empty series whose legend tells so. It has no view model.
 */
public final class OverflowXYKurvenSource extends XYKurvenSource {

	static final String MESSAGE = "Zu viele Kurven zum Anzeigen";

	public OverflowXYKurvenSource(Kurve kurve) {
		super(kurve);
	}

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@Override
	public String getSeriesKey(int series) {
		return MESSAGE;
	}

	@Override
	public int getItemCount(int series) {
		return 0;
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public DomainOrder getDomainOrder() {
		return DomainOrder.NONE;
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
		return MESSAGE;
	}
}
