/*
 * Contract for objects that add new rows to a view: they take a configured parameter string,
 * either open a fresh view frame and insert there or insert into a shown panel, and report two
 * policy flags; failures while opening surface as CreatorException.
 */
package xcnf.core.view.creator;

import javax.swing.Icon;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.panel.ViewPanel;

/**
 * Interface for all creators.
 */
public interface Creator {
    public static final class CreatorException extends Exception {
    	private static final long serialVersionUID = 1L;

		public CreatorException(String message, Throwable inner) {
            super(message, inner);
        }
        public CreatorException(Throwable inner) {
            super(inner);
        }
    }
    void parseParams(String params);
    void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod)
            throws CreatorException;
    void create(ViewPanel vp);
    boolean mayIgnore();
    boolean mustCommit();
}
