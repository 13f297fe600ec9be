package xcnf.core.view.form.builder;

import javax.swing.JPanel;

/**
 * The panel of a table of an XML mask layout; it gets its table layout after construction.
 */
class XtJPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	XtJPanel() {
		super(null);
	}
}
