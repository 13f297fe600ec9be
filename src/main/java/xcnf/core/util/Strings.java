package xcnf.core.util;

/**
 * String helpers not offered by Guava's {@code Strings}.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Removes all HTML tags, e.g. "&lt;html&gt;Name&lt;br&gt;Vorname&lt;/html&gt;" gives "NameVorname". Null
     * stays null.
     */
    public static String trimHtmlTagsFrom(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("<[^>]*>", "");
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        if (text == null || prefix == null) {
            return false;
        }
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        if (text == null || suffix == null) {
            return false;
        }
        return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * True for a text made of whitespace only, the empty text included; false for null.
     */
    public static boolean isWhitespaceOnly(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes one pair of enclosing double quotes: "\"a b\"" gives "a b". Other texts are returned
     * unchanged.
     */
    public static String unquote(String text) {
        if (text != null && text.length() >= 2 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"') {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
