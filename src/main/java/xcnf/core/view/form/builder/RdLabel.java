package xcnf.core.view.form.builder;

import javax.swing.JLabel;

/**
 * A label of the mask designer whose text can be edited in place of the label read from the
 * layout.
 */
class RdLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param label the label read from the layout; its text and look are taken over
	 */
	RdLabel(JLabel label) {
		super(label.getText(), label.getIcon(), label.getHorizontalAlignment());
		setVerticalAlignment(label.getVerticalAlignment());
		setFont(label.getFont());
		setForeground(label.getForeground());
		setBackground(label.getBackground());
		setOpaque(label.isOpaque());
		setBorder(label.getBorder());
		setToolTipText(label.getToolTipText());
	}

	/**
	 * Lets the user edit the text of the label.
	 *
	 * @param layout the designer's layout the label is placed in
	 */
	void startEditing(RdTableLayout layout) {
		RdEditor editor = new RdEditor(this, layout);
		editor.startEditing();
	}
}
