/*
 * A built-in keylist of four rows keyed by the public constants 1 to 4, each with a fixed German
 * label, so code can compare against the keys.
 */
package xcnf.core.keylist;

@SuppressWarnings("serial")
public final class SerialType extends BuildinKeylist {

    public static final int TITLE  = 1;
    public static final int VALUE  = 2;
    public static final int KEY    = 3;
    public static final int INFO   = 4;

    private static final Object[][] DATA = { //
            { SerialType.TITLE, "Titel" }, //
            { SerialType.VALUE, "Wert" }, //
            { SerialType.KEY, "Schl\u00fcssel" }, //
            { SerialType.INFO, "Info" } //
    };

    SerialType(String keylistName) {
        super(keylistName, DATA.clone());
    }
}
