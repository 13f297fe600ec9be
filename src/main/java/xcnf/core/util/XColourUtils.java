/*
 * Maps integer colour ids to AWT Colors through a fixed switch and memoises each lookup in a Guava
 * LoadingCache. getColor is the only entry point: it asks the cache, whose loader calls colorForId
 * on the first request for an id, and unwraps the cached Optional back to a Color or null.
 */
package xcnf.core.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.awt.Color;
import java.util.Optional;

public final class XColourUtils {

    /**
     * Values are Optional because a Guava CacheLoader must not return null, so ids without a
     * colour are cached as Optional.empty().
     */
    private static final LoadingCache<Integer, Optional<Color>> COLOR_CACHE;

    static {
        // Built without size limit or expiry, so every id ever requested, known or not, stays
        // cached for the life of the class.
        COLOR_CACHE = CacheBuilder.newBuilder().build(new CacheLoader<Integer, Optional<Color>>() {
            @Override
            public Optional<Color> load(Integer xcolor) {
                return Optional.ofNullable(colorForId(xcolor));
            }
        });

    }

    private XColourUtils() {
    }

    /**
     * Known ids run from 1 to 56; several share one colour, such as 3 and 5 both giving
     * Color.BLUE, and 16 and 52 both giving RGB 128, 128, 0.
     */
    private static Color colorForId(final int xcolour) {
        Color result;
        switch (xcolour) {
        case 1:
            // New Color objects are created on each call of colorForId, but through the cache each
            // id gets one instance after its first lookup.
            result = new Color(51, 204, 204);
            break;
        case 2:
            result = Color.BLACK;
            break;
        case 3:
        case 5:
            result = Color.BLUE;
            break;
        case 4:
            result = new Color(102, 102, 204);
            break;
        case 6:
            result = Color.GREEN;
            break;
        case 7:
            result = new Color(153, 51, 0);
            break;
        case 8:
            result = new Color(255, 128, 128);
            break;
        case 9:
        case 10:
            result = new Color(0, 0, 128);
            break;
        case 11:
            result = new Color(0, 51, 0);
            break;
        case 12:
            result = new Color(102, 0, 102);
            break;
        case 13:
        case 14:
            result = new Color(128, 0, 0);
            break;
        case 15:
            result = new Color(0, 51, 102);
            break;
        case 16:
            result = new Color(128, 128, 0);
            break;
        case 17:
            result = new Color(255, 204, 0);
            break;
        case 18:
            result = Color.LIGHT_GRAY;
            break;
        case 19:
            result = Color.GRAY;
            break;
        case 20:
            result = new Color(51, 51, 51);
            break;
        case 21:
            result = new Color(0, 128, 0);
            break;
        case 22:
            result = new Color(204, 204, 255);
            break;
        case 23:
            result = new Color(51, 51, 153);
            break;
        case 24:
            result = new Color(255, 255, 204);
            break;
        case 25:
            result = new Color(204, 153, 255);
            break;
        case 26:
            result = new Color(51, 102, 255);
            break;
        case 27:
            result = new Color(204, 255, 204);
            break;
        case 28:
            result = new Color(255, 153, 0);
            break;
        case 29:
        case 30:
            result = new Color(204, 255, 255);
            break;
        case 31:
            result = new Color(153, 204, 0);
            break;
        case 32:
            result = new Color(0, 102, 204);
            break;
        case 33:
            result = new Color(51, 51, 0);
            break;
        case 34:
            result = new Color(255, 102, 0);
            break;
        case 35:
            result = new Color(153, 204, 255);
            break;
        case 36:
            result = new Color(1, 0, 0);
            break;
        case 37:
            result = new Color(153, 153, 255);
            break;
        case 38:
        case 39:
            result = Color.MAGENTA;
            break;
        case 40:
        case 41:
            result = new Color(153, 51, 102);
            break;
        case 42:
            result = Color.RED;
            break;
        case 43:
            result = new Color(255, 153, 204);
            break;
        case 44:
            result = new Color(51, 153, 102);
            break;
        case 45:
            result = new Color(0, 204, 255);
            break;
        case 46:
            result = new Color(255, 204, 153);
            break;
        case 47:
        case 48:
            result = new Color(0, 128, 128);
            break;
        case 49:
        case 50:
            result = Color.CYAN;
            break;
        case 51:
            result = new Color(255, 255, 153);
            break;
        case 52:
            result = new Color(128, 128, 0);
            break;
        case 53:
            result = new Color(128, 0, 128);
            break;
        case 54:
            result = Color.WHITE;
            break;
        case 55:
        case 56:
            result = Color.YELLOW;
            break;
        default:
            // Any id outside the cases, including 0 and negatives, has no colour; the loader wraps
            // this null and getColor turns it back into null.
            result = null;
        }
        return result;
    }

    public static Color getColor(final int xcolour) {
        // getUnchecked boxes the int and loads on a miss; because the cached Optional is never
        // null, orElse turns an unknown id into null instead of throwing. For example,
        // getColor(42) yields Color.RED and getColor(57) yields null, and both results stay
        // cached.
        return COLOR_CACHE.getUnchecked(xcolour).orElse(null);
    }
}
