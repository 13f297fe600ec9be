package xcnf.core.view.form.pane;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import xcnf.core.configurable.ConfigTypeXdColumnList;
import xcnf.panePackage.LinkSelectPane;

/**
 * {@link LinkSelectPane} that recognizes JSON column configuration.
 */
public final class XdLinkSelectPane extends LinkSelectPane {

    /**
     * Serial version UID (needs to be updated whenever the serialized state of
     * the `class`-instances changes).
     */
	private static final long serialVersionUID = 1L;

    /**
     * Load table column layout configuration -- also applying JSON
     * configuration.
     * @param row the row passed on to the super class
     * @return loaded configuration.
     */
	@Override
	protected String loadColumnsConfiguration(int row) {

        // Get table column layout configuration suggested by super class:
        final String multiLine = super.loadColumnsConfiguration(row);

        // Check whether a JSON configuration has indeed been provided.
        if (multiLine != null && multiLine.startsWith("[")) {
            // Text with leading whitespace before "[" is not treated as JSON. Malformed JSON
            // escapes as Gson's own unchecked exception; only configuration errors are wrapped
            // here.
            try {
                JsonElement json = JsonParser.parseString(multiLine);
                final ConfigTypeXdColumnList factory = new ConfigTypeXdColumnList();
                // The parsed element is applied in two steps, configure and then setConfig, before
                // the column list is read.
                factory.configure(json, null, null, null);
                factory.setConfig(json);
                // The configured columns are joined with single spaces into the plain format the
                // super class returns.
                return String.join(" ", factory.getValue());
            } catch (ConfigurationException exc) {
                throw new IllegalArgumentException(
                    "illegal column configuration",
                    exc
                );
            }
        }

        // "Fall back" to super class:
        return multiLine;
    }
}
