/*
 * Text field whose document limit and column width both equal the given maximum; setValue turns
 * null into empty text and cuts longer values to that maximum.
 */
package xcnf.core.swing;

import javax.swing.JTextField;

import xcnf.core.swing.text.LimitedLengthDocument;

/**
 * A length limited {@link JTextField}.
 */
public final class TextInputField extends JTextField {

	private static final long serialVersionUID = 1L;

	private final int stringMaxLen;

	public TextInputField(int maxChar) {
		this(maxChar, maxChar);
	}

	private TextInputField(int maxChar, int columns) {
		super(columns);
		this.stringMaxLen = maxChar;
		setDocument(new LimitedLengthDocument(maxChar));
	}

	public void setValue(String value) {
		if (value == null) {
			setText("");
		} else {
			// With a maximum of 3, "abcdef" becomes "abc"; a negative maximum gives the empty
			// string.
			setText((value.length() <= stringMaxLen) ? value : value.substring(0, Math.max(stringMaxLen, 0)));
		}
	}

}
