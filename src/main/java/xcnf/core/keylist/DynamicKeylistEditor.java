/*
 * Replaces the editor's keylist with a DynamicKeylist tied to a destination panel column.
 * setDataPanel regenerates a fresh view model for the current keylist's view, turns the current
 * keylist's key, value and optional valid indices into column names, then builds and initialises
 * the new keylist, rebuilds it against the panel's base model and registers it to listen. After
 * that, getKeylist returns the new keylist instead of the inherited one.
 */
package xcnf.core.keylist;

import java.io.IOException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class DynamicKeylistEditor extends KeylistEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setDataPanel completes, and getKeylist falls back to the inherited keylist
	 * while it is null.
	 */
	private DynamicKeylist kl = null;

	public final void setDataPanel(ViewPanel panel, int abstractColumn) throws IOException {
		// source
		Keylist srcKl = getKeylist();
		String srcPanel = srcKl.getModel().getViewDesc().getViewName();
		ViewContext ctx = srcKl.getModel().getViewContext();
		ViewModel srcModel = ViewModelGenerators.generateViewModel(ctx, srcPanel, true);
		// The source keylist's indices are resolved against the regenerated model of the same
		// view, and only the column names are carried over.
		String keyColumnName = srcModel.getColumnDesc(srcKl.getKeyIndex()).columnName;
		String valueColumnName = srcModel.getColumnDesc(srcKl.getValueIndex()).columnName;
		String validColumnName = null;
		// optional
		if (srcKl.getValidIndex() != -1) {
			validColumnName = srcModel.getColumnDesc(srcKl.getValidIndex()).columnName;
		}
		// destination
		DynamicKeylist newKl = new DynamicKeylist(ctx, srcKl.getKeylistName(), srcModel, keyColumnName, valueColumnName, validColumnName);
		newKl.init();
		ViewModel destModel = panel.getViewModel().getBaseModel();
		DynamicKeylist.rebuild(destModel, abstractColumn, newKl, srcKl);
		newKl.setListen(srcKl, destModel, abstractColumn);
		// Assigned last, so an exception in any earlier step leaves the previous keylist in
		// effect.
		kl = newKl;
	}

	@Override
	public final Keylist getKeylist() {
		return kl != null ? kl : super.getKeylist();
	}
}
