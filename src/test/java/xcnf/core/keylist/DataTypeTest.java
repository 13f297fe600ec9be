/*
 * Looks up the key of a text in the DataType list and maps it back, so each text round-trips
 * through its own key.
 */
package xcnf.core.keylist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The built-in list of column data types. */
class DataTypeTest {

    @Test
    void eachDataTypeHasItsOwnKey() throws Exception {
        DataType types = new DataType("SLI_DataType");
        // init loads the rows; getKey and getValue come after it.
        types.init();

        assertEquals("DateGroup", types.getValue(types.getKey("DateGroup")));
        assertEquals("KeylistLongLovSel", types.getValue(types.getKey("KeylistLongLovSel")));
    }
}
