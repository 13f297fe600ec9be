/*
 * A text area sized in rows and columns, passed straight to JTextArea.
 */
package xcnf.core.swing;

import javax.swing.JTextArea;

/**
 * The framework's text area.
 */
public class XJTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	public XJTextArea(int rows, int columns) {
		super(rows, columns);
	}
}
