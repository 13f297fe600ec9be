/*
 * One row per LegendPosition constant in declaration order, keyed by getId and labelled by
 * toString.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.LegendPosition;

public final class DiagrammPositionKeyList extends BuildinKeylist {

    DiagrammPositionKeyList(String source) {
        super(source, Arrays.stream(LegendPosition.values())
                .map(value -> new Object[]{value.getId(), value.toString()})
                .toArray(Object[][]::new));
    }
}
