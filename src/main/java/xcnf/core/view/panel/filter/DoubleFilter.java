/*
 * A text filter that registers selector type 13 on its own column and empties the text field every
 * time the control is initialized.
 */
package xcnf.core.view.panel.filter;

public final class DoubleFilter extends TextFilter {

	private static final long serialVersionUID = 1L;

	public DoubleFilter(final String label) {
		super(label);
	}

	@Override
	protected final int addSelector() {
		return this.filterModel.addSelector(this.columnIndex, 13, null);
	}

	@Override
	protected final void initControl(final boolean enabled) {
		super.initControl(enabled);
		this.myTextField.setText("");
	}

}
