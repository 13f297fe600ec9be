/*
 * Forwards every FilterModel operation of a wrapped view model to the model it wraps, and refuses
 * in setWrappedViewModel any model that does not implement FilterModel. Models passed through that
 * override are known to implement the interface, so the casts of the inherited wrappedViewModel in
 * the forwarding methods succeed for them. Each forwarding method passes its arguments unchanged
 * and returns the wrapped model's result as is, keeping no selector state here.
 */
package xcnf.core.view.model.filter;

import java.util.List;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.view.model.AbstractWrappedViewModel;

/**
 * Wrapper für Implementierungen des {@link FilterModel}.
 */
public abstract class AbstractWrappedFilterModel extends AbstractWrappedViewModel implements FilterModel {
	/**
	 * @see xcnf.core.view.model.AbstractWrappedViewModel#setWrappedViewModel(xcnf.basicPackage.IViewModelX)
	 */
	@Override
	public void setWrappedViewModel(IViewModelX wrappedFilterModel) {
		// The type check runs before super is called, so a rejected model is never stored as the
		// wrapped model.
		if (!(wrappedFilterModel instanceof FilterModel)) {
			// The message carries the canonical class name of the rejected model so the model that
			// was passed can be identified.
			throw new IllegalArgumentException("Expected model implementing IFilterModel, got " + wrappedFilterModel.getClass().getCanonicalName());
		}
		// Only after the check does the inherited setter store the model that every forwarding
		// method below casts.
		super.setWrappedViewModel(wrappedFilterModel);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#addSelector(int, int,java.util.List)
	 */
	@Override
	public int addSelector(int columnIndex, int type, List<?> params) {
		// The returned int comes straight from the wrapped model without adjustment.
		return ((FilterModel) wrappedViewModel).addSelector(columnIndex, type, params);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#addSelector(int, xcnf.core.view.model.filter.AbstractSelector,java.util.List)
	 */
	@Override
	public int addSelector(int columnIndex, AbstractSelector selector, List<?> params) {
		// The selector object itself is handed on; how it is stored is decided by the wrapped
		// model.
		return ((FilterModel) wrappedViewModel).addSelector(columnIndex, selector, params);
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
		// untranslated.
		return ((FilterModel) wrappedViewModel).evaluate(selectorIndex, selectedRow);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#enableSelectorEvaluate(int, java.lang.String, int)
	 */
	@Override
	public int enableSelectorEvaluate(int selectorIndex, String text, int selectedRow) {
		// Enabling and evaluating stay one forwarded call, so the wrapped model handles text and
		// row together.
		return ((FilterModel) wrappedViewModel).enableSelectorEvaluate(selectorIndex, text, selectedRow);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#getSelector(int)
	 */
	@Override
	public AbstractSelector getSelector(int selectorIndex) {
		// Indices returned by addSelector on this wrapper address the same selectors here, since
		// both calls reach the same wrapped model.
		return ((FilterModel) wrappedViewModel).getSelector(selectorIndex);
	}


	/**
	 * @see xcnf.core.view.model.filter.FilterModel#getSelectorIndex(int)
	 */
	@Override
	public int getSelectorIndex(int columnIndex) {
		// The wrapper keeps no column-to-selector mapping; the lookup is answered by the wrapped
		// model.
		return ((FilterModel) wrappedViewModel).getSelectorIndex(columnIndex);
	}


}
