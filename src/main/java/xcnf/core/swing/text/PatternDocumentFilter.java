package xcnf.core.swing.text;

import java.util.regex.Pattern;

/**
 * {@link DocumentFilter DocumentFilters} using patterns for deciding whether document mutations are allowed or
 * dropped. This document filter only applies document mutations which the desired pattern allows. The pattern will be
 * matched against the resulting Document.
 */
public final class PatternDocumentFilter extends PredicateDocumentFilter {
    /**
     * Instantiates a new pattern DocumentFilter.
     * @param pattern the pattern of this DocumentFilter
     */
    public PatternDocumentFilter(final Pattern pattern) {
        // The pattern must fully match the whole text each mutation would produce. It must
        // therefore accept every intermediate state while typing, including the empty document.
        super(PatternPredicate.of(pattern));
    }

    /**
     * Factory method for new instances of pattern document filters.
     * Furthermore this method propagates the provided pattern into the document filter without any
     * additional transformations.
     * @param pattern the pattern of the desired pattern document filter instance
     * @return a new pattern document filter
     */
    public static final PatternDocumentFilter of(final Pattern pattern) {
        return new PatternDocumentFilter(pattern);
    }
}
