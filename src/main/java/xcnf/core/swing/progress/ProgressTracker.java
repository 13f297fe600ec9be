package xcnf.core.swing.progress;

/**
 * Receives the progress of a long running job: a meter (minimum, maximum, value), a one-line news
 * ticker ({@link #issue(String)}) and a log of messages ({@link #info(String, boolean)}).
 */
public interface ProgressTracker {

	double getPercentComplete();

	int getValue();

	int getMinimum();

	int getMaximum();

	void setValue(int current);

	void setMinimum(int min);

	void setMaximum(int max);

	void setPercentPainted(boolean enable);

	void setIndeterminate(boolean newValue);

	boolean isIndeterminate();

	/**
	 * Logs a message. With {@code continued} the line stays open, so the next message continues
	 * it; otherwise the message ends the line.
	 */
	void info(String message, boolean continued);

	/**
	 * Shows the news in the ticker, replacing the previous news.
	 */
	void issue(String news);

	/**
	 * Logs a message as a line of its own.
	 */
	default void info(String message) {
		info(message, false);
	}

	/**
	 * Advances the meter by one.
	 */
	default void increaseValue() {
		setValue(getValue() + 1);
	}

	/**
	 * A tracker that keeps the meter's values and shows nothing, for jobs that run without a
	 * progress dialog.
	 */
	static ProgressTracker idle() {
		return new ProgressTracker() {
			private int value;
			private int minimum;
			private int maximum = 100;
			private boolean indeterminate;

			@Override
			public double getPercentComplete() {
				final long span = (long) maximum - minimum;
				return span <= 0 ? 0.0 : (double) (value - minimum) / span;
			}

			@Override
			public int getValue() {
				return value;
			}

			@Override
			public int getMinimum() {
				return minimum;
			}

			@Override
			public int getMaximum() {
				return maximum;
			}

			@Override
			public void setValue(int current) {
				value = current;
			}

			@Override
			public void setMinimum(int min) {
				minimum = min;
			}

			@Override
			public void setMaximum(int max) {
				maximum = max;
			}

			@Override
			public void setPercentPainted(boolean enable) {
			}

			@Override
			public void setIndeterminate(boolean newValue) {
				indeterminate = newValue;
			}

			@Override
			public boolean isIndeterminate() {
				return indeterminate;
			}

			@Override
			public void info(String message, boolean continued) {
			}

			@Override
			public void issue(String news) {
			}
		};
	}
}
