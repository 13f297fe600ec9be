/*
 * A built-in keylist of the two sort directions, with ASC as key 1 and DESC as key 2, each with a
 * German label.
 */
package xcnf.core.keylist;

@SuppressWarnings("serial")
final class SortType extends BuildinKeylist {

    public static final int ASC  = 1;
    public static final int DESC = 2;

    private static final Object[][] DATA = { //
            { SortType.ASC, "aufsteigend" }, //
            { SortType.DESC, "absteigend" } //
    };

    SortType(String keylistName) {
        super(keylistName, DATA.clone());
    }
}
