/*
 * Button showing one of a private copy of labels. current stays one past the index of the shown
 * label, so next returns the following label and wraps to the first.
 */
package xcnf.xselectPackage;

import xcnf.core.swing.XJButton;

public final class ModifierButton extends XJButton {

	private static final long serialVersionUID = 1L;

	private final String[] modifiers;

	private int current;

	public ModifierButton(String[] modifiers) {
		this.modifiers = modifiers.clone();
		setText(this.modifiers[current++]);
	}

	@Override
	public void setText(String newText) {
		super.setText(newText);
		for (int i = 0; i < modifiers.length; i++) {
			// With duplicate labels the last match wins.
			if (modifiers[i].equals(newText)) current = i + 1;
		}
	}

	String next() {
		if (current >= modifiers.length) current = 0;
		return modifiers[current++];
	}
}
