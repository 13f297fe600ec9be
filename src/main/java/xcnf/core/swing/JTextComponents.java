package xcnf.core.swing;

import javax.swing.text.JTextComponent;

public final class JTextComponents {

	private JTextComponents() {
	}

	/**
	 * Set caret position at given position. If {@code pos} is not defined with
	 * respect to the document of {@code textComponent}, {@code 0} is used
	 * instead.
	 * 
	 * @param textComponent
	 *            the text component to set its caret position to {@code pos}
	 * @param pos
	 *            the position of the caret
	 */
	public static void setCaretPosition(JTextComponent textComponent, int pos) {
		// A position beyond the document would make setCaretPosition throw, so such positions fall
		// back to 0. pos equal to the length is kept and puts the caret after the last character.
		boolean useDefaultValue = pos < 0 || textComponent.getDocument() == null || pos > textComponent
				.getDocument().getLength();
		textComponent.setCaretPosition(useDefaultValue ? 0 : pos);
	}

}
