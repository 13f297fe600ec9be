/*
 * A built-in keylist of absence flags for mask, select and link at Simple, Standard and Expert
 * levels, with KEY, VALUE and SORTIERUNG columns. Each KEY is a distinct single bit, so several
 * flags can be OR-ed into one int and tested with AND. The rows run mask, select, link with
 * SORTIERUNG 0 to 8, an order that differs from the bit order. For example, SELECT_ABSENT_SIMPLE
 * (0x04) is below MASK_ABSENT_SIMPLE (0x08) yet sorts after it.
 */
package xcnf.core.keylist;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

@SuppressWarnings("serial")
public final class MaskStatus extends BuildinKeylist {

    public static final int LINK_ABSENT_SIMPLE      = 0x00000100; // 9
    public static final int LINK_ABSENT_STANDARD    = 0x00000200; // 10
    public static final int LINK_ABSENT_EXPERT      = 0x00000400; // 11

    public static final int SELECT_ABSENT_SIMPLE    = 0x00000004; // 3
    public static final int SELECT_ABSENT_STANDARD  = 0x00000010; // 5
    public static final int SELECT_ABSENT_EXPERT    = 0x00000040; // 7

    public static final int MASK_ABSENT_SIMPLE      = 0x00000008; // 4
    public static final int MASK_ABSENT_STANDARD    = 0x00000020; // 6
    public static final int MASK_ABSENT_EXPERT      = 0x00000080; // 8

    /**
     * Each instance copies only this outer array, so all instances share the row arrays.
     */
    private static final Object[][] DATA = {
            {Integer.valueOf(MASK_ABSENT_SIMPLE)   , "maskAbsent(Simple)"   , Integer.valueOf(0) }, //
            {Integer.valueOf(MASK_ABSENT_STANDARD) , "maskAbsent(Standard)" , Integer.valueOf(1) }, //
            {Integer.valueOf(MASK_ABSENT_EXPERT)   , "maskAbsent(Expert)"   , Integer.valueOf(2) }, //

            {Integer.valueOf(SELECT_ABSENT_SIMPLE) , "selectAbsent(Simple)" , Integer.valueOf(3) }, //
            {Integer.valueOf(SELECT_ABSENT_STANDARD), "selectAbsent(Standard)" , Integer.valueOf(4) }, //
            {Integer.valueOf(SELECT_ABSENT_EXPERT) , "selectAbsent(Expert)" , Integer.valueOf(5) }, //

            {Integer.valueOf(LINK_ABSENT_SIMPLE)   , "linkAbsent(Simple)"   , Integer.valueOf(6) }, //
            {Integer.valueOf(LINK_ABSENT_STANDARD) , "linkAbsent(Standard)" , Integer.valueOf(7) }, //
            {Integer.valueOf(LINK_ABSENT_EXPERT)   , "linkAbsent(Expert)"   , Integer.valueOf(8) }  //
    };

    MaskStatus(String keylistName) {
        super(keylistName, DATA.clone(), newCDs());
    }

    /**
     * Unlike LinkType, no labels are set on these column descriptions here.
     */
    private static final AbstractColumnDesc[] newCDs() {
        return new AbstractColumnDesc[] {
                new ColumnDescInteger("KEY")
                , new ColumnDescString("VALUE")
                , new ColumnDescInteger("SORTIERUNG")
        };
    }
 }
