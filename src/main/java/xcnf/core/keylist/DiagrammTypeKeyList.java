/*
 * Keylist listing each DiagramType constant in declaration order, its getId as key and toString as
 * label.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.DiagramType;

public final class DiagrammTypeKeyList extends BuildinKeylist {

    DiagrammTypeKeyList(String source) {
        super(source, Arrays.stream(DiagramType.values())
                .map(value -> new Object[]{value.getId(), value.toString()})
                .toArray(Object[][]::new));
    }


}
