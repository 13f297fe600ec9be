/*
 * Recognises configurable specifications, meaning strings that start with an opening brace, and
 * parses them into JSON.
 */
package xcnf.core.configurable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

public final class Configurables {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(Configurables.class);
	
	private Configurables() { }
	
	public static Optional<JsonElement> parseConfigurableSpecification(String specification) {
		// Only brace-started text is parsed; anything else, including null, yields an empty result
		// without logging.
		if (!isConfigurableSpecification(specification))
			return Optional.empty();
		try {
			return Optional.of(JsonParser.parseString(specification));
		} catch (JsonSyntaxException exc) {
			Loggers.logHandledThrowable(LOGGER, exc);
			return Optional.empty();
		}
	}
	
	public static boolean isConfigurableSpecification(String specification) {
		// No whitespace is trimmed, so " {}" and "[1]" do not count as specifications.
		return specification != null && specification.startsWith("{");
	}
}
