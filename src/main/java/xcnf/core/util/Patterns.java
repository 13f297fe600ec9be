package xcnf.core.util;

/**
 * Regular expressions used in several places.
 */
public final class Patterns {

    /**
     * Blanks followed by an even number of double quotes up to the end, i.e. blanks outside quotes.
     */
    private static final String BLANKS_OUTSIDE_QUOTES = " +(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";

    private Patterns() {
    }

    /**
     * Splitting "\"#,##0.00 EUR\" de-DE" with this regex gives "\"#,##0.00 EUR\"" and "de-DE".
     */
    public static String regexToSplitBlankSeparatedStringButIgnoringBlanksInQuotes() {
        return BLANKS_OUTSIDE_QUOTES;
    }
}
