/*
 * Supplies a built-in key list, under the given name, with three fixed entries: keys 1 to 3 paired
 * with German captions. The superclass gets a shallow copy of the shared row array.
 */
package xcnf.exportPackage;

import xcnf.core.keylist.BuildinKeylist;

public final class ExpColDef extends BuildinKeylist
{
    public static final int COLUMN_NAME = 1;
    public static final int COLUMN_LABEL = 2;
    public static final int MASK_LABEL = 3;

    private static final Object[][] DATA =
            {
                    {COLUMN_NAME, "interner Name"},
                    {COLUMN_LABEL, "Tabellen-Name"},
                    {MASK_LABEL, "Masken-Name"}
            };

    public ExpColDef(final String name) {
        super(name, DATA.clone());
    }
}
