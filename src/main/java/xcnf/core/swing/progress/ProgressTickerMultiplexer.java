package xcnf.core.swing.progress;

import java.util.Objects;

/**
 * Hands every call on to another tracker, and each news of the ticker also to the tracker's
 * message log, so the log keeps the news the ticker replaces.
 */
public class ProgressTickerMultiplexer implements ProgressTracker {

	private final ProgressTracker tracker;

	public ProgressTickerMultiplexer(ProgressTracker tracker) {
		this.tracker = Objects.requireNonNull(tracker);
	}

	@Override
	public double getPercentComplete() {
		return tracker.getPercentComplete();
	}

	@Override
	public int getValue() {
		return tracker.getValue();
	}

	@Override
	public int getMinimum() {
		return tracker.getMinimum();
	}

	@Override
	public int getMaximum() {
		return tracker.getMaximum();
	}

	@Override
	public void setValue(int current) {
		tracker.setValue(current);
	}

	@Override
	public void setMinimum(int min) {
		tracker.setMinimum(min);
	}

	@Override
	public void setMaximum(int max) {
		tracker.setMaximum(max);
	}

	@Override
	public void setPercentPainted(boolean enable) {
		tracker.setPercentPainted(enable);
	}

	@Override
	public void setIndeterminate(boolean newValue) {
		tracker.setIndeterminate(newValue);
	}

	@Override
	public boolean isIndeterminate() {
		return tracker.isIndeterminate();
	}

	@Override
	public void info(String message, boolean continued) {
		tracker.info(message, continued);
	}

	@Override
	public void issue(String news) {
		tracker.issue(news);
		tracker.info(news, false);
	}
}
