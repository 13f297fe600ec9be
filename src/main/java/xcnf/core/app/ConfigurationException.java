package xcnf.core.app;

/**
 * The settings cannot be configured (e.g. they are configured already).
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }
}
