/*
 * Mask pane variant that uses CnfMask's padded-stack layout with top set to -1.
 */
package xcnf.core.view.form.pane;

public final class CnfMaskPane2 extends CnfMaskPane {

    private static final long serialVersionUID = 1L;

    public CnfMaskPane2() {
        myTop = -1;
    }
}
