/*
 * Fixed keylist of agent kinds, each key paired with a label. A static helper turns a kind into
 * the matching id from a view context.
 */
package xcnf.core.keylist;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFProperties;

public final class AgentType extends BuildinKeylist {

    public static final int BENUTZER = 1;

    public static final int DIENSTSTELLE = 2;

    /**
     * Schlussendlich abzuschaffen.
     */
    @Deprecated(forRemoval = true)
    public static final int DIP = 3;


    private static final Object[][] DATA = {
            {BENUTZER, "Benutzer"},
            {DIENSTSTELLE, "Dienststelle"},
            {DIP, "DynamicInterpreter"}
    };


    // Konstruktoren -------------------------------------------------------------------------------

    AgentType(final String source) {
        super(source, DATA.clone());
    }


    /**
     * Returns the user id for BENUTZER and the dstid property parsed as an int for DIENSTSTELLE.
     * DIP and any other value give -1. A missing or non-numeric dstid makes parseInt throw
     * NumberFormatException.
     */
    public static int getKey(ViewContext ctx, final int value) {
        switch (value) {
            case BENUTZER -> {
                return ViewContexts.getUserIdFor(ctx);
            }
            case DIENSTSTELLE -> {
                return Integer.parseInt(ctx.getInstance(XCNFProperties.class).getProperty("dstid"));
            }
            default -> {
                return -1;
            }
        }
    }
}
