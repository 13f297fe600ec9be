package xcnf.exportPackage;

import xcnf.core.keylist.BuildinKeylist;

/**
 * value definition for exporter of columns which are defined as a key list.
 */
public final class ExpValDef extends BuildinKeylist
{
    public static final int RAW_VALUE = 1;
    public static final int RENDERED_VALUE = 2;

    /**
     * Keys must match RAW_VALUE and RENDERED_VALUE; the second entry is the label shown for each
     * choice.
     */
    private static final Object[][] DATA =
            {{RAW_VALUE, "interner Wert"}, {RENDERED_VALUE, "Anzeige-Wert"}};

    public ExpValDef(final String name) {
        super(name, DATA.clone());
    }
}
