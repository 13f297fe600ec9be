/*
 * Gives detail masks a default for each IMaskPane method, so a subclass overrides only what it
 * needs and must supply the single-record fill. Most hooks do nothing or return a fixed answer,
 * and the panel itself serves as the mask component. save runs store, confirm and, when asked,
 * commit in that order. fill(int[], FillReason) shows a record only for a single selected row,
 * clears the mask otherwise, then passes the selection to the command panel of the ViewPanel set
 * through setViewPanel. myName links the mask to the columns whose maskPane equals it.
 */
package xcnf.basicPackage;

import java.awt.LayoutManager;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.validator.ValidatorException;

/**
 * Hilfsklasse zur Erstellung von Detailmasken.
 *
 *
 */
public abstract class AbstractMaskPane extends JPanel implements IMaskPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Name der Maske.
	 */
	protected String myName;

	/**
	 * Das Zugriffsmodul.
	 */
	protected IDataModel dataModel;

	/**
	 * Das übergeordnete ViewPanel.
	 */
	protected ViewPanel myViewPanel;

	/**
	 * Standardkonstruktor für Elternklasse.
	 */
	protected AbstractMaskPane() {
	}

	/**
	 * Standardkonstruktor für Elternklasse mit Layout Manager.
	 *
	 * @param layout
	 *            Layout Manager
	 */
	protected AbstractMaskPane(final LayoutManager layout) {
		super(layout);
	}

	@Override
	public final void setViewPanel(final ViewPanel viewPanel) {
		myViewPanel = viewPanel;
	}

	@Override
	public void setColumnModel(final ViewModel columnModel) {
	}

	@Override
	public JComponent getMaskPane() {
		return this;
	}

	/**
	 * By default the mask reports no changes and nothing to save; a subclass that edits data must
	 * override both methods.
	 */
	@Override
	public boolean checkForModification() {
		return false;
	}

	@Override
	public Viewlet.SaveType checkForSave(final boolean reload) {
		return Viewlet.SaveType.NONE;
	}

	@Override
	public void validate(final boolean expandValidationToDetails) throws ValidatorException {
	}

	@Override
	public void deepValidation() throws ValidatorException {
	}

	/**
	 * Subclasses overriding store, confirm or commit get them called in this fixed sequence; an
	 * exception from store stops the sequence before confirm or commit runs.
	 */
	@Override
	public void save(final boolean commit) throws Exception {
		store();
		confirm();
		if (commit) {
			commit();
		}
	}

	@Override
	public void store() throws Exception {
	}

	@Override
	public void confirm() {
	}

	@Override
	public void commit() throws Exception {
	}

	@Override
	public void afterCommit() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void doCommit() {
	}

	@Override
	public boolean doRefresh(final boolean reload) {
		return false;
	}

	@Override
	public void doSaveLayout() {
	}

	@Override
	public boolean refreshLov(final int[] columnIndex, final boolean reload) {
		return false;
	}

	/**
	 * params is ignored here; only the data model is kept in the protected field for subclasses.
	 */
	@Override
	public void parseParams(final String params, final IDataModel dataModel) {
		this.dataModel = dataModel;
	}

	@Override
	public void setCmdPanel(final AbstractCmdPanel cmdPanel) {
	}

	@Override
	public boolean isEmpty(final int row) {
		return false;
	}

	@Override
	public void fill(final int[] rows, final FillReason fillReason) {
		// Exactly one row fills that record, with enforce true for any reason except UNDEFINED and
		// reload always false. For example, {3} fills record 3, while {} or {3, 4} clears the
		// mask.
		if (rows.length == 1) {
			fill(rows[0], fillReason != FillReason.UNDEFINED, false);
		} else {
			clear();
		}

		// Runs after both branches, so the command panel also learns of empty and multiple
		// selections.
		notifyCmdPanel(rows);
	}

	/**
	 * Setzt den aktuellen Cursor im CmdPanel neu.
	 */
	public void notifyCmdPanel(final int[] rows) {
		// Until setViewPanel has been called there is no panel, and the notification is skipped.
		if (myViewPanel == null) {
			return;
		}
		final AbstractCmdPanel cmd = myViewPanel.getCmdPanel();
		if (cmd != null) {
			cmd.selectionChanged(rows);
		}
	}

	/**
	 * Zeige Daten. Markierte Änderungen vom User werden abgespeichert, wenn
	 * erzwingen true ist.
	 *
	 * @param recNo
	 *            Datensatz
	 * @param enforce
	 *            Änderungen unabhängig von einer Benutzeraktion abspeichern
	 * @param reload
	 *            hat Server Änderungen gemeldet, die übernommen werden sollen
	 *            (leere nicht modifizierte Felder neu füllen)
	 */
	protected abstract void fill(int recNo, boolean enforce, boolean reload);

	@Override
	public void connect(final TabbedPane tabbedPane, final int tabRow) {
	}

	@Override
	public boolean showPanel(final ViewPanel viewPanel) {
		return false;
	}

	@Override
	public ViewPanel getDetailPanel(final String linkName) {
		return null;
	}

	@Override
	public boolean containsColumn(final AbstractColumnDesc columnDesc) {
		// Objects.equals treats two nulls as equal, so a column without maskPane belongs to a mask
		// whose myName was never set.
		return Objects.equals(columnDesc.maskPane, myName);
	}

	@Override
	public void saveSelection() {
	}

	@Override
	public void restoreSelection() {
	}

	@Override
	public boolean mustTransfer() {
		return false;
	}

	@Override
	public boolean enableStatus(final int modifiedRow) {
		return true;
	}

	@Override
	public void close() {
	}

	@Override
	public void openTab() {
	}
}
