/*
 * Select pane whose content is a CnfMask built in select mode. parseParams only stores the
 * parameter string. build hands that string and the name to a new mask, stores the resulting item
 * and clears the pending-build flag.
 */
package xcnf.xselectPackage;

import xcnf.core.view.form.pane.CnfMask;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;

public final class CnfSelectPane extends MaskSelectPane {
    private static final long serialVersionUID = 1L;

    private String params;
    private String name;

    public CnfSelectPane() {
        super();
    }

    /**
     * The name given here is passed to the mask, while the no-argument constructor leaves it null.
     */
    CnfSelectPane(ViewModel masterModel, String name) {
        super(masterModel, null, 1);
        this.name = name;
    }

    @Override
    public void parseParams(String params) {
        this.params = params;
    }

    @Override
    public void build() {
        // build must follow parseParams, otherwise the mask receives null params.
        CnfMask m = new CnfMask(null, this, name);
        m.parseParams(params);
        myMaskItem = m.build(IDataPanel.Mode.SELECT, mySelectModel, myDialogPanel, false, null);
        toBeBuild = false;
    }
}
