/*
 * Keylist listing each Multiple constant in declaration order, its getId as key and toString as
 * label.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.Multiple;

public final class DiagrammMultipleKeyList extends BuildinKeylist {

    DiagrammMultipleKeyList(String source) {
        super(source, Arrays.stream(Multiple.values())
                .map(value -> new Object[]{value.getId(), value.toString()})
                .toArray(Object[][]::new));
    }
}
