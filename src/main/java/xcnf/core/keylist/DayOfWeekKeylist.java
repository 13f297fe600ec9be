/*
 * Keylist of the seven weekdays, keyed 1 for Monday to 7 for Sunday by DayOfWeek.getValue. Names
 * use the given TextStyle in the default locale, read once at construction.
 */
package xcnf.core.keylist;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

final class DayOfWeekKeylist extends BuildinKeylist {


    // KONSTRUKTOREN -------------------------------------------------------------------------------

    DayOfWeekKeylist(final String source, final TextStyle style) {
        super(source, Arrays.stream(DayOfWeek.values())
                .map(day -> new Object[]{day.getValue(),
                        day.getDisplayName(style, Locale.getDefault())
                }
                )
                .toArray(Object[][]::new));
    }
}
