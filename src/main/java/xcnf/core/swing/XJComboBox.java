/*
 * A combo box whose three constructors pass straight to JComboBox; it adds no behaviour of its
 * own.
 */
package xcnf.core.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * The framework's combo box.
 */
public class XJComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 1L;

	public XJComboBox() {
		super();
	}

	public XJComboBox(E[] items) {
		super(items);
	}

	public XJComboBox(ComboBoxModel<E> model) {
		super(model);
	}
}
