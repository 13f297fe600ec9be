package xcnf.basicPackage;

import javax.swing.JComponent;

import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.validator.ValidatorException;

/**
 * No-op implementation of IMaskPane and the Viewlet methods, so subclasses override only what they
 * need. Queries answer "nothing": false, null or SaveType.NONE.
 */
public abstract class MaskPaneAdapter implements IMaskPane {
	@Override
	public void setViewPanel(ViewPanel panel) {
		// do nothing per default
	}

	@Override
	public void setColumnModel(ViewModel model) {
		// do nothing per default
	}

	@Override
	public void parseParams(String par, IDataModel model) {
		// do nothing per default
	}

	@Override
	public void setCmdPanel(AbstractCmdPanel panel) {
		// do nothing per default
	}

	@Override
	public void build(String s, int nCol, ViewPanel vp) {
		// do nothing per default
	}

	@Override
	public boolean isEmpty(int row) {
		// Never reports the pane as empty.
		return false;
	}

	@Override
	public void fill(int[] row, FillReason fillReason) {
		// do nothing per default
	}

	@Override
	public void clear() {
		// do nothing per default
	}

	@Override
	public JComponent getMaskPane() {
		// Null means there is no component to display, so callers that place the pane must handle
		// null.
		return null;
	}

	@Override
	public void connect(TabbedPane tabPane, int index) {
		// do nothing per default
	}

	@Override
	public boolean showPanel(ViewPanel vp) {
		return false;
	}

	@Override
	public ViewPanel getDetailPanel(String vp) {
		return null;
	}

	@Override
	public boolean containsColumn(AbstractColumnDesc cd) {
		return false;
	}

	@Override
	public void saveSelection() {
		// do nothing per default
	}

	@Override
	public void restoreSelection() {
		// do nothing per default
	}

	@Override
	public boolean mustTransfer() {
		return false;
	}

	@Override
	public boolean enableStatus(int totalCount) {
		// Reports that no mask field is enabled.
		return false;
	}

	@Override
	public void setFocusAt(int col) {
		// do nothing per default
	}

	@Override
	public IMaskField getFieldAt(int col) {
		return null;
	}

	@Override
	public boolean checkForModification() {
		// Never reports a modification, so nothing from this pane is ever offered for saving.
		return false;
	}

	@Override
	public Viewlet.SaveType checkForSave(boolean dataChange) {
		// NONE: the default pane never asks to be saved.
		return Viewlet.SaveType.NONE;
	}

	@Override
	public void validate(boolean deep) throws ValidatorException {
		// do nothing per default
	}

	@Override
	public void deepValidation() throws ValidatorException {
		// do nothing per default
	}

	@Override
	public void save(boolean forKeys) throws Exception {
		// do nothing per default
	}

	@Override
	public void store() throws Exception {
		// do nothing per default
	}

	@Override
	public void confirm() {
		// do nothing per default
	}

	@Override
	public void commit() {
		// do nothing per default
	}

	@Override
	public void afterCommit() {
		// do nothing per default
	}

	@Override
	public void refresh() {
		// do nothing per default
	}

	@Override
	public void doCommit() {
		// do nothing per default
	}

	@Override
	public boolean doRefresh(boolean force) {
		return false;
	}

	@Override
	public void doSaveLayout() {
		// do nothing per default
	}

	@Override
	public boolean refreshLov(int[] cols, boolean init) {
		return false;
	}

	@Override
	public void close() {
		// do nothing per default
	}

	@Override
	public void openTab() {
		// do nothing per default
	}
}
