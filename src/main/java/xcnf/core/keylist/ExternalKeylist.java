/*
 * Keylist whose rows come from a view model that is either supplied or generated on load from the
 * XCNF_KEYLIST description. load fills missing settings through preload, treats the model as the
 * filter model, and resolves the key and value column indices. With a valid column, it also adds
 * and enables a selector on that column and evaluates the filter. Finally it adds a selector on
 * the value column and keeps its index.
 */
package xcnf.core.keylist;

import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;

public class ExternalKeylist extends AbstractKeylist {

	protected final ViewContext context;
	
	/**
	 * Left non-final because preload fills these fields when the short constructor leaves them
	 * null.
	 */
	protected ViewModel myViewModel;
	protected String keyColumnName;
	protected String valueColumnName;
	protected Optional<String> validColumnName;
	
	public ExternalKeylist(final ViewContext ctx, final String keyListName) {
		// Passing no model makes load look up the keylist description by name.
		this(ctx, keyListName, null, null, null, (String)null);
	}

	public ExternalKeylist(final ViewContext ctx, final String keyListName, final ViewModel model, final String keyColumnName, final String valueColumnName, final String validColumnName) {
		super(keyListName);
		this.myViewModel = model;
		this.keyColumnName = keyColumnName;
		this.valueColumnName = valueColumnName;
		this.validColumnName = Optional.ofNullable(validColumnName);
		this.context = ctx;
	}

	@Override
	protected final void load() {
		preload();
		// The model must be a FilterModel, otherwise the cast throws ClassCastException.
		myDataModel = (FilterModel) myViewModel;
		myKeyIndex = ViewModels.findColumn(myViewModel, keyColumnName);
		myValueIndex = ViewModels.findColumn(myViewModel, valueColumnName);
		if (validColumnName.isPresent()) {
			myValidIndex = ViewModels.findColumn(myViewModel, validColumnName.get());
			// The valid selector is enabled and evaluated at once. The value selector added below
			// is only registered here.
			myValidSelectorIndex = myDataModel.addSelector(myValidIndex, 2, null);
			myDataModel.enableSelector(myValidSelectorIndex, true);
			myDataModel.evaluate(-1, -1);
		} else {
			myValidIndex = -1;
		}
		mySelectorIndex = myDataModel.addSelector(myValueIndex, 1, null);
	}

	private final void preload() {
		// Runs only when no model was supplied. A name with no table row yields the fallback
		// description whose view name is empty, and get() then throws NoSuchElementException.
		if (myViewModel == null) {
			final KeylistDescription keylistDescription = KeylistDescription.queryKeylistDescriptionFor(context, getKeylistName());
			myViewModel = ((ViewPanelGenerator) ViewPanelGenerator.generator(context).viewName(keylistDescription.getViewName().get())).generateViewModel();
			keyColumnName = keylistDescription.getKeyColumnName();
			valueColumnName = keylistDescription.getValueColumnName();
			validColumnName = keylistDescription.getValidColumnName();
		}
	}
}
