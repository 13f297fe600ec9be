package xcnf.core.keylist;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;

/**
 * The popup list of a keylist editor: the values of the keylist below the edited field. Typing
 * filters it ({@link #select(String)}), a click or Enter picks the selected value.
 */
public final class KeylistList {

	private static final int VISIBLE_ROWS = 12;

	private final KeylistListModel listModel;
	private final JList<Object> list;
	private final JPopupMenu popup = new JPopupMenu();

	private Component invoker;

	public KeylistList(final Keylist keylist, final boolean notNull, final boolean selectMode, final boolean distinctModus) {
		listModel = new KeylistListModel(keylist, notNull, selectMode, distinctModus);
		list = new JList<>(listModel);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(VISIBLE_ROWS);
		list.setFocusable(false);
		final JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setFocusable(false);
		popup.setFocusable(false);
		popup.add(scrollPane);
	}

	/**
	 * öffnet die Liste unter der Komponente; der Wert im Textfeld wird vorausgewählt
	 */
	public void open(final Component component) {
		invoker = component;
		listModel.addListener();
		listModel.startEditing();
		list.clearSelection();
		if (component instanceof JTextComponent) {
			selectValue(((JTextComponent) component).getText());
		}
		if (component != null && component.isShowing()) {
			final Dimension size = popup.getPreferredSize();
			popup.setPopupSize(Math.max(size.width, component.getWidth()), size.height);
			popup.show(component, 0, component.getHeight());
		}
	}

	/**
	 * schließt die Liste
	 *
	 * @param requestFocus   der Fokus geht zurück an die Komponente, unter der die Liste lag
	 * @param deselectLater  die Filter der Liste hebt der Aufrufer mit {@link #deselect()} auf
	 */
	public void close(final boolean requestFocus, final boolean deselectLater) {
		popup.setVisible(false);
		listModel.removeListener();
		if (!deselectLater) {
			listModel.deselect();
		}
		if (requestFocus && invoker != null) {
			invoker.requestFocus();
		}
	}

	/**
	 * filtert die Liste mit dem Muster (Platzhalter wie in der Suche) und wählt den ersten Eintrag
	 */
	public void select(final String filter) {
		listModel.select(filter);
		if (listModel.getSize() > 0) {
			list.setSelectedIndex(listModel.isNull() && listModel.getSize() > 1 ? 1 : 0);
			list.ensureIndexIsVisible(list.getSelectedIndex());
		} else {
			list.clearSelection();
		}
	}

	/**
	 * hebt die Filter der Liste auf
	 */
	public void deselect() {
		listModel.deselect();
	}

	public Object getSelectedValue() {
		return list.getSelectedValue();
	}

	/**
	 * wählt den Eintrag mit dem Wert aus, falls vorhanden
	 */
	void selectValue(final Object value) {
		for (int i = 0; i < listModel.getSize(); i++) {
			final Object element = listModel.getElementAt(i);
			if (element != null && value != null && element.toString().equals(value.toString())) {
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				return;
			}
		}
	}

	void selectNext() {
		final int index = list.getSelectedIndex();
		if (index < listModel.getSize() - 1) {
			list.setSelectedIndex(index + 1);
			list.ensureIndexIsVisible(index + 1);
		}
	}

	void selectPrevious() {
		final int index = list.getSelectedIndex();
		if (index > 0) {
			list.setSelectedIndex(index - 1);
			list.ensureIndexIsVisible(index - 1);
		}
	}

	void setDistinctModusOn() {
		listModel.setDistinctModusOn();
	}

	public void addMouseListener(final MouseListener listener) {
		list.addMouseListener(listener);
	}

	public void removeMouseListener(final MouseListener listener) {
		list.removeMouseListener(listener);
	}
}
