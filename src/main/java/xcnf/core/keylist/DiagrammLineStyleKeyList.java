/*
 * Builds one row per LineStyle constant, in declaration order, with getId as key and toString as
 * label.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.LineStyle;

public final class DiagrammLineStyleKeyList  extends BuildinKeylist {

    DiagrammLineStyleKeyList(final String source) {
        super(source, Arrays.stream(LineStyle.values())
                .map(value -> new Object[]{value.getId(), value.toString()})
                .toArray(Object[][]::new));
    }
}
