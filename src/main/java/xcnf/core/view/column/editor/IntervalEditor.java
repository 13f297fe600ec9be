/*
 * Validates a date editor's text as an interval that holds a day and month only, returning an
 * error message or null.
 */
package xcnf.core.view.column.editor;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

public final class IntervalEditor extends LegacyDateEditor {

    private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(IntervalEditor.class);

	/**
	 * Check the entered text for correct interval format.
	 * 
	 * @return Error message. Null if the format is ok.
	 */
	@Override
	protected String checkValue() {
		myValue = textField.getText();
		
		// Empty text passes without parsing.
		if (myValue != null && (!(myValue instanceof String) || !((String) myValue).isEmpty())) {
			try {
				// The pattern requires a two-digit day, a dot, a two-digit month and a dot, with
				// nothing else. The parse result is discarded, so only a failure counts, and it is
				// logged as ignored.
				DateTimeFormatter.ofPattern("dd.MM.").parse((String) myValue);
			} catch (final DateTimeParseException failure) {
				Loggers.logIgnoredThrowable(logger, failure);
				return "Ungültiges Zeitraumformat!";
			}
		}
		
		return null;
	}
}
