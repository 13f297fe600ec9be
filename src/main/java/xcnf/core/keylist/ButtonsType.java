/*
 * Fixed keylist of button styles whose rows are listed as keys 2, 0, 1, so a row's position
 * differs from its key.
 */
package xcnf.core.keylist;

public final class ButtonsType extends BuildinKeylist {

    public static final int OHNE = 2;

    public static final int LANG = 0;

    public static final int KURZ = 1;

    private static final Object[][] DATA = {
            {OHNE, "ohne"},
            {LANG, "lang"},
            {KURZ, "kurz"}
    };


    ButtonsType(final String source) {
        super(source, DATA.clone());
    }
}
