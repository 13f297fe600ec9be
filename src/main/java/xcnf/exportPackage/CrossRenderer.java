/*
 * Renders cells of cross columns. A CrossValue cell is drawn with the renderer, model, row and
 * column it carries, and a null cell becomes an empty label. Any other value goes to an optional
 * wrapped renderer, or to the default rendering when none was given.
 */
package xcnf.exportPackage;

import java.awt.Component;
import java.util.Optional;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

final class CrossRenderer extends XcnfDefaultRenderer {

    /**
     * Empty when built without a renderer; plain values then use the inherited default rendering.
     */
    private final Optional<CellRenderer> wrappedCellRenderer;

    public CrossRenderer() {
	this((CellRenderer) null);
    }

    public CrossRenderer(final CellRenderer optionalCellRenderer) {
	super();
	wrappedCellRenderer = Optional.ofNullable(optionalCellRenderer);
    }

    /**
     * A copy gets its own clone of the wrapped renderer, so original and clone share no renderer
     * state.
     */
    private CrossRenderer(final CrossRenderer original) {
	super(original);
	wrappedCellRenderer = original.wrappedCellRenderer.isPresent()
		? Optional.of(original.wrappedCellRenderer.get().makeClone())
			: Optional.empty();
    }

    @Override
    public CellRenderer makeClone() {
	return new CrossRenderer(this);
    }

    @Override
    public boolean isNumber() {
	return true;
    }

    @Override
    public Component getModelCellRendererComponent(final IDataModel model, final Object value, final int row,
	    final int column) {
	// A null cell clears the text and returns the label without consulting any renderer.
	if (value == null) {
	    setText("");
	    return getLabel();
	}
	// The cell's own renderer, model and coordinates replace the ones passed in; a null carried
	// renderer falls back to the default rendering.
	if (value instanceof CrossValue crossValue) {
	    return renderComponent(crossValue.getRenderer(), crossValue.getModel(), crossValue.getValue(true),
		    crossValue.getRow(), crossValue.getColumn());
	}
	return renderComponent(wrappedCellRenderer.orElse(null), model, value, row, column);
    }

    private Component renderComponent(final CellRenderer renderer, final IDataModel model, final Object value,
	    final int row, final int column) {
	return renderer == null ? super.getModelCellRendererComponent(model, value, row, column)
		: renderer.getModelCellRendererComponent(model, value, row, column);
    }
}
