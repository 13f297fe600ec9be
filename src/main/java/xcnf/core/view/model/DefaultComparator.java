/*
 * Orders arbitrary objects. Nulls go to one end according to nullFirst. Dates are compared by
 * epoch milliseconds, Strings with the default-locale Collator, and Comparables of related classes
 * by their natural order. Any other pair falls back to comparing their toString results.
 */
package xcnf.core.view.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Default comparator for comparing objects.
 *
 */
public class DefaultComparator implements Comparator<Object>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Flag indicating if null values shall be evaluated as smaller (true) or greater (false) than all other values
     */
    protected boolean nullFirst;

    @Override
    public int compare(Object object1, Object object2) {
        // Example: compare(null, "a") gives -1 when nullFirst is true and 1 when it is false.
        if (nullFirst) {
            if (object2 == null) {
                return (object1 == null) ? 0 : 1;
            }
            if (object1 == null) {
                return -1;
            }
        } else {
            if (object1 == null) {
                return (object2 == null) ? 0 : 1;
            }
            if (object2 == null) {
                return -1;
            }
        }
        // Reached only when both arguments are non-null.
        return compareNotNullObjects(object1, object2);
    }

    private int compareNotNullObjects(@Nonnull Object object1, @Nonnull Object object2) {
        if (object1 instanceof Date && object2 instanceof Date) {
            final long time1 = ((Date) object1).getTime();
            final long time2 = ((Date) object2).getTime();
            return Long.valueOf(time1).compareTo(time2);
        }

        if (object1 instanceof String && object2 instanceof String) {
            return Collator.getInstance().compare((String) object1, (String) object2);
        }

        // Requires one class to be assignable from the other. An Integer and a Long fail this test
        // and are therefore compared as text, not by value. The fallback re-enters compare with
        // two Strings, which lands in the Collator branch.
        if (object1 instanceof Comparable && object2 instanceof Comparable && (object1.getClass().isAssignableFrom(object2.getClass()) || object2.getClass().isAssignableFrom(object1.getClass()))) {
            return ((Comparable<Object>) object1).compareTo(object2);
        }

        // start special case
        // compare with Object.toString()
        return compare(object1.toString(), object2.toString());
    }

    /**
     * The field defaults to false, so nulls sort last until this is called.
     */
    void setNullFirst(boolean nullFirst) {
        this.nullFirst = nullFirst;
    }

    boolean isNullFirst() {
        return nullFirst;
    }
}
