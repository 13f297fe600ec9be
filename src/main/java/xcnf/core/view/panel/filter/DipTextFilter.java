/*
 * A deprecated text filter that drives a DipTextSelector on column 0. parseParams reads an
 * optional braced specification, an init text and an enabled flag. addSelector must run after
 * parseParams, because it builds the selector from that specification, and before any text event,
 * because those use myDs. Each edit, toggle or selection copies the field text into the selector's
 * parameters and then has the filter model re-evaluate.
 */
package xcnf.core.view.panel.filter;

import java.util.List;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.filter.DipTextSelector;

@Deprecated(forRemoval=false)
public final class DipTextFilter extends TextFilter {

	private static final long serialVersionUID = 1L;

	private String myDipSpec;

	private DipTextSelector myDs;

	public DipTextFilter(final String label) {
		super(label);
	}

	@Override
	public final void parseParams(final List<Object> params) {
		// The configured wildcard character is the field text whenever the params give no init
		// text.
		final String initValue = Character.toString(XCNFSettings.getInstance().getWildcard());
		this.parseP(params, initValue);
	}

	@Override
	protected final void parseP(final List<Object> params, String initValue) {
		final boolean enabled;
		String value;
		String enabledInit = "0";

		if (!params.isEmpty()) {
			final int size = params.size();
			int index = 0;
			if (size > 0) {
				value = (String) params.get(index++);
				// A token starting with "{i" opens a specification that runs to the first token
				// ending in "}". For example ["{i","a","b}","x","1"] gives the spec "a b" and
				// leaves index 3, so the init text is "x" and the filter is enabled.
				if (value.startsWith("{i")) {
					final StringBuilder dipSpecBuilder = new StringBuilder();
					// the opening token itself is not part of the specification
					value = "";
					// If no token closes the specification, get runs past the end of the list and
					// throws IndexOutOfBoundsException.
					while (!value.endsWith("}")) {
						dipSpecBuilder.append(' ').append(value);
						value = (String) params.get(index++);
					}
					value = value.substring(0, value.length() - 1); // remove trailing '}'
					dipSpecBuilder.append(' ').append(value);
					this.myDipSpec = dipSpecBuilder.toString().trim();
				} else {
					// Without a specification, the remaining elements are counted from the first
					// one.
					index = 0;
				}
				// One remaining element is the enabled flag, and two are the init text followed by
				// the flag. Any other count keeps the wildcard text and the disabled default.
				switch (size - index) {
					case 1:
						enabledInit = (String) params.get(index);
						break;
					case 2:
						initValue = (String) params.get(index++);
						enabledInit = (String) params.get(index);
						break;
					default:
						break;
				}
			}
		}
		enabled = "1".equals(enabledInit);
		this.initControl(enabled);
		this.myTextField.setText(initValue);
	}

	@Override
	protected final int addSelector() {
		this.myDs = new DipTextSelector(this.filterModel.getBaseModel(), 0);
		this.myDs.parseParams(this.myDipSpec);
		return this.filterModel.addSelector(0, this.myDs, null);
	}

	@Override
	protected final void textFieldAction() {
		this.myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
		this.myTextField.requestFocus();
		final String text = this.myTextField.getText();
		final int length = text.length();
		final int pos = text.indexOf(XCNFSettings.getInstance().getWildcard());
		// When the first wildcard is the last character, as in "ab*", the caret moves in front of
		// it unless text is selected or myVisibleCaret is set. Empty text also passes this test,
		// since pos and length - 1 are then both -1.
		if (pos == length - 1 && !this.myVisibleCaret) {
			final String selText = this.myTextField.getSelectedText();
			if (selText == null || selText.isEmpty()) {
				this.myTextField.setCaretPosition(length > 0 ? length - 1 : 0);
			}
		}
		if (!this.toggleButton.isSelected()) {
			this.toggleButton.setSelected(true);
		}
		// The selector takes its criterion from its parameters, so the text must be stored there
		// before evaluation.
		this.myDs.getDipParams().setX(text);
		final int selIndex = this.filterModel.enableSelectorEvaluate(this.selectorIndex, text,
				JTables.selectedModelRowOf(this.myJTable));
		this.setSelection(selIndex);
	}

	@Override
	protected final int doToggle() {
		if (this.toggleButton.isSelected()) {
			this.myTextField.setBackground(XCNFSettings.getInstance().getEnabledColor());
			final String text = this.myTextField.getText();
			this.myDs.getDipParams().setX(text);
			return this.filterModel.enableSelectorEvaluate(this.selectorIndex, text, JTables.selectedModelRowOf(this.myJTable));
		} else {
			this.myTextField.setBackground(XCNFSettings.getInstance().getDisabledColor());
			// When the filter is switched off, its selector is disabled and the table is evaluated
			// again without it.
			this.filterModel.disableSelector(this.selectorIndex);
			return this.filterModel.evaluate(-1, JTables.selectedModelRowOf(this.myJTable));
		}
	}

	@Override
	protected final void doSelect() {
		final String text = this.myTextField.getText();
		// A call whose text is unchanged since the last selection does nothing.
		if (text.equals(this.myLastText)) {
			return;
		}
		this.myLastText = text;
		this.myDs.getDipParams().setX(text);
		final int selIndex = this.filterModel.enableSelectorEvaluate(this.selectorIndex, text,
				JTables.selectedModelRowOf(this.myJTable));
		this.setSelection(selIndex);
	}

}
