package xcnf.core.swing;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * An editable combo box that completes typed text to the first item starting with it (case
 * ignored); text that starts no item is refused. When the editor loses focus, the item its text
 * names or starts is selected. Selecting an item not in the list (or empty text) selects the
 * default item.
 */
public class XJAutoCompleteComboBox<E> extends XJComboBox<E> {

	private static final long serialVersionUID = 1L;

	private E defaultItem;

	/** Set while the editor text is replaced by the combo box itself, not typed. */
	private boolean selecting;

	public XJAutoCompleteComboBox(E[] items) {
		super(items);
		setEditable(true);
		final Component editorComponent = getEditor().getEditorComponent();
		if (editorComponent instanceof JTextComponent) {
			final JTextComponent textComponent = (JTextComponent) editorComponent;
			textComponent.setDocument(new AutoCompleteDocument(textComponent));
			textComponent.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent evt) {
					setSelectedItem(textComponent.getText());
				}
			});
		}
	}

	public void setDefaultItem(E defaultItem) {
		this.defaultItem = defaultItem;
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// The editor hands back its text, so an item is found by its text too, else by its start
		// (e.g. "Ne" left after deleting gives "Nein").
		final String text = (anObject == null) ? "" : anObject.toString();
		E item = findItem(text, true);
		if (item == null && !text.isEmpty()) {
			item = findItem(text, false);
		}
		if (item == null) {
			item = defaultItem;
		}
		selecting = true;
		try {
			super.setSelectedItem(item);
		} finally {
			selecting = false;
		}
	}

	/**
	 * The first item whose text equals (exact) or starts with the given text, case ignored; null
	 * for null text or no match.
	 */
	private E findItem(String text, boolean exact) {
		if (text == null) return null;
		for (int i = 0; i < getItemCount(); i++) {
			final E item = getItemAt(i);
			if (item == null) continue;
			final String itemText = item.toString();
			if (exact ? itemText.equalsIgnoreCase(text)
					: itemText.regionMatches(true, 0, text, 0, text.length())) {
				return item;
			}
		}
		return null;
	}

	private final class AutoCompleteDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;

		private final JTextComponent textComponent;

		AutoCompleteDocument(JTextComponent textComponent) {
			this.textComponent = textComponent;
		}

		@Override
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (selecting || str == null) {
				super.insertString(offs, str, a);
				return;
			}
			// For example with the items "Ja" and "Nein", typing "n" shows "Nein" with "ein"
			// selected, so the next key replaces the completion.
			final String typed = getText(0, offs) + str;
			final E item = findItem(typed, false);
			if (item == null) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			selecting = true;
			try {
				remove(0, getLength());
				super.insertString(0, item.toString(), a);
				if (item != getSelectedItem()) {
					XJAutoCompleteComboBox.super.setSelectedItem(item);
				}
			} finally {
				selecting = false;
			}
			textComponent.setCaretPosition(getLength());
			textComponent.moveCaretPosition(typed.length());
		}
	}
}
