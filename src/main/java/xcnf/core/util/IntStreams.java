package xcnf.core.util;

import java.util.stream.IntStream;

/**
 * {@link IntStream} helpers.
 */
public final class IntStreams {

    private IntStreams() {
    }

    /**
     * endInclusive, endInclusive - 1, ..., startInclusive; empty when start is greater than end.
     */
    public static IntStream reverseRangeClosed(int startInclusive, int endInclusive) {
        return IntStream.rangeClosed(startInclusive, endInclusive).map(i -> endInclusive - i + startInclusive);
    }
}
