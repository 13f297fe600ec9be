package xcnf.core.view.column.field;

import javax.swing.JTextField;

import xcnf.core.swing.XJTextField;

/**
 * Mask field of a number in an overlayable; the number is right aligned.
 */
public final class OverlayableDoubleField extends OverlayableTextComponentField<XJTextField> {

	public OverlayableDoubleField() {
		super(new XJTextField());
		getTextComponent().setHorizontalAlignment(JTextField.RIGHT);
	}
}
