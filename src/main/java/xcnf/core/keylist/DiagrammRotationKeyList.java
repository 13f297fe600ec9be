/*
 * Keylist with one row per Rotation constant in declaration order, keyed by getId and labelled by
 * toString.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.Rotation;

public final class DiagrammRotationKeyList extends BuildinKeylist {

    DiagrammRotationKeyList(String source) {
        super(source, Arrays.stream(Rotation.values())
                .map(value -> new Object[]{value.getId(), value.toString()})
                .toArray(Object[][]::new));
    }
}
