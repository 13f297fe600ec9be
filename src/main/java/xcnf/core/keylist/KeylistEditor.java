package xcnf.core.keylist;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;

/**
 * Editor of keylist columns: the value (the keylist's value of the stored key) is shown in a text
 * field, a popup list ({@link KeylistList}) offers the values of the keylist. Typing filters the
 * list, a click or Enter takes the selected value, and its key is stored.
 *
 * @param <T> the mask field
 */
public class KeylistEditor<T extends KeylistField> extends AbstractKeylistEditor<T> {

	private static final long serialVersionUID = 1L;

	/** the text field showing the value: the mask field's or an own one in the table */
	protected JTextField editorComponent;

	/** CLOSED: not editing, FOCUSED: editing with the list closed, OPEN: the list is open */
	protected Editor.Status editorStatus = Editor.Status.CLOSED;

	/** set while a key event is handled; list clicks are ignored meanwhile */
	protected boolean keyProcessing;

	private JTextField ownField;

	private transient KeylistList keylistList;

	private boolean distinctModusOn;

	private transient KeyListener editorComponentKeyListener;

	private transient MouseListener editorComponentMouseListener;

	private transient MouseListener mouseListener;

	/**
	 * Reagiert auf Klicks in die offene Liste: der angeklickte Wert wird übernommen.
	 */
	protected class KeyListEditorMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(final MouseEvent evt) {
			if (keyProcessing) {
				return;
			}
			stopEdt(true);
		}
	}

	protected KeyListEditorMouseListener newKeyListEditorMouseListener() {
		return new KeyListEditorMouseListener();
	}

	/**
	 * liefert den MouseListener der Liste
	 */
	protected final MouseListener getMouseListener() {
		if (mouseListener == null) {
			mouseListener = newKeyListEditorMouseListener();
		}
		return mouseListener;
	}

	protected final KeyListener getEditorComponentKeyListener() {
		if (editorComponentKeyListener == null) {
			editorComponentKeyListener = new EditorComponentKeyListener();
		}
		return editorComponentKeyListener;
	}

	protected final MouseListener getEditorComponentMouseListener() {
		if (editorComponentMouseListener == null) {
			editorComponentMouseListener = new MouseAdapter() {

				@Override
				public void mousePressed(final MouseEvent evt) {
					// The press that starts editing reaches the field before this listener is added,
					// so only presses during editing get here.
					processMouse();
				}
			};
		}
		return editorComponentMouseListener;
	}

	protected final KeylistList getKeylistList() {
		return keylistList;
	}

	protected final void setKeylistList(final KeylistList keylistList) {
		this.keylistList = keylistList;
	}

	/**
	 * Klick-Start: true öffnet die Liste beim Start des Editierens
	 */
	public void setClicked(final boolean clicked) {
		editorStatus = clicked ? Editor.Status.OPEN : Editor.Status.FOCUSED;
	}

	/**
	 * Pfeil-Button: öffnet bzw. schließt die Liste
	 */
	public void changeState() {
		if (editorStatus == Editor.Status.OPEN) {
			closeListOnRestore();
		} else {
			openList();
		}
	}

	public void setDistinctModusOn() {
		distinctModusOn = true;
		if (keylistList != null) {
			keylistList.setDistinctModusOn();
		}
	}

	@Override
	protected void initEditorComponent() {
		final T field = getMaskField();
		if (field != null) {
			editorComponent = field.getTextField();
		} else {
			if (ownField == null) {
				ownField = new JTextField();
			}
			editorComponent = ownField;
		}
		myOldValue = myValue;
		editorComponent.setText(myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue));
		// The list is built once and shared by clones.
		if (keylistList == null) {
			keylistList = new KeylistList(getKeylist(), myModel.isNotNull(myRow, myColumn), isSelectMode, distinctModus);
			if (distinctModusOn) {
				keylistList.setDistinctModusOn();
			}
		}
		// Removing before adding keeps repeated initialisation from registering the listeners twice.
		editorComponent.removeKeyListener(getEditorComponentKeyListener());
		editorComponent.addKeyListener(getEditorComponentKeyListener());
		editorComponent.removeMouseListener(getEditorComponentMouseListener());
		editorComponent.addMouseListener(getEditorComponentMouseListener());
	}

	@Override
	public java.awt.Component getEditorComponent() {
		return editorComponent;
	}

	@Override
	public void startCellEditing() {
		editorComponent.requestFocus();
		editorComponent.setBackground(XCNFSettings.getInstance().getEditColor());
		// In the table the list opens at once, so a click is enough to pick a value.
		if (isTableModus || editorStatus == Editor.Status.OPEN) {
			openList();
		} else {
			editorStatus = Editor.Status.FOCUSED;
			editorComponent.selectAll();
		}
	}

	protected void openList() {
		setFilter();
		keylistList.open(editorComponent);
		keylistList.addMouseListener(getMouseListener());
		editorStatus = Editor.Status.OPEN;
	}

	/**
	 * schließt die Liste und übernimmt den ausgewählten Wert in das Textfeld
	 */
	public void closeList(final boolean requestFocus) {
		keylistList.removeMouseListener(getMouseListener());
		final Object selected = keylistList.getSelectedValue();
		// The blank entry of a nullable list becomes an empty text, but not over a typed text that is
		// no value of the list (the blank entry is then all the filter left): checkValue refuses it.
		if (selected != null && (StringUtils.isNotBlank(selected.toString()) || getNewValue() != null)) {
			editorComponent.setText(selected.toString().trim());
		}
		keylistList.close(requestFocus, false);
		removeFilter();
		editorStatus = Editor.Status.FOCUSED;
	}

	/**
	 * schließt die Liste ohne Übernahme; das Textfeld zeigt wieder den Wert
	 */
	protected void closeListOnRestore() {
		keylistList.removeMouseListener(getMouseListener());
		setNewValue(myValue);
		keylistList.close(false, false);
		removeFilter();
		editorStatus = Editor.Status.FOCUSED;
	}

	/**
	 * Enter bzw. Klick in die Liste: die Auswahl wird übernommen
	 */
	public void stopEdt(final boolean requestFocus) {
		if (editorStatus == Editor.Status.OPEN) {
			closeList(requestFocus);
		}
		editorStatus = Editor.Status.FOCUSED;
		valueToModel(getNewValue());
	}

	/**
	 * Escape bei offener Liste: die Liste wird ohne Übernahme geschlossen
	 */
	public void cancelEdt() {
		if (editorStatus == Editor.Status.OPEN) {
			closeListOnRestore();
		}
		editorStatus = Editor.Status.FOCUSED;
	}

	/**
	 * schreibt den neuen Wert in die editierte Zelle (über das Beenden des Editierens)
	 */
	protected void valueToModel(final Object newValue) {
		// A single cell: stopping checks the value of the text and hands it to the table or mask
		// field.
		if (stopCellEditing()) {
			selectCell();
		}
	}

	/**
	 * Tastendruck ohne Sonderbedeutung: die Liste wird geöffnet und nach dem Text gefiltert
	 */
	protected void processDefault(final KeyEvent evt) {
		if (editorStatus != Editor.Status.OPEN) {
			openList();
		}
		final String wildcard = Character.toString(XCNFSettings.getInstance().getWildcard());
		final String text = editorComponent.getText();
		keylistList.select(text.endsWith(wildcard) ? text : text + wildcard);
	}

	/**
	 * Mausklick in das Textfeld während des Editierens: die Liste wird geöffnet bzw. geschlossen
	 */
	protected void processMouse() {
		changeState();
	}

	@Override
	protected void reOpen() {
		// Editing starts again after the current stop has finished.
		final JTable table = isTableModus ? myTable : null;
		final T field = getMaskField();
		final int row = myRow;
		final int column = myColumn;
		SwingUtilities.invokeLater(() -> {
			if (table != null) {
				final int viewRow = table.convertRowIndexToView(row);
				final int viewColumn = table.convertColumnIndexToView(column);
				final MouseEvent event = new MouseEvent(table, 0, 0, 0, 0, 0, 2, false);
				table.editCellAt(viewRow, viewColumn, event);
				final TableCellEditor cellEditor = table.getCellEditor();
				if (cellEditor != null) {
					cellEditor.shouldSelectCell(event);
				}
			} else if (field != null) {
				field.getTextField().requestFocusInWindow();
			}
		});
	}

	/**
	 * liefert den Schlüssel zum Text; im Auswahlmodus den Text, wenn er kein Wert der Liste ist
	 */
	@Override
	protected Object getNewValue() {
		final String text = StringUtils.trimToNull(editorComponent.getText());
		if (text == null) {
			return null;
		}
		final Object key = getKeylist().getKey(text);
		return key == null && isSelectMode ? text : key;
	}

	/**
	 * zeigt den Wert der Keylist zum Schlüssel; ein Text, der kein Schlüssel ist, wird so gezeigt
	 */
	@Override
	protected void setNewValue(final Object value) {
		editorComponent.setText(value == null ? "" : Objects.toString(getKeylist().getValue(value), value.toString()));
	}

	/**
	 * Ein Text, der kein Wert der Keylist ist, wird abgelehnt.
	 */
	@Override
	protected String checkValue() {
		if (!isSelectMode && StringUtils.isNotBlank(editorComponent.getText()) && getNewValue() == null) {
			return "'" + editorComponent.getText().trim() + "' ist kein Wert der Liste " + getKeylist().getKeylistName();
		}
		return super.checkValue();
	}

	@Override
	public boolean stopCellEditing() {
		if (editorStatus == Editor.Status.OPEN) {
			closeList(false);
		}
		editorStatus = Editor.Status.CLOSED;
		return super.stopCellEditing();
	}

	@Override
	public void cancelCellEditing() {
		if (editorStatus == Editor.Status.OPEN) {
			closeListOnRestore();
		}
		editorStatus = Editor.Status.CLOSED;
		super.cancelCellEditing();
		// The superclass shows the restored value again through initEditorComponent, which adds the
		// listeners once more.
		removeListeners();
	}

	@Override
	public void restoreCellEditing() {
		// Nothing to do
	}

	@Override
	public boolean transferCellEditing() {
		return stopCellEditing();
	}

	@Override
	protected void removeListeners() {
		if (editorComponent != null) {
			editorComponent.removeKeyListener(getEditorComponentKeyListener());
			editorComponent.removeMouseListener(getEditorComponentMouseListener());
		}
	}

	@Override
	public AbstractComboBoxEditor<T> makeClone() {
		final KeylistEditor<T> clone = new KeylistEditor<>();
		cloneCopy(clone);
		return clone;
	}

	/**
	 * Tasten im Textfeld: Enter übernimmt, Escape bricht ab, Pfeiltasten bewegen die Auswahl,
	 * andere Tasten filtern die Liste.
	 */
	private final class EditorComponentKeyListener extends KeyAdapter {

		@Override
		public void keyPressed(final KeyEvent evt) {
			keyProcessing = true;
			try {
				switch (evt.getKeyCode()) {
				case KeyEvent.VK_ENTER:
					evt.consume();
					if (editorStatus == Editor.Status.OPEN) {
						stopEdt(true);
					} else if (stopCellEditing()) {
						EditorControl.notifyListeners(true);
					}
					break;
				case KeyEvent.VK_ESCAPE:
					evt.consume();
					if (editorStatus == Editor.Status.OPEN) {
						cancelEdt();
					} else {
						EditorControl.cancelEditing();
					}
					break;
				case KeyEvent.VK_DOWN:
					evt.consume();
					if (editorStatus == Editor.Status.OPEN) {
						keylistList.selectNext();
					} else {
						openList();
					}
					break;
				case KeyEvent.VK_UP:
					evt.consume();
					if (editorStatus == Editor.Status.OPEN) {
						keylistList.selectPrevious();
					}
					break;
				default:
					break;
				}
			} finally {
				keyProcessing = false;
			}
		}

		@Override
		public void keyReleased(final KeyEvent evt) {
			// Released, so the field already holds the typed character.
			final int code = evt.getKeyCode();
			if (evt.isActionKey() || evt.isConsumed() || code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE
					|| code == KeyEvent.VK_TAB || code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL
					|| code == KeyEvent.VK_ALT || code == KeyEvent.VK_ALT_GRAPH || code == KeyEvent.VK_META
					|| editorStatus == Editor.Status.CLOSED) {
				return;
			}
			keyProcessing = true;
			try {
				processDefault(evt);
			} finally {
				keyProcessing = false;
			}
		}
	}
}
