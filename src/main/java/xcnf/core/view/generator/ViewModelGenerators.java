/*
 * Static shortcuts over ViewModelGenerator for common cases: each builds a generator for the given
 * context, sets the view name and optionally a where term, modifier or noData flag, and runs it.
 * The link-based variants take the detail view name from the link description, attach the master
 * model and always set noData, so the detail model is generated empty.
 */
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

public final class ViewModelGenerators {

	private ViewModelGenerators() {}

	public static ViewModel generateViewModel(ViewModelGenerator<?> viewModelGenerator) throws ViewGeneratorException {
		return viewModelGenerator.generateViewModel();
	}

	public static ViewModel generateViewModel(ViewContext context, String viewName) throws ViewGeneratorException {
		return generateViewModel(context, viewName, false);
	}

	public static ViewModel generateViewModel(ViewContext context, String viewName, boolean noData) throws ViewGeneratorException {
		return generateViewModel(ViewModelGenerator.generator(context).viewName(viewName).noData(noData));
	}

	public static ViewModel generateViewModel(ViewContext context, String viewName, String whereTerm, ViewDescModifier viewModifier)
			throws ViewGeneratorException {
		return generateViewModel(ViewModelGenerator.generator(context).viewName(viewName).andWhere(whereTerm).viewModifier(viewModifier));
	}

	public static ViewModel generateViewModel(ViewContext context, String viewName, String whereTerm) throws ViewGeneratorException {
		return generateViewModel(ViewModelGenerator.generator(context).viewName(viewName).andWhere(whereTerm));
	}

	public static ViewModel generateViewModel(ViewContext context, String viewName, boolean noData, ViewDescModifier viewModifier) throws ViewGeneratorException {
		return generateViewModel(ViewModelGenerator.generator(context).viewName(viewName).viewModifier(viewModifier).noData(noData));
	}

	/**
	 * The link is looked up by name among the links that the master's view desc yields for the
	 * given context.
	 */
	public static ViewModel generateViewModel(ViewContext context, ViewModel masterModel, String linkName) throws ViewGeneratorException {
		LinkDesc[] linkDescs = masterModel.getViewDesc().getLinkDescs(context);
		LinkDesc linkDesc = LinkDesc.getByName(linkDescs, linkName);
		return generateViewModel(context, masterModel, linkDesc);
	}

	/**
	 * Uses the master model's own context.
	 */
	public static ViewModel generateViewModel(ViewModel masterModel, LinkDesc linkDesc) throws ViewGeneratorException {
		return generateViewModel(masterModel.getViewContext(), masterModel, linkDesc);
	}

	public static ViewModel generateViewModel(ViewContext context, ViewModel masterModel, LinkDesc linkDesc) throws ViewGeneratorException {
		return generateViewModel(ViewModelGenerator.generator(context).viewName(linkDesc.detailView).masterModel(masterModel, linkDesc).noData());
	}

	/**
	 * Builds an exception whose message names the view that could not be made.
	 */
	static final ViewGeneratorException newViewGeneratorException(String viewName, Throwable cause) {
		return new ViewGeneratorException("can't make " + viewName, cause);
	}

	/**
	 * Same as above, but the message names the link.
	 */
	static final ViewGeneratorException newViewGeneratorException(LinkDesc linkDesc, Throwable cause) {
		return new ViewGeneratorException("can't make view from link " + linkDesc.linkName, cause);
	}

}
