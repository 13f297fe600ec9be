package xcnf.core.view.model;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.cnfViewPackage.SqlErrDialog;
import xcnf.core.Global;
import xcnf.core.jdbc.DbiException;
import xcnf.core.view.panel.ViewPanel;

/**
 *
 * Die abstrakte Klasse Basisklasse für dynamische Formular-Modelle, das heißt
 * Modelle von fachlichen Daten, die direkte Eingabefelder in Formular-Form neben
 * der Liste der gespeicherten Daten zulassen.
 *
 */
public abstract class AbstractFormViewModel extends AbstractWrappedViewModel {

	// Konfigurations-Methode
	@Override
	public void configure() {
		super.configure(); // Konfiguration der Basis-Klasse ausführen.
		addViewModelListener(new ViewModelListener() {
			@Override
			public void viewModelCleared(ViewModelEvent event) {
			}
			@Override
			public void viewModelRefreshStarted(ViewModelEvent event) {
			}
			@Override
			public void viewModelRefreshEnded(ViewModelEvent event) {
			}
			@Override
			public void viewModelLoaded(ViewModelEvent event) {
				postLoaded();
			}
		});
	} // configure().

	/**
	 *
	 * Abstrakte Methode zur Abfrage der neu eingefügten Datenzeilen, die simultan
	 * in einem Formular erfasst werden müssen, voneinander abhängig sind und
	 * daher innerhalb eines einzelnen atomaren Speicher-Vorganges gespeichert
	 * werden müssen.<br>
	 * Das Ergebnis der Implementierung wird nach jedem Laden des Modells dazu
	 * verwendet, um in der Liste die Formular-Zeilen festzulegen.
	 *
	 */
	protected abstract Set<Integer> injectFormRows();

	// Einfügeindex, ab dem die Formular-Zeilen beginnen.
	private int effectiveInsertBase;

	// Wert-Indizes der Formular-Zeilen, null ohne Formular-Zeilen.
	private Set<Integer> formRowSet;

	/**
	 *
	 * Methode zur Erkennung von Formular-Zeilen.
	 *
	 * @param rowIndex Zeilen-Index.
	 * @return true: neue, ungespeicherte Formular-Zeile, sonst false.
	 */
	public final boolean isFormRow(int rowIndex) {
		// Null means the model has no form rows, so every row counts as an ordinary row.
		if (null == formRowSet) {
			return false;
		}		
		// Rows whose value index is at or past effectiveInsertBase count as form rows. With a base
		// of 10, value indexes 10 and 12 are form rows and 9 is not.
		return getValueIndex(rowIndex) >= effectiveInsertBase;
	} // isFormRow(int).

	/**
	 * Speicherantrag
	 * @throws Exception
	 */
	@Override
	public void store() throws Exception {
		if (null == formRowSet) {
			try {
				super.store(); // Speicherung der Basis-Klasse.
			} finally {
				// The base advances even when the store fails.
				effectiveInsertBase = getInsertIndex(); // Ab hier Formulardaten separat.
			}
		} else {
			final int count = formRowSet.size();
			List<Object[]> untouched = new ArrayList<Object[]>(count);
			List<Object[]> exceptional = null;
			try {
				ViewModel baseViewModel = getBaseModel();
				if (baseViewModel instanceof IViewModelDbi) {
					int untouchedCount = 0;	
					for (final int valueIndex : formRowSet) { // Indizes des Base-Models.
						final int baseRowIndex = baseViewModel.getRowIndex(valueIndex);
						if (baseRowIndex != -1 && !isModified(baseViewModel, baseRowIndex)) {
							++untouchedCount;
						}						
					} // for (valueIndex).
					// The first pass only counts, so that this array has exactly the size the
					// second pass fills. Both passes must test the same condition.
					final int[] untouchedRows = new int[untouchedCount];
					untouchedCount = 0; // Reset-Start nun im nächsten Vorgang der Indiziesierung.
					for (final int valueIndex : formRowSet) { // Indizes des Base-Models.
						final int baseRowIndex = baseViewModel.getRowIndex(valueIndex);
						if (baseRowIndex != -1 && !isModified(baseViewModel, baseRowIndex)) {
							untouched.add(copyRow(baseViewModel, baseRowIndex));
							untouchedRows[untouchedCount++] = valueIndex;
						}
					} // for (valueIndex).
					((IViewModelDbi)baseViewModel).removeRows(untouchedRows, true);
				} else {
					// Kopien erzeugen und unmodifizierte entfernen:
					for (final int valueIndex : formRowSet) { // Indizes des Base-Models.
						final int baseRowIndex = baseViewModel.getRowIndex(valueIndex);
						if (baseRowIndex != -1 && !isModified(baseViewModel, baseRowIndex)) { // Unmodifiziert?
							untouched.add(copyRow(baseViewModel, baseRowIndex));
							// Untouched form rows are taken out before storing, so only rows with
							// input get inserted. Their copies are re-added afterwards.
							baseViewModel.deleteRow(baseRowIndex);
						}
					} // for (valueIndex).
					baseViewModel.fireEvent();
				} // else (!instanceof IViewModelDbi).
				// Each failing row is copied, removed from the base model and marked invalid, and
				// the store then runs again with the remaining rows. The loop ends only after a
				// store and confirm succeed, or when an exception escapes; an error without a row is rethrown.
				for (;;) {
					try {
						super.store(); // Formular-Zeilen hier, jetzt sequenziell einfügen.
						super.confirm(); // Einfügungen bestätigen.
						break;
					} catch (DbiException dbiex) { // Fehlerhafte Zeile entfernen, danach erneut speichern.
						
						final int baseRowIndex = dbiex.getRowIndex();
						if (baseRowIndex == -1) {
							throw dbiex;
						}
						
						final Object parent  = getViewPanel();
						final Component component = parent instanceof ViewPanel ? ((ViewPanel)parent).getComponent() : null;
						if (parent instanceof ViewPanel) {
							((ViewPanel)parent).getComponent();
						}
						if (dbiex.getType() == DbiException.INSERT) {
							SqlErrDialog.showSqlError(
									component,
									baseViewModel,
									baseRowIndex,									
									dbiex);
						} else {
							Global.err(getViewContext(), dbiex);
						}
						if (baseRowIndex != -1) {
							// Anm.: Fehler im Basis-Index, nicht auf der erweiterten Liste!
							final int valueIndex = baseViewModel.getValueIndex(baseRowIndex);
							// A base row without a value index cannot be marked invalid, so this
							// is reported as an internal error.
							if (valueIndex == -1) {
								throw new DbiException(DbiException.NON_SQL, 
										"Interner Fehler: Undefinierte Index-Abbildung.", dbiex);
							}
							if (null == exceptional) {
								exceptional = new ArrayList<Object[]>();
							}
							exceptional.add(copyRow(baseViewModel, baseRowIndex));
							baseViewModel.deleteRow(baseRowIndex);
							if (baseViewModel instanceof IViewModelDbi) {
								((IViewModelDbi)baseViewModel).getInvalid()[valueIndex] = true;
							}
							getBaseModel().fireEvent(); // Fehlerhafte Zeile entfernt.
						} // if (baseRowIndex != -1).						
					} // catch.
				} // for.
				// If any rows failed, the rows that were stored are committed before the error is
				// thrown, so they persist while the exception reports the failures.
				if (null != exceptional) {
					commit();
					throw new DbiException(DbiException.SUMMARY, 
						"Es wurden Fehler in Formularzeilen festgestellt.");
				}
			} finally {				
				// This runs on success and on failure, so the form rows are always rebuilt. The
				// set is cleared and the base moved first, so that the re-inserted copies get new
				// value indexes at or past the base.
				formRowSet.clear();
				effectiveInsertBase = getInsertIndex(); // Ab hier Formulardaten separat.
				restoreFormRows(untouched);
				getBaseModel().fireEvent();
				confirm();
				// Failed rows are put back only after confirm, so they stay pending in the form.
				if (null != exceptional) {					
					restoreFormRows(exceptional);
					getBaseModel().fireEvent();
				}				
			} // finally.			
		} // else.
	} // store().	

	/**
	 * Adds each copied row as a new form row and registers its value index. formRowSet must not be
	 * null here.
	 */
	private void restoreFormRows(final List<Object[]> rowValueList) {
		for (final Object[] formRowValues : rowValueList) {
			final int row = insertRow();
			formRowSet.add(getValueIndex(row));
			final Object[] rowValues = formRowValues;
			for (int column = 0; column < rowValues.length; column++) {
				final Object value = rowValues[column];
				setValueAt(value, row, column);
			} // for (column).
		} // for (formRowValues).
	}

	@Override
	public void confirm(final Consumer<Void> onConfirmBeforeFireConsumer) {
		// Anm.: Nur die Hülle benötigt eine eigene Index-Basis, 
		// Bestätigungen werden durchgereicht!
		super.confirm(onConfirmBeforeFireConsumer);
		// Neueste Erfassung mitgeben, afterConfirm.
		setInsertBase(effectiveInsertBase);
	}
	
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// While form rows exist, only form rows are editable.
		if (null != formRowSet && !isFormRow(rowIndex)) {
			return false;
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public final boolean canInsert(final boolean accessControl) {
		// Insert and delete stay off while form rows exist.
		return null == formRowSet && super.canInsert(accessControl);
	}

	@Override
	public boolean canDelete(final int rowIndex) {
		return null == formRowSet && super.canDelete(rowIndex);
	}

	/**
	 * True if any column of the base row is modified. The column count comes from this wrapper.
	 */
	private boolean isModified(final ViewModel baseViewModel, final int baseRowIndex) {
		// Alle Spalten prüfen:
		for (int column = getColumnCount(); column-- > 0;) {
			if (baseViewModel.isModified(baseRowIndex, column)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads this wrapper's column count from the base model's row.
	 */
	private Object[] copyRow(final ViewModel baseViewModel, final int baseRowIndex) {
		final int count = getColumnCount();
		final Object[] ret = new Object[count];
		for (int column = 0; column < count; column++) {
			ret[column] = baseViewModel.getValueAt(baseRowIndex, column);
		}
		return ret;
	}

	/**
	 * Runs after every load. A null result from injectFormRows turns form handling off.
	 */
	private void postLoaded() {
		formRowSet = injectFormRows(); // Formular-Zeilen festlegen.
		effectiveInsertBase = getInsertBase();
		confirm();
	} // postLoaded().
} // AbstractFormViewModel.
