package xcnf.auth.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Replaces placeholders <code>${name}</code> in texts.
 */
public final class PropertyUtils {

    /** Placeholders without a value are left in the text. */
    private static final PropertyPlaceholderHelper HELPER = new PropertyPlaceholderHelper("${", "}", null, true);

    private PropertyUtils() {
    }

    /**
     * Replaces every placeholder <code>${name}</code> of {@code value} by the text of
     * {@code properties.get(name)}.
     */
    public static String replaceProperties(String value, Map<Object, Object> properties) {
        return replaceProperties(value, name -> {
            Object property = properties.get(name);
            return property == null ? null : property.toString();
        });
    }

    /**
     * Replaces every placeholder <code>${name}</code> of {@code value} by what {@code resolver}
     * gives for {@code name}.
     */
    public static String replaceProperties(String value, PlaceholderResolver resolver) {
        if (value == null) {
            return null;
        }
        return HELPER.replacePlaceholders(value, resolver::resolvePlaceholder);
    }

    /**
     * The environment variables and the system properties, a system property winning over an
     * environment variable of the same name.
     */
    public static Map<Object, Object> joinedSystemEnvironmentProperties() {
        Map<Object, Object> joined = new HashMap<>(System.getenv());
        joined.putAll(System.getProperties());
        return Collections.unmodifiableMap(joined);
    }
}
