/*
 * Mask pane that stores its parameter string and builds its content later through CnfMask.
 * parseParams hands any brace section to MaskPane, build only records the name and view panel, and
 * deferredBuild creates the items in NORMAL mode.
 */
package xcnf.core.view.form.pane;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.panel.ViewPanel;

public class CnfMaskPane extends MaskPane {

    private static final long serialVersionUID = 1L;

    private String myParams;

    /**
     * Passed to CnfMask as the group top margin; -1 selects its padded-stack layout.
     */
    protected int myTop = 14;

    public CnfMaskPane() {
        // EMPTY
    }

    public CnfMaskPane(final int top) {
        myTop = top;
    }

    @Override
	public void parseParams(final String params, final IDataModel dataModel) {
        myParams = params;

        // Example: [ name ] { a b } passes " a b " without the braces, while {i x} is passed with
        // its braces kept. Without both a { and a }, only the full string is stored.
        int pos = myParams.indexOf('{');
        if (pos != -1) {
            final int endPos = myParams.indexOf('}');
            if (endPos != -1) {
                final String subParamsToParse;
                if (myParams.charAt(pos + 1) == 'i') {
                    subParamsToParse = params.substring(pos, endPos + 1);
                } else {
                    subParamsToParse = params.substring(pos + 1, endPos);
                }
                super.parseParams(subParamsToParse, dataModel);
            }
        }
    }

    @Override
	public void build(//
            final String name, //
            final int displayColumns,//
            final ViewPanel viewPanel//
    ) {
        myName = name;
        myViewPanel = viewPanel;
    }

    @Override
	public void deferredBuild(//
            final int displayColumns,//
            final ViewPanel viewPanel//
    ) {
        // The view panel saved by build handles the context menu, while the model comes from the
        // viewPanel argument.
        final CnfMask cnfMask = new CnfMask(myViewPanel, this, myName, myTop);

        cnfMask.parseParams(myParams);
        cnfMask.setCmdPanel(myCmdPanel);

        setMaskItems(cnfMask.build(IDataPanel.Mode.NORMAL, viewPanel.getViewModel(), null, false, null));
        toBeBuild = false;
    }

    @Override
	public boolean containsColumn(final AbstractColumnDesc columnDesc) {
        // Matches by column name through the view model's descriptors, so build must already have
        // set myViewPanel.
        final AbstractColumnDesc[] cds = myViewPanel.getViewModel().getAllColumnDescs();
        for (final IMaskItem element : myMaskItems) {
            final int columnIndex = element.getColumn();
            if (columnDesc.columnName.equals(cds[columnIndex].columnName)) {
                return true;
            }
        }
        return false;
    }
}
