/*
 * Ties value generation to the filter panel of a list-of-values editor. Each call looks up the LOV
 * panel of the column, fetches its filters once and hands them to grabFilter. setFilter then
 * adjusts them for the current row, and a filtering LOV model is remapped so the list follows the
 * new filter. The public makeValue produces no value and always returns null.
 */
package xcnf.core.view.column.value.generator;

import java.util.List;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

public abstract class AbstractLovFilterValueGenerator implements ValueGeneratorFactory, ValueGenerator {

	protected List<AbstractFilter> myList;
	
	private ViewModel lovModel;

	protected boolean grabbed;

	protected abstract void grabFilter(ViewModel lovModel, List<AbstractFilter> myFilters);

	protected abstract void setFilter(ViewModel model, int row);

	@Override
	public Object makeValue(ViewModel vm, int row, int col, Object value) {
		makeValue(vm, row, col);
		return null;
	}

	private void makeValue(ViewModel vm, int row, int col) {
		// While grabbed is false the lookup runs on every call. A column of -1, a non-LOV editor
		// or a missing LOV panel ends the call before setFilter.
		if (!grabbed) {
			if (col == -1) {
				return;
			}

			final AbstractColumnDesc cd = vm.getColumnDesc(col);
			final Editor<?> editor = cd.getEditor();
			if (!(editor instanceof LovEditor)) {
				return;
			}

			final LovEditor<?> floatingEditor = (LovEditor<?>) editor;
			ViewPanel viewPanel = floatingEditor.getLovPanel();
			if (viewPanel == null) {
				return;
			}
			lovModel = viewPanel.getViewModel();
			final SimpleFilterPanel fp = (SimpleFilterPanel) viewPanel.getFilterPanel();
			if (fp != null) {
				// Filters are fetched only while myList is still null. If getAllFilter returns
				// null, grabFilter is skipped and the fetch is tried again on the next call.
				if (this.myList == null && col != -1) {
					this.myList = fp.getAllFilter();
					if (this.myList != null) {
						grabFilter(lovModel, myList);
					}
				}
			}
		}
		// Also reached when there is no filter panel or no filters were fetched, so setFilter may
		// run while myList is null.
		setFilter(vm, row);
		if (lovModel instanceof FilterModel) {
			((FilterModel) lovModel).remap(true);
		}
	}
}
