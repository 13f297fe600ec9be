/*
 * A JLabel subclass that adds no fields or behavior of its own.
 */
package xf.xt;

import javax.swing.JLabel;

public final class MbLabel extends JLabel {
	
	private static final long serialVersionUID = 1L;

}
