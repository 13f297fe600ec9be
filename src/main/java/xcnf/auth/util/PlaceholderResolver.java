package xcnf.auth.util;

/**
 * Gives the value of a placeholder <code>${name}</code>.
 */
@FunctionalInterface
public interface PlaceholderResolver {

    /**
     * @return the value of {@code placeholderName}, or {@code null} to leave the placeholder as it is
     */
    String resolvePlaceholder(String placeholderName);
}
