/*
 * Base for mask fields that show one column of an IDataModel at a current row and hand editing to
 * an Editor. init disables the component and installs mouse and focus listeners, setModel binds
 * the model and column, and setEditor enables the component; loadValue then fills it for a row and
 * colors it by editability and not-null state. A click (for click-driven editors) or a focus gain
 * (for the others) calls doEdit. doEdit opens the editor and registers a listener whose stop and
 * cancel callbacks write back, clear the editing flags and reload the row. Rows 0 to 3 of the
 * column carry value, enabled flag, negation and modifier for the X accessors and setMode.
 */
package xcnf.core.view.column.field;

import java.awt.Color;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.Selector;

@SuppressWarnings("javadoc")
abstract class AbstractMaskField implements IMaskField {
	/**
	 * Named after the concrete subclass.
	 */
	final transient Logger logger = LoggerFactory.getLogger(getClass());
	private final CellEditorListener cellEditorListener;

	private IDataModel model;
	private int columnIndex;
	private int rowIndex;
	private boolean selectMode;
	private boolean mutlipleEdit;
	private Editor<IMaskField> editor;
	private Color editColor;
	private AbstractButton button;

	/**
	 * True from the start of doEdit until the editor stops or cancels; while set, loadValue keeps
	 * the edit background.
	 */
	private transient boolean editing;
	/**
	 * Makes the next onFocusGained do nothing; set after an Alt+Shift click and after a cancel,
	 * and cleared by that focus gain.
	 */
	private transient boolean focusReleased;
	/**
	 * Set only when a click starts editing, so onFocusLost does not reload the row while that edit
	 * runs.
	 */
	private transient boolean opened;

	protected transient boolean initialized;

	protected AbstractMaskField() {
		super();
		cellEditorListener = new CellEditorListener() {
			@Override
			public void editingStopped(ChangeEvent evt) {
				AbstractMaskField.this.onEditingStopped(evt);
			}

			@Override
			public void editingCanceled(ChangeEvent evt) {
				AbstractMaskField.this.onEditingCanceled(evt);
			}
		};
		// Default edit background; setEditColor replaces it.
		editColor = XCNFSettings.getInstance().getEditColor();
	}

	/**
	 * Initialisiert die Eigenschaften, die für einen Maskenzusammenhang grundlegend sind.
	 */
	public void init() {
		// A second call still adds another mouse listener and another focus listener.
		if (initialized) {
			logger.warn(
					"The mask field '{}' is initialized more than once which does not conform with the intended lifecycle.",
					this);
		}
		getComponent().setToolTipText("");
		getComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
		// The field stays disabled until setEditor, or loadValue with an editor set, enables it.
		getComponent().setEnabled(false);
		getComponent().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				onMousePressed(evt);
			}
		});
		getComponent().addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent evt) {
				AbstractMaskField.this.onFocusGained(evt);
			}

			@Override
			public void focusLost(FocusEvent evt) {
				AbstractMaskField.this.onFocusLost(evt);
			}
		});
		initialized = true;
	}

	/******************** IMaskField ********************/

	@Override
	public final void setModel(IDataModel model, int columnIndex) {
		this.model = model;
		this.columnIndex = columnIndex;
	}

	@Override
	public final IDataModel getDataModel() {
		return model;
	}

	@Override
	public final int getColumn() {
		return columnIndex;
	}

	@Override
	public final int getRow() {
		return rowIndex;
	}

	@Override
	public final void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	@Override
	public final void setEditColor(Color editColor) {
		this.editColor = editColor;
	}

	@Override
	public void setColor(Color color) {
		getComponent().setBackground(color);
	}

	@Override
	public void loadValue(final int rowIndex) {
		final JComponent maskComponent = getComponent();
		if (!maskComponent.isEnabled() && editor != null) {
			maskComponent.setEnabled(true);
		}
		final boolean editable = model.isCellEditable(rowIndex, columnIndex);
		this.rowIndex = rowIndex;
		final Object value = model.getValueAt(this.rowIndex, columnIndex);
		updateComponent(value);
		// Editable state and foreground change only when editability differs from the component's
		// current state.
		if (isEditable() != editable) {
			setEditable(editable);
			maskComponent.setForeground(editable ? XCNFSettings.getInstance().getEditableColor()
					: XCNFSettings.getInstance().getReadonlyColor());
		}
		if (!editing) {
			// Editable not-null fields outside select mode get the not-null color; all others use
			// the model's mask color.
			Color background = (editable && !selectMode && isNotNullField(value))
					? XCNFSettings.getInstance().getNotNullColor()
					: model.getMaskColor(rowIndex, columnIndex);
			maskComponent.setBackground(background);
			model.getForegroundColor(rowIndex, columnIndex).ifPresent(maskComponent::setForeground);
		}
	}

	private boolean isNotNullField(final Object value) {
		// A not-null column is highlighted when its value is null, or always when the isUisBw
		// setting is on.
		return model.isNotNull(rowIndex, columnIndex) && (value == null || XCNFSettings.getInstance().isUisBw());
	}

	protected abstract void setEditable(boolean editable);

	@Override
	public void clearValue() {
		updateComponent((Object) null);
		getComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
		getComponent().setEnabled(false);
		// A row index of -1 stops onFocusGained from editing and blocks editing by click.
		rowIndex = -1;
	}

	protected abstract void updateComponent(Object value);

	@Override
	public boolean isEmpty(int rowIndex) {
		// True only for a not-null, editable cell whose value is null.
		return getDataModel().isNotNull(rowIndex, columnIndex)
				&& getDataModel().getValueAt(rowIndex, columnIndex) == null
				&& getDataModel().isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public void addMListener(MouseListener mouseListener) {
		getComponent().addMouseListener(mouseListener);
	}

	@Override
	public void setEditor(Editor editor) {
		this.editor = editor;
		getComponent().setEnabled(true);
		// With a click-driven editor the component is made read-only, so changes go through the
		// editor rather than direct typing.
		if (this.editor.editOnClick(selectMode)) {
			setEditable(false);
			getComponent().setForeground(XCNFSettings.getInstance().getReadonlyColor());
		}
	}

	protected Editor<IMaskField> getEditor() {
		return editor;
	}

	@Override
	public Selector getSelector() {
		return getDataModel().getEditDesc(columnIndex);
	}

	@Override
	public final void setButton(AbstractButton button) {
		this.button = button;
	}

	@Override
	public Object getXValue() {
		return getDataModel().getValueAt(0, columnIndex);
	}

	@Override
	public void setXValue(Object value) {
		getDataModel().setValueAt(value, 0, columnIndex);
	}

	@Override
	public boolean isXEnabled() {
		// Row 1 holds the enabled flag; unboxing throws NullPointerException if that cell is null.
		return (Boolean) getDataModel().getValueAt(1, columnIndex);
	}

	@Override
	public boolean isXNegated() {
		// Outside select mode negation is false and the modifier null, without reading rows 2 and
		// 3.
		return selectMode ? (Boolean) getDataModel().getValueAt(2, columnIndex) : false;
	}

	@Override
	public String getXModifier() {
		return selectMode ? (String) getDataModel().getValueAt(3, columnIndex) : null;
	}

	@Override
	public void setMode(final boolean enabled, final boolean negated, final String modifier) {
		if (enabled) {
			setColor(XCNFSettings.getInstance().getEnabledColor());
			// Only button-backed fields in multiple edit mode store the flag in row 1; enabling
			// also sets row 0 to its own current value again.
			if (button != null && mutlipleEdit) {
				getDataModel().setValueAt(Boolean.TRUE, 1, columnIndex);
				final Object value = getDataModel().getValueAt(0, columnIndex);
				getDataModel().setValueAt(value, 0, columnIndex);
			}
		} else {
			setColor(XCNFSettings.getInstance().getDisabledColor());
			if (button != null && mutlipleEdit) {
				getDataModel().setValueAt(Boolean.FALSE, 1, columnIndex);
			}
		}
		// Negation and modifier are stored only in select mode.
		if (selectMode) {
			getDataModel().setValueAt(negated, 2, columnIndex);
			getDataModel().setValueAt(modifier, 3, columnIndex);
		}
	}

	@Override
	public final void setMultipleEdit(boolean mutlipleEdit) {
		this.mutlipleEdit = mutlipleEdit;
	}

	@Override
	public void setFocus() {
		IMaskField.requestEditFocusFor(getComponent());
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	protected final void setEditing(boolean editing) {
		this.editing = editing;
	}

	protected void onMousePressed(MouseEvent evt) {
		if (AbstractEditor.locked) {
			return;
		}
		// Alt+Shift+click shows the internal column name and copies it, stops editing, and moves
		// focus away. focusReleased is set so that the resulting focus gain does not start an
		// edit.
		if (evt.isAltDown() && evt.isShiftDown()) {
			showColumn(getDataModel(), getColumn());
			EditorControl.stopEditing();
			getComponent().transferFocusUpCycle();
			focusReleased = true;
			return;
		}
		// When this field is not editing, any other running edit must stop successfully first.
		if (!editing && !EditorControl.stopEditing()) {
			return;
		}
		if (isEditable()) {
			logger.trace("requestFocus: {}", this);
			getComponent().transferFocusUpCycle();
			getComponent().requestFocusInWindow();
		}
		if (getComponent().isEnabled() && editor != null) {
			// Only click-driven editors start here; the others start in onFocusGained.
			if (!editor.editOnClick(selectMode)) {
				return;
			}
			if (editing) {
				return;
			}
			if (rowIndex != -1 && columnIndex != -1 && isEditable()) {
				editing = true;
				opened = true;
				getComponent().setBackground(editColor);
				doEdit();
			}
		}
	}

	protected void onFocusGained(FocusEvent evt) {
		if (logger.isTraceEnabled()) {
			logger.trace("focus gained: {}", this);
			logger.trace("isEditing: {}", editing);
		}
		if (AbstractEditor.locked || rowIndex == -1) {
			return;
		}
		if (focusReleased) {
			focusReleased = false;
			return;
		}
		if (editor == null) {
			return;
		}
		// Button-backed fields on a non-editable cell pass focus on instead of taking it.
		if (button != null && !getDataModel().isCellEditable(rowIndex, columnIndex)) {
			getComponent().transferFocusUpCycle();
			return;
		}
		getComponent().setBackground(editColor);
		if (editing) {
			return;
		}
		if (columnIndex != -1) {
			// Click-driven editors wait for a click; the others start editing on focus once any
			// other edit has stopped.
			if (editor.editOnClick(selectMode)) {
				return;
			}
			if (!EditorControl.stopEditing()) {
				return;
			}
			editing = true;
			doEdit();
		}
	}

	protected void onFocusLost(FocusEvent evt) {
		logger.trace("focus lost: {}", this);
		// No reload while an edit is open; otherwise the display is reloaded from the model.
		if (opened || editing || (button != null && !getDataModel().isCellEditable(rowIndex, columnIndex))) {
			return;
		}
		// Guards against a cleared field (-1) and against a row index beyond the model's rows.
		if (rowIndex >= 0 && getDataModel().getRowCount() > rowIndex) {
			loadValue(rowIndex);
		}
	}

	protected void doEdit() {
		// An unselected button is clicked to select it, and focus is then returned to the
		// component.
		if (button != null && !button.isSelected()) {
			button.doClick();
			getComponent().requestFocusInWindow();
		}
		editor.setMultipleEdit(mutlipleEdit);
		editor.getMaskCellEditorComponent(getDataModel(), getDataModel().getValueAt(rowIndex, columnIndex), selectMode,
				rowIndex, columnIndex, this);
		// The listener is removed again in both callbacks, so each edit started here notifies this
		// field once.
		editor.addCellEditorListener(cellEditorListener);
		editor.shouldSelectCell(new EventObject(this));
	}

	protected void onEditingCanceled(ChangeEvent evt) {
		editor.removeCellEditorListener(cellEditorListener);
		if (getComponent().hasFocus()) {
			getComponent().setBackground(editColor);
		}
		// Unlike a stop, a cancel sets focusReleased so that the next focus gain does not reopen
		// the editor.
		focusReleased = true;
		editing = false;
		opened = false;
		loadValue(rowIndex);
	}

	protected void onEditingStopped(ChangeEvent evt) {
		// The editor value is read before the listener is removed; it is written only if the cell
		// is editable and the value changed.
		final Object value = editor.getCellEditorValue();
		editor.removeCellEditorListener(cellEditorListener);
		if (getDataModel().isCellEditable(rowIndex, columnIndex)
				&& !Objects.equals(value, getDataModel().getValueAt(rowIndex, columnIndex))) {
			getDataModel().setValueAt(value, rowIndex, columnIndex);
		}
		if (getComponent().hasFocus()) {
			getComponent().setBackground(editColor);
		}
		editing = false;
		opened = false;
		loadValue(rowIndex);
	}

	/**
	 * The dialog shows "view: column" when the model is a ViewModel, while only the bare column
	 * name goes to the clipboard.
	 */
	private static void showColumn(IDataModel model, final int column) {
		String viewName = null;
		if (model instanceof ViewModel) {
			viewName = ((ViewModel) model).getViewDesc().getViewName();
		}
		final EditDesc editDesc = model.getEditDesc(column);
		final String qualifiedColumnName = viewName != null ? viewName + ": " + editDesc.columnName : editDesc.columnName;
		final Frame mainFrame = Global.getMainFrame();
		final Clipboard clipboard = mainFrame.getToolkit().getSystemClipboard();
		final StringSelection selection = new StringSelection(editDesc.columnName);
		clipboard.setContents(selection, selection);
		JOptionPane.showMessageDialog(mainFrame, qualifiedColumnName, "interner Spalten-Name",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
