package xcnf.core.swing.text;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * {@link DocumentFilter DocumentFilters} using a predicate for deciding whether document mutations are allowed or
 * dropped. This document filter only applies document mutations which the desired predicate allows. The predicate will
 * be tested against the resulting {@link Document} instance.
 */
public class PredicateDocumentFilter extends DocumentFilter {
    /** the predicate which must be satisfied for allowing document mutations */
    private final Predicate<String> predicate;

    /**
     * The predicate of this pattern being wrapped by the pattern document filter.
     */
    public static final class PatternPredicate implements Predicate<String> {
        /** the pattern of this pattern predicate instance */
        private final Pattern pattern;

        /**
         * Constructs a new predicate based on the desired pattern.
         * @param pattern the pattern of the predicate
         */
        private PatternPredicate(final Pattern pattern) {
            this.pattern = pattern;
        }

        /**
         * Factory method for new instances of pattern predicates.
         * Furthermore this method propagates the provided pattern into the predicate without any additional
         * transformations.
         * @param pattern the pattern of the desired pattern predicate instance
         * @return a new pattern predicate
         */
        public static final PatternPredicate of(final Pattern pattern) {
            return new PatternPredicate(pattern);
        }

        /*
         * (non-Javadoc)
         * @see java.util.function.Predicate#test(java.lang.Object)
         */
        @Override
        public final boolean test(final String text) {
            // matches() needs the whole text to fit, not a substring. "\\d{0,3}" accepts "12" but
            // rejects "12a", and "\\d+" would block deleting the last digit because "" fails.
            return pattern.matcher(text).matches();
        }
    }

    /**
     * Instantiates a new predicate document filter.
     * @param predicate the predicate of this DocumentFilter
     */
    public PredicateDocumentFilter(final Predicate<String> predicate) {
        this.predicate = predicate;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.text.DocumentFilter#insertString(javax.swing.text.DocumentFilter.FilterBypass, int, java.lang.
     * String, javax.swing.text.AttributeSet)
     */
    @Override
    public final void insertString(final FilterBypass bypass, final int offset, final String string,
            final AttributeSet attr) throws BadLocationException {
        // The candidate text is the current document plus this mutation. A rejected mutation is
        // dropped without any notice to the caller.
        final StringBuilder buffer = getText(bypass);
        // An offset beyond the current length throws StringIndexOutOfBoundsException here, before
        // the document is touched.
        buffer.insert(offset, string);
        if (test(buffer.toString())) {
            super.insertString(bypass, offset, string, attr);
        }
    }

    /**
     * Tests whether the predicate matches the desired input.
     * @param text the desired input for which the predicate will be tested
     * @return {@code true} if the predicate matches the input, otherwise {@code false}
     * @see Predicate#test(Object)
     */
    private boolean test(final String text) {
        return predicate.test(text);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.text.DocumentFilter#replace(javax.swing.text.DocumentFilter.FilterBypass, int, int,
     * java.lang.String, javax.swing.text.AttributeSet)
     */
    @Override
    public final void replace(final FilterBypass bypass, final int offset, final int length, final String text,
            final AttributeSet attrs) throws BadLocationException {
        final StringBuilder buffer = getText(bypass);
        // StringBuilder.replace does not accept null, so a null text only removes the range
        // from the candidate.
        if (text != null) {
            buffer.replace(offset, offset + length, text);
        } else {
            buffer.delete(offset, offset + length);
        }
        // The mutation is forwarded to the bypass only after the predicate passes, and then with
        // its original arguments.
        if (test(buffer.toString())) {
            super.replace(bypass, offset, length, text, attrs);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.text.DocumentFilter#remove(javax.swing.text.DocumentFilter.FilterBypass, int, int)
     */
    @Override
    public final void remove(final FilterBypass bypass, final int offset, final int length) throws BadLocationException {
        // Removals are tested too, so text the predicate requires cannot be deleted piece by
        // piece.
        final StringBuilder buffer = getText(bypass);
        buffer.delete(offset, offset + length);
        if (test(buffer.toString())) {
            super.remove(bypass, offset, length);
        }
    }

    /**
     * Returns the whole text of the desired bypass instance.
     * @param bypass from where the text will be extracted
     * @return the text of the desired document filter bypass
     * @throws BadLocationException if the position references neither the bypass itself nor one of its elements
     */
    private static StringBuilder getText(final FilterBypass bypass) throws BadLocationException {
        final StringBuilder buffer = new StringBuilder();
        final Document doc = bypass.getDocument();
        // The full text is read on every mutation, so each mutation costs time proportional to the
        // document length.
        buffer.append(doc.getText(0, doc.getLength()));
        return buffer;
    }
}
