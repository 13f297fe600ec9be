/*
 * A built-in keylist of link kinds with NR, VALUE and VALID columns; its public int constants are
 * the NR keys. DATA lists the rows in its own order rather than by number, with CUSTOM_DIALOG (0)
 * near the end. REVERSE_LINK is the only row whose VALID is false.
 */
package xcnf.core.keylist;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

@SuppressWarnings("serial")
public final class LinkType extends BuildinKeylist {

    public static final int CUSTOM_DIALOG     =  0;
    public static final int UNLINKED          =  1;
    public static final int NORMAL_LINK       =  2;
    public static final int INDIRECT_LINK     =  3;
    public static final int FILLER            =  4;
    public static final int REVERSE_LINK      =  5;
    public static final int UNLINKED_DIALOG   =  6;
    public static final int SPECIAL_FRAME     =  7;
    public static final int INDIRECT_DIALOG   =  8;
    public static final int SELECT_LINK       =  9;
    public static final int MASTER_DIALOG     = 10;
    public static final int FORWARDING_LINK   = 11;

    /**
     * Each constant appears exactly once as a key and is boxed to an Integer in its row.
     */
    private static final Object[][] DATA = { //
            { LinkType.UNLINKED         , "unlinked"        , Boolean.TRUE }, //
            { LinkType.NORMAL_LINK      , "normal link"     , Boolean.TRUE }, //
            { LinkType.INDIRECT_LINK    , "indirect link"   , Boolean.TRUE }, //
            { LinkType.FILLER           , "filler"          , Boolean.TRUE }, //
            { LinkType.REVERSE_LINK     , "reverse link"    , Boolean.FALSE }, //
            { LinkType.UNLINKED_DIALOG  , "unlinked dialog" , Boolean.TRUE }, //
            { LinkType.SPECIAL_FRAME    , "special frame"   , Boolean.TRUE }, //
            { LinkType.INDIRECT_DIALOG  , "indirect dialog" , Boolean.TRUE }, //
            { LinkType.SELECT_LINK      , "select link"     , Boolean.TRUE }, //
            { LinkType.CUSTOM_DIALOG    , "custom dialog"   , Boolean.TRUE }, //
            { LinkType.MASTER_DIALOG    , "master dialog"   , Boolean.TRUE }  , //
            { LinkType.FORWARDING_LINK  , "forwarding link" , Boolean.TRUE }  //
    };

    LinkType(String keylistName) {
        // DATA.clone copies only the outer array, so all instances share the row arrays; each
        // instance gets a new column description array.
        super(keylistName, DATA.clone(), newCDs());
    }

    /**
     * Sets each column's label and mask label to its column name, so the three columns are
     * labelled NR, VALUE and VALID.
     */
    private static final AbstractColumnDesc[] newCDs() {
        final AbstractColumnDesc[] colDescs = { new ColumnDescInteger("NR"), new ColumnDescString("VALUE"), new ColumnDescBoolean("VALID") };
        for (AbstractColumnDesc colDesc : colDescs) {
            colDesc.columnLabel = colDesc.columnName;
            colDesc.maskLabel = colDesc.columnLabel;
        }
        return colDescs;
    }
}
