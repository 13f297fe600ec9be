/*
 * Pane that only paints an orange background: build ignores its arguments, redraw does nothing,
 * and getEditPanel builds the pane and returns the pane itself.
 */
package xcnf.panePackage;

import java.awt.Color;
import java.util.List;

import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.view.form.pane.AbstractGrafikPane;
import xcnf.core.view.panel.ViewPanel;

/**
 * Test pane that only paints an orange background.
 */
@Deprecated(forRemoval = true)
public final class TestGrafikPane extends AbstractGrafikPane {

    /** SERIAL Version UID */
    private static final long serialVersionUID = 1L;

    @Override
    public void parseParams(final String params, final IDataModel dataModel) {
        super.parseParams(params, dataModel);
    }

    @Override
    public void build(final String name, final int columns, final ViewPanel viewPanel) {
        // Every argument is ignored, so the null name, -1 columns and null view panel passed by
        // getEditPanel are harmless.
        this.setBackground(Color.orange);
    }

    @Override
    public void redraw() {
        /* bleibt frei */
    }

    @Override
    public JPanel getEditPanel(final String newParams, final IDataModel dataModel, final List<IMaskItem> flow) {
        build(null, -1, null);
        // The edit panel is this pane itself, so newParams, dataModel and flow go unused.
        return this;
    }

}
