/*
 * Builds one row per ShapeStyle constant, in declaration order, with getId as key and toString as
 * label.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.ShapeStyle;

public final class DiagrammShapeStyleKeyList extends BuildinKeylist {

    DiagrammShapeStyleKeyList(String source) {
        super(source, Arrays.stream(ShapeStyle.values())
                .map(value -> new Object[]{value.getId(), value.toString()})
                .toArray(Object[][]::new));
    }
}
