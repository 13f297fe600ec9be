/*
 * Package-private fixed keylist pairing eight integer keys with labels such as Table, Column and
 * Index. Keys run 1 to 4 and 6 to 9, with no 5. Rows follow key order, so from key 6 on a row's
 * index is the key minus two.
 */
package xcnf.core.keylist;

class CmpType extends BuildinKeylist {

    public static final int TABLE = 1;

    public static final int COLUMN = 2;

    public static final int KEY = 3;

    public static final int PRIVILEGE = 4;

    public static final int PROCEDURE = 6;

    public static final int IMPKEY = 7;

    public static final int EXPKEY = 8;

    public static final int INDEX = 9;


    private static final Object[][] DATA = {
            {TABLE, "Table"},
            {COLUMN, "Column"},
            {KEY, "Key"},
            {PRIVILEGE, "Privilege"},
            {PROCEDURE, "Procedure"},
            {IMPKEY, "ImpKey"},
            {EXPKEY, "ExpKey"},
            {INDEX, "Index"}
    };


    CmpType(final String source) {
        super(source, DATA.clone());
    }

}
