package xcnf.basicPackage;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.validator.Validator;

/**
 * Abstrakte Basisimplementierung für einen wiederverwendbaren Validator für ein View.
 * Parameter: optionaler Name des Fehlerspeichers/Hinweisspeichers
 *
 *
 */
public abstract class AbstractReportValidator implements Validator {

	/**
	 * Eine Fehlermeldung (auch nach einer Validierung noch beibehalten).
	 */
	private String message;
	/**
	 * Spaltenname für Hinweise/Fehlermeldungen.
	 */
	private String columnName = "HINWEISE";
	/**
	 * Datenmodell für Hinweise/Fehlermeldungen.
	 */
	private ViewModel model;

	@Override
	public final void parseParams(final String params) {
		// The optional second word of params names the report column. "X MELDUNG {a}" sets
		// "MELDUNG". The default HINWEISE stays if there is no second word or no '{' after it.
		final int pos = params.indexOf(' ');
		if (pos == -1) {
			return;
		}
		final int start = params.indexOf('{');
		final int endPos = params.indexOf(' ', pos + 1);
		if (endPos == -1 || endPos > start) {
			return;
		}
		columnName = params.substring(pos + 1, endPos);
	}

	@Override
	public boolean fullValidation() {
		return false;
	}

	/**
	 * Setzt die Fehlermeldung in die entsprechende Spalte der Zeile.
	 *
	 * @param msg Fehlermeldung.
	 * @param row Fehlerzeile.
	 */
	protected final void setRowMsg(final String msg, final int row) {
		message = msg;
		// model is only set by getReportColumn, so that method must run first. Writeable columns
		// go through setValueAt; others are written silently.
		if (ViewModels.findColumnDesc(model, columnName).isWriteable()) {
			ViewModels.setValueAt(model, msg, row, columnName);
		} else {
			ViewModels.silentSetValue(model, msg, row, columnName);
		}
	}

	/**
	 * Setzt die Fehlermeldung.
	 *
	 * @param msg Fehlermeldung.
	 */
	protected final void setMsg(final String msg) {
		message = msg;
	}

	@Override
	public final String getMessage() {
		return message;
	}

	@Override
	public final int getReportColumn(final ViewModel viewModel) {
		// The model is cached here for later setRowMsg calls.
		model = viewModel;
		return model.findColumn(columnName);
	}
}
