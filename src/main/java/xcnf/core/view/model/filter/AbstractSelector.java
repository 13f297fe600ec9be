package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ViewModel;

/**
 * Abstrakter Selektor
 * 
 * Ein Selektor (FilterElement) filtert Tabellenwerte in einem Filtermodell.
 * <br>
 * Werden im Selektor Parameter gebraucht, so werden diese mit
 * {@link #setParams(List)} am Selektor gesetzt und mit {@link #prepare()} abschließend vorbereitet.
 * 
 * Mit {@link #rowSelected(int)} kann nun ermittelt werden, ob eine Zeile des Filtermodells gewählt
 * wird oder nicht.
 */
public abstract class AbstractSelector {

	/**
	 * {@link xcnf.core.view.model.ViewModel} der anzuwählenden Tabelle an der der Selektor arbeitet.
	 */
	private ViewModel model;

	/**
	 * Spalte an der der Selektor arbeitet.
	 */
	private int columnIndex;

	/**
	 * Gibt an, ob der Selektor momentan den Fokus hat.
	 */
	protected boolean hasFocus;

	/**
	 * Gibt an, ob der Selektor momentan aktiviert ist.
	 */
	private boolean enabled;

	/**
	 * Position des Selektors.
	 */
	protected int pos;

	/**
	 * Wert des Selektors.
	 */
	private Object val;

	/**
	 * Gibt an, ob der Selektor angewählt ist.
	 */
	private boolean checked;

	/**
	 * Standardkonstruktor
	 */
	protected AbstractSelector() {
		super();
	}


	/**
	 * Erzeugt einen neuen Selektor
	 * 
	 * @param model	Das {@link ViewModel}, das gefiltert werden soll.
	 * @param columnIndex Die Spalte, die ausgewertet wird.
	 */
	protected AbstractSelector(ViewModel model, int columnIndex) {
		// Goes through setModel, so a selector built this way starts disabled, unchecked, without
		// focus, at position 0 and with a null value.
		setModel(model, columnIndex);
	}


	/**
	 * Erstelle einen leeren Clone von diesem Selektoren
	 * 
	 * @return Leerer clon des Selektors
	 */
	protected abstract AbstractSelector makeEmptyClone();


	/**
	 * Setze {@link ViewModel}, auf dem der Selektor arbeitet, und setze den Zustand des Selektors zurück.
	 * 
	 * @param model	Das {@link ViewModel}, das gefiltert werden soll.
	 * @param columnIndex Die Spalte, die ausgewertet wird.
	 */
	public final void setModel(ViewModel model, int columnIndex) {
		// Assigning a model and column resets the whole selection state, so any value or checked
		// flag set earlier is lost.
		this.model = model;
		this.columnIndex = columnIndex;
		this.enabled = false;
		this.hasFocus = false;
		this.pos = 0;
		// setVal is called instead of writing the field, so overrides that derive data from the
		// value, such as DistinctListSelector, are reset as well.
		setVal(null);
		this.checked = false;
	}


	/**
	 * Setze den Auswahlwert des Selektors.
	 * 
	 * @param val Wert
	 */
	public void setVal(Object val) {
		this.val = val;
	}


	/**
	 * Setze die dem Selektor uebergebenen Parameter
	 * 
	 * @param params	Paramerterliste
	 */
	public void setParams(List<?> params) {
	}


	/**
	 * Bereitet den Selektor vor dem Filtern vor, damit Werte nicht
	 * fuer jede Zeile neu ausgewertet werden muessen.
	 */
	public void prepare() {
	}



	/**
	 * Ermittelt, ob die Zeile ausgewählt wird.
	 * Standardmaessig wird der Wert geprueft, der in der jeweiligen Zeile der aktuellen Spalte steht.
	 * 
	 * @param row	Zeilenindex
	 * @return true: Zeile ausgewählt, false: Zeile nicht ausgewählt
	 */
	public boolean rowSelected(int row) {
		// The model must be set before filtering, otherwise this throws NullPointerException.
		return rowSelected(model.getValueAt(row, columnIndex));
	}


	/**
	 * Ermittelt, ob die Zeile mit dem angegebenen Wert ausgewählt wird.
	 * 
	 * @param value	Aktuelle Tabellenwert in der Zeile
	 * @return true: Zeile beibehalten, false: Zeile ausfiltern
	 */
	protected boolean rowSelected(Object value) {
		// By default every value is kept, so a selector that overrides nothing filters out no row.
		return true;
	}


	/**
	 * Ermittelt, ob die Zeile anhand des Zeichens an der angegebenen Position ausgewählt wird.
	 * Ist ein Renderer vorhanden, wird dessen Text geprüft.
	 * 
	 * @param pos Position
	 * @param character Zeichen
	 * @param row Zeile
	 * @return true: Zeile ausgewählt, false: Zeile nicht ausgewählt
	 */
	protected boolean rowSelected(int pos, char character, int row) {
		// If the column has a renderer, its displayed text is checked instead of the raw cell
		// value. In this base version pos and character are ignored; CaseTextSelector compares
		// single characters.
		CellRenderer tcr = model.getColumnDesc(columnIndex).getRenderer();
		if (tcr != null) {
			String text = tcr.getText(this.model, this.model.getValueAt(row, columnIndex), row, columnIndex);
			return rowSelected(text);
		} else {
			return rowSelected(model.getValueAt(row, columnIndex));
		}
	}


	/**
	 * Hole Modell, das gefiltert wird
	 * 
	 * @return Modell das gefiltert wird
	 */
	public final ViewModel getModel() {
		return model;
	}


	/**
	 * Setze Modell, das gefiltert werden soll.
	 * 
	 * @param model	Modell, das gefiltert werden soll.
	 */
	public final void setModel(ViewModel model) {
		// Unlike setModel(ViewModel, int), this only swaps the model and keeps column, value,
		// checked and enabled state.
		this.model = model;
	}


	/**
	 * Hole Spalte an der der Selektor arbeitet
	 * 
	 * @return Spalte an der der Selektor arbeitet
	 */
	public final int getColumnIndex() {
		return columnIndex;
	}


	/**
	 * Setze die Spalte, an der der Selecktor arbeitet
	 * 
	 * @param columnIndex Spalte an der der Selektor arbeitet
	 */
	protected final void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}


	/**
	 * Ob der Selektor aktiviert ist
	 * 
	 * @return true: Selektor aktiv, false: Selektor inaktiv
	 */
	public final boolean isEnabled() {
		return enabled;
	}


	/**
	 * Setze den Selektor aktiv oder inaktiv.
	 * 
	 * @param enabled 	true: Selektor aktiv, false: Selektor inaktiv
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	/**
	 * Hole den Wert des Selektors
	 * 
	 * @return Wert des Selektors
	 */
	public final Object getVal() {
		return val;
	}


	/**
	 * Ob Selektor ausgewählt wurde oder nicht
	 * 
	 * @return true: Selektor angewählt, false: Selektor nicht angewählt
	 */
	public final boolean isChecked() {
		return checked;
	}



	/**
	 * Setze ob Selektor ausgewählt wurde oder nicht
	 * 
	 * @param checked  	true: Selektor angewählt, false: Selektor nicht angewählt
	 */
	protected final void setChecked(boolean checked) {
		this.checked = checked;
	}


	/**
	 * Erstelle Clon des Selecktors
	 * 
	 * @param newModel Moedell auf dem Selektor arbeitet
	 * @return Clon das Selektors
	 */
	public AbstractSelector makeClone(ViewModel newModel) {
		// The subclass creates the instance and copies its own configuration in makeEmptyClone.
		// The state common to all selectors is copied here afterwards.
		AbstractSelector emptyClone = makeEmptyClone();
		// The clone works on the new model but keeps the same column index, so both models must
		// have a matching column layout.
		emptyClone.model = newModel;
		emptyClone.columnIndex = columnIndex;
		emptyClone.hasFocus = hasFocus;
		emptyClone.enabled = enabled;
		emptyClone.pos = pos;
		// setVal is used so that subclass overrides recompute their derived data for the clone.
		emptyClone.setVal(val);
		emptyClone.checked = checked;
		return emptyClone;
	}


}
