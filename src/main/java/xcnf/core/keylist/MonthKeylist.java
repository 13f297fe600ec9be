/*
 * A built-in keylist of the twelve months keyed 1 to 12: JANUARY becomes {1, its name in
 * textStyle}, in the default locale read when the instance is built.
 */
package xcnf.core.keylist;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

@SuppressWarnings("serial")
final class MonthKeylist extends BuildinKeylist {

    MonthKeylist(String keylistName, TextStyle textStyle) {
        super(keylistName, Arrays.stream(Month.values()).map(month -> new Object[] { Integer.valueOf(month.getValue()), month.getDisplayName(textStyle, Locale.getDefault()) }).toArray(Object[][]::new));
    }
}
