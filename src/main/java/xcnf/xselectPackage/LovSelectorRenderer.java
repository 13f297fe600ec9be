/*
 * Renders a cell as the string form of its value, empty for null; for a LovSelectorValue that is
 * "key newline symbol", or empty when either part is null. makeClone copies through the private
 * copy constructor.
 */
package xcnf.xselectPackage;

import java.awt.Component;
import java.util.Objects;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

public final class LovSelectorRenderer extends XcnfDefaultRenderer {

	public LovSelectorRenderer() {
		super();
	}

	private LovSelectorRenderer(LovSelectorRenderer original) {
		super(original);
	}

	@Override
	public CellRenderer makeClone() {
		return new LovSelectorRenderer(this);
	}

	@Override
	public Component getModelCellRendererComponent(final IDataModel model, final Object value, final int row, final int col) {
		setText(Objects.toString(value, ""));
		return getLabel();
	}

}
