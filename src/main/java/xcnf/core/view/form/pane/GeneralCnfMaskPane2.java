/*
 * Same composite form as its superclass, except that each tab's content scrolls horizontally when
 * it is too wide.
 */
package xcnf.core.view.form.pane;

import javax.swing.ScrollPaneConstants;

public final class GeneralCnfMaskPane2 extends GeneralCnfMaskPane {
    private static final long serialVersionUID = 1L;

    @Override
    protected int getVs() {
        return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
    }
}
