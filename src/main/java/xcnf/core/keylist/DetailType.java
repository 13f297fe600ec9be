/*
 * Fixed keylist of five detail kinds keyed 1 to 5. Rows follow key order, so a row's index is its
 * key minus one; CONTEXT is labelled context-only.
 */
package xcnf.core.keylist;

public final class DetailType extends BuildinKeylist {

    public static final int NONE = 1;

    public static final int PANEL = 2;

    public static final int TABBED = 3;

    public static final int OPEN = 4;

    public static final int CONTEXT = 5;


    private static final Object[][] DATA = {
            {NONE, "none"},
            {PANEL, "panel"},
            {TABBED, "tabbed"},
            {OPEN, "open"},
            {CONTEXT, "context-only"}
    };


    DetailType(final String source) {
        super(source, DATA.clone());
    }
}
