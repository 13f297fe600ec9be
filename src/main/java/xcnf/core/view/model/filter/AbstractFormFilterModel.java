/*
 * Forwards every FilterModel operation of a form view model to the model it wraps: each method
 * casts the inherited wrappedViewModel to FilterModel, passes its arguments through unchanged and
 * returns that model's result as is. No selector state is kept here, so adding, replacing,
 * enabling, disabling and evaluating selectors all act on the wrapped model's selectors. The
 * wrapped model must implement FilterModel, otherwise each call fails with a ClassCastException
 * when it is made.
 */
package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.core.view.model.AbstractFormViewModel;

/**
 * Wrapper für Implementierungen des {@link FilterModel}.
 */
public abstract class AbstractFormFilterModel extends AbstractFormViewModel implements FilterModel {

	/**
	 * @see xcnf.core.view.model.filter.FilterModel#addSelector(int, int,java.util.List)
	 */
	@Override
	public int addSelector(int columnIndex, int type, List<?> params) {
		// The returned int comes straight from the wrapped model; this wrapper neither adjusts nor
		// validates it.
		return ((FilterModel) wrappedViewModel).addSelector(columnIndex, type, params);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#addSelector(int, xcnf.core.view.model.filter.AbstractSelector,java.util.List)
	 */
	@Override
	public int addSelector(int columnIndex, AbstractSelector selector, List<?> params) {
		// Same as the type-based overload, but hands a ready selector object to the wrapped model,
		// which decides how it is stored.
		return ((FilterModel) wrappedViewModel).addSelector(columnIndex, selector, params);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#getSelector(int)
	 */
	@Override
	public AbstractSelector getSelector(int selectorIndex) {
		// The index is read by the wrapped model, so indices returned by addSelector on this
		// wrapper address the same selectors.
		return ((FilterModel) wrappedViewModel).getSelector(selectorIndex);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#replaceSelector(int, xcnf.core.view.model.filter.AbstractSelector)
	 */
	@Override
	public void replaceSelector(int selectorIndex, AbstractSelector selector) {
		((FilterModel) wrappedViewModel).replaceSelector(selectorIndex, selector);

	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#removeSelector(int)
	 */
	@Override
	public void removeSelector(int selectorIndex) {
		((FilterModel) wrappedViewModel).removeSelector(selectorIndex);

	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#enableSelector(int, java.lang.Object)
	 */
	@Override
	public void enableSelector(int selectorIndex, Object val) {
		((FilterModel) wrappedViewModel).enableSelector(selectorIndex, val);

	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#enableSelector(int, boolean)
	 */
	@Override
	public void enableSelector(int selectorIndex, boolean checked) {
		((FilterModel) wrappedViewModel).enableSelector(selectorIndex, checked);

	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#disableSelector(int)
	 */
	@Override
	public void disableSelector(int selectorIndex) {
		((FilterModel) wrappedViewModel).disableSelector(selectorIndex);

	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#disableAllSelectors()
	 */
	@Override
	public void disableAllSelectors() {
		((FilterModel) wrappedViewModel).disableAllSelectors();

	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#evaluate(int, int)
	 */
	@Override
	public int evaluate(int selectorIndex, int selectedRow) {
		// Evaluation runs in the wrapped model against its own rows; selectedRow is passed on
		// without any translation.
		return ((FilterModel) wrappedViewModel).evaluate(selectorIndex, selectedRow);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#enableSelectorEvaluate(int, java.lang.String, int)
	 */
	@Override
	public int enableSelectorEvaluate(int selectorIndex, String text, int selectedRow) {
		// Enabling and evaluating stay one forwarded call, so the wrapped model handles the text
		// and the row together.
		return ((FilterModel) wrappedViewModel).enableSelectorEvaluate(selectorIndex, text, selectedRow);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#getSelectorIndex(int)
	 */
	@Override
	public int getSelectorIndex(int columnIndex) {
		// The form wrapper keeps no column-to-selector mapping of its own; the lookup is answered
		// by the wrapped model.
		return ((FilterModel) wrappedViewModel).getSelectorIndex(columnIndex);
	}


}
