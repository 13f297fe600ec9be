/*
 * Same composite form as its superclass, except that the constructor calls setAutoInsert on the
 * focus traversal policy when that policy is a FocusPolicy.
 */
package xcnf.core.view.form.pane;

import java.awt.FocusTraversalPolicy;

import xcnf.core.view.column.FocusPolicy;

public final class GeneralCnfMaskPaneAutoInsert extends GeneralCnfMaskPane {
    private static final long serialVersionUID = 1L;

    public GeneralCnfMaskPaneAutoInsert() {
        FocusTraversalPolicy focusTraversalPolicy = getFocusTraversalPolicy();
        if (focusTraversalPolicy instanceof FocusPolicy) {
            ((FocusPolicy) focusTraversalPolicy).setAutoInsert();
        }
    }
}
