/*
 * Keylist editor for a column that takes either a keylist entry or a non-negative number. The
 * clicked flag selects the mode: when it is set, most overrides defer to KeylistEditor's combo
 * behaviour. When it is clear, the editor acts as an editable text field showing the rendered cell
 * value, and a popup KeylistList copies the chosen entry's text into it. changeState sets the
 * flag, and closing the list in clicked mode or calling setClicked(false) clears it. checkValue
 * turns select-mode text into a Double or, if the text does not parse, a keylist key.
 */
package xcnf.core.keylist;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.table.TableCellEditor;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.KeylistDoubleField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;

public final class KeylistDoubleEditor extends KeylistEditor<KeylistDoubleField> {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Mode flag: true means combo behaviour from the superclass, false means plain text entry.
	 */
	private boolean clicked;

	protected final class KeyListDoubleEditorMouseListener extends KeylistEditor<KeylistDoubleField>.KeyListEditorMouseListener {
		
		@Override
		public void mouseClicked(final MouseEvent evt) {
			// In clicked mode the click is handled as in the combo editor, and clicks that arrive
			// during key processing are ignored.
			if (clicked) {
				super.mouseClicked(evt);
				return;
			}
			if (keyProcessing) {
				return;
			}
			closeList(true);
			// The component is captured before editing stops so reEdit can use it as the event
			// source.
			final Component c = myComponent;
			EditorControl.stopEditing();
			editorComponent.selectAll();
			if (isTableModus)
				reEdit(c);
		}
	}
	
	@Override
	protected final KeyListDoubleEditorMouseListener newKeyListEditorMouseListener() {
		return new KeyListDoubleEditorMouseListener();
	}
	
	@Override
	public final void setClicked(final boolean clicked) {
		// Updates both the superclass state and this editor's own mode flag.
		super.setClicked(clicked);
		setClick(clicked);
	}
	
	private void setClick(boolean click) {
		clicked = click;
		// Leaving clicked mode makes the text field editable again.
		if (!clicked && editorComponent != null) {
			editorComponent.setEditable(true);
		}
	}
	
	@Override
	protected final void processMouse() {
		if (clicked) {
			super.processMouse();
		} else if (editorComponent != null) {
			editorComponent.setEditable(true);
		}
	}
	
	@Override
	protected final void initEditorComponent() {
		if (clicked) {
			super.initEditorComponent();
			return;
		}
		editorComponent = (getMaskField() != null) ? getMaskField().getTextField() : new XJTextField();
		myValue = myModel.getValueAt(myRow, myColumn);
		// The text field shows the rendered form of the cell value, not the raw value.
		String renderedValue = myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
		editorComponent.setText(renderedValue);
		// The KeylistList is created once and reused, and clones share it through cloneCopy.
		if (getKeylistList() == null)
			setKeylistList(new KeylistList(getKeylist(), myModel.isNotNull(myRow, myColumn), isSelectMode, false));
		// Removing before adding keeps at most one registration of each listener when this method
		// runs again, because Swing accepts duplicate listeners.
		editorComponent.removeKeyListener(getEditorComponentKeyListener());
		editorComponent.addKeyListener(getEditorComponentKeyListener());
		editorComponent.removeMouseListener(getEditorComponentMouseListener());
		editorComponent.addMouseListener(getEditorComponentMouseListener());
	}

	public final void startCellEditing() {
		if (clicked) {
			super.startCellEditing();
			return;
		}
	    editorComponent.selectAll();
		editorComponent.requestFocus();
		editorComponent.setBackground(XCNFSettings.getInstance().getEditColor());
		editorComponent.repaint();
	    if (editorStatus == Editor.Status.OPEN) {
	     	openList();
	    }
	}
	
	public final void cancelCellEditing() {
		// Text mode detaches its listeners and closes any open list without applying it. The
		// inherited cancel always runs afterwards.
		if (!clicked) {
		    editorComponent.removeMouseListener(getEditorComponentMouseListener());
			editorComponent.removeKeyListener(getEditorComponentKeyListener());
			if (editorStatus == Editor.Status.OPEN)
				closeList(false);
		    editorStatus = Editor.Status.CLOSED;
		}
		super.cancelCellEditing();
	}
	
	public final boolean stopCellEditing() {
		// Same cleanup as in cancelCellEditing, after which the result of the inherited stop is
		// returned.
		if (!clicked) {
		    editorComponent.removeMouseListener(getEditorComponentMouseListener());
			editorComponent.removeKeyListener(getEditorComponentKeyListener());
			if (editorStatus == Editor.Status.OPEN)
				closeList(false);
		    editorStatus = Editor.Status.CLOSED;
		}
		return super.stopCellEditing();
	}

	protected final void openList() {
		if (clicked) {
			super.openList();
			return;
		}
		getKeylistList().open(getEditorComponent());
		getKeylistList().addMouseListener(getMouseListener());
		editorStatus = Editor.Status.OPEN;
	}
	
	public final void closeList(boolean rf) {
		if (clicked) {
			super.closeList(rf);
			// Clicked mode ends after the list closes, so the next edit starts in text mode.
			clicked = false;
			return;
		}
		getKeylistList().removeMouseListener(getMouseListener());
		// The selected entry's text replaces the field content and becomes the current value.
		myValue = getKeylistList().getSelectedValue();
		editorComponent.setText((String)myValue);
		getKeylistList().close(rf, false);
		removeFilter();
		editorStatus = Editor.Status.FOCUSED;
		editorComponent.setEditable(true);
	}
	
	protected final void closeListOnRestore() {
		if (clicked) {
			super.closeListOnRestore();
			return;
		}
		getKeylistList().removeMouseListener(getMouseListener());
		// Restores the displayed text to the keylist value of the current key, or to empty text
		// when there is no value.
		editorComponent.setText(myValue == null ? "" : (String)getKeylist().getValue(myValue));
		getKeylistList().close(false, false);
		editorStatus = Editor.Status.FOCUSED;
	}

	protected final void processDefault(final KeyEvent evt) {
		if (clicked) {
			super.processDefault(evt);
			return;
		}
		if (editorStatus == Editor.Status.OPEN) {
			closeList(true);
		}
	}
	
	protected final String checkValue() {
		String err = super.checkValue();
		if (err != null)
			return err;
		// Only select-mode text is converted. For example, "1,5" becomes 1.5 and "-2" returns the
		// error. Text that does not parse, such as "abc", is looked up with getKey, and a numeric
		// key is narrowed to int.
		if (isSelectMode && myValue instanceof String) {
			String s = (String)myValue;
			try {
				Double b = Double.valueOf(s.replace(',', '.'));
				if (b < 0)
					return "ungültiger Wert (< 0)";
				myValue = b;
			} catch (NumberFormatException exc) {
				// not a number: look the text up as a keylist value
				myValue = getKeylist().getKey(s);
				if (myValue instanceof Number)
					myValue = ((Number)myValue).intValue();
			}			
		}
		return null;
	}

	protected final Object getNewValue() {
		if (clicked)
			return super.getNewValue();
		String inText = editorComponent.getText();
		// A leading apostrophe causes the first and last characters to be dropped, so "'12'" gives
		// "12". A lone "'" gives "", because Math.max keeps the end index at 1.
		if (inText != null && inText.length() > 0 && inText.charAt(0) == '\'') {
			inText = inText.substring(1, Math.max(1, inText.length() - 1));
		}
		// Blank or empty text yields null.
		return StringUtils.defaultIfBlank(inText, null);
	}

	protected final void setNewValue(Object value) {
		// In text mode this does nothing, because the value comes from the field text.
		if (clicked)
			super.setNewValue(value);
	}

	public final AbstractComboBoxEditor makeClone() {
		KeylistDoubleEditor clone = new KeylistDoubleEditor();
		cloneCopy(clone);
		return clone;
	}
	
	private void reEdit(Component sc) {
		// editCellAt takes a view column index, so the model column is converted first.
		int mc = myTable.convertColumnIndexToView(myColumn);
		int row = myRow;
		// A synthetic event with a click count of 2 is passed both to editCellAt and to the new
		// editor's shouldSelectCell.
		MouseEvent e = new MouseEvent(sc, 0, 0, 0, 0, 0, 2, false);
		myTable.editCellAt(row, mc, e);
		TableCellEditor te = myTable.getCellEditor();
		if (te != null)
			te.shouldSelectCell(e);
	}

	public final void changeState() {
		// The flag is set before the inherited changeState runs, so that method runs with clicked
		// already true.
		setClick(true);
		super.changeState();
	}
	
	private void cloneCopy(KeylistDoubleEditor clone) {
		super.cloneCopy(clone);
		// The clone shares this editor's text field and KeylistList instead of getting its own.
		clone.editorComponent = editorComponent;
		clone.setKeylistList(getKeylistList());
	}
}
