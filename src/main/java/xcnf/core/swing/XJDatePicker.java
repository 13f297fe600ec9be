package xcnf.core.swing;

import java.awt.Component;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;

import org.jdatepicker.DateModel;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;

/**
 * A date picker (text field and calendar button) over a {@link DateModel}.
 */
public class XJDatePicker extends JDatePickerImpl {

	private static final long serialVersionUID = 1L;

	private boolean editable = true;

	public XJDatePicker(DateModel<?> model, JFormattedTextField.AbstractFormatter formatter) {
		super(new JDatePanelImpl(model, calendarTexts()), formatter);
	}

	private static Properties calendarTexts() {
		final Properties texts = new Properties();
		texts.put("text.today", "Heute");
		texts.put("text.month", "Monat");
		texts.put("text.year", "Jahr");
		return texts;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * A picker that is not editable neither takes typed text nor opens its calendar.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		setTextEditable(editable);
		for (Component component : getComponents()) {
			if (component instanceof JButton) {
				component.setEnabled(editable);
			}
		}
		if (!editable) {
			hidePopup();
		}
	}

	/**
	 * Closes the calendar popup if it is open. The picker closes it itself when an ancestor moves,
	 * so that notification is sent.
	 */
	public void hidePopup() {
		final HierarchyEvent moved = new HierarchyEvent(this, HierarchyEvent.ANCESTOR_MOVED, this, getParent());
		for (HierarchyBoundsListener listener : getHierarchyBoundsListeners()) {
			listener.ancestorMoved(moved);
		}
	}
}
