/*
 * Keylist with one row per Darstellung constant in declaration order, keyed by getId and labelled
 * by toString.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.Darstellung;

public final class DiagrammDarstellungKeyList  extends BuildinKeylist {

    DiagrammDarstellungKeyList(final String source) {
        super(source, Arrays.stream(Darstellung.values())
                .map(value -> new Object[]{value.getId(), value.toString()})
                .toArray(Object[][]::new));
    }
}
