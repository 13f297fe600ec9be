package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.core.view.model.ViewModel;

/**
 * {@link AbstractSelector} deren Selektions-Algorithmen auf den spaltenabhängigen
 * Inhalt der/des Komponente(s) angewiesen sind.
 */
public abstract class AbstractDynamicSelector extends AbstractSelector {

	/**
	 * Das Modell der Komponente. Muss gesetzt werden, damit Werte dieser Komponente in einer anderen
	 * Komponente verwendet werden können.
	 */
	protected ViewModel myEditModel;


	/**
	 * Die Zeile der Komponente. Muss gesetzt werden, damit Werte dieser Komponente in einer anderen
	 * Komponente verwendet werden können.
	 */
	protected int myEditRow = -1;


	/**
	 * Die Spalte der Komponente. Muss gesetzt werden, damit Werte dieser Komponente in einer anderen
	 * Komponente verwendet werden können.
	 */
	protected int myEditColumn = -1;


	/**
	 * Erzeugt einen AbstractDynamicSelector.
	 */
	protected AbstractDynamicSelector() {
		super();
	}


	/**
	 * Erzeugt einen AbstractDynamicSelector
	 * @param model	{@link ViewModel} an dem der Selektor arbeitet
	 * @param columnIndex	Spalte an der der Selektor arbeitet
	 */
	protected AbstractDynamicSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}


	/**
	 * Wertet die Parameter-Zeichenkette des Selektors aus.
	 * 
	 * @param params	Parameter
	 */
	public void parseParams(String params) {}


	/**
	 * Setzt den Editierzeilenindex. Macht nur Sinn, wenn sich das Modell innerhalb einer änderbaren Tabelle befindet,
	 * die vom XCNF erschaffen wurde.
	 * 
	 * @param editRow Editierzeilenindex
	 */
	public void setEditRow(int editRow) {
		// Default -1 stands for no edit row. DipSelector passes this value to its parameters on
		// every evaluation, so it may change from row to row.
		myEditRow = editRow;
	}



	/**
	 * Setzt den Editierspaltenindex. Macht nur Sinn, wenn sich das Modell innerhalb einer änderbaren Tabelle befindet,
	 * die vom XCNF erschaffen wurde.
	 * 
	 * @param editColumn	Editierspaltenindex 
	 */
	public void setEditColumn(int editColumn) {
		// Default -1 stands for no edit column. DipSelector reads it only when it first parses its
		// expression, so it must be set before the first evaluation.
		myEditColumn = editColumn;
	}



	/**
	 * Hole aktuellen Wert des Selektors
	 * 
	 * @return Wert des Selektors
	 */
	public abstract Object getFilterValue();



	/**
	 * Hole Liste der Parameter des Selektors
	 * 
	 * @return Liste der Parameter des Selektors
	 */
	public List<?> getParamList() {
		// The default offers no parameter list, so callers must accept null here.
		return null;
	}


	/**
	 * Hole Tabellenspaltenname an dem der Selector arbeitet
	 * 
	 * @return Tabellenspaltenname an dem der Selector arbeitet
	 */
	public abstract String getFilterColumn();


	/**
	 * Setze das Modell auf dem der Selector arbeiten soll
	 * 
	 * @param editModel Modell auf dem der Selector arbeiten soll
	 */
	public void setEditModel(ViewModel editModel) {
		// DipSelector hands this model to its parameters only once, at the first parse, so a later
		// change does not reach an already parsed expression.
		myEditModel = editModel;
	}



	/**
	 * Hole Modell auf dem der Selektor arbeitet
	 * 
	 * @return Modell auf dem der Selektor arbeitet
	 */
	public ViewModel getEditModel() {
		return myEditModel;
	}
	
}
