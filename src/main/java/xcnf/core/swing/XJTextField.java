/*
 * A text field whose two constructors pass straight to JTextField, adding nothing else.
 */
package xcnf.core.swing;

import javax.swing.JTextField;

/**
 * The framework's text field.
 */
public class XJTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public XJTextField() {
		super();
	}

	public XJTextField(String text) {
		super(text);
	}
}
