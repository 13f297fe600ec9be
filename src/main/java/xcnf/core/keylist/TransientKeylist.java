package xcnf.core.keylist;

import com.google.common.base.Preconditions;

import java.util.NoSuchElementException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Transient keylist mapper.
 */
final class TransientKeylist extends ExternalKeylist {

	/** The where conditional term as filter for keylist entries */
	private final String whereTerm;
	
	
	/**
	 * Creates keylist mapper with given context and keylist name.
	 * 
	 * @param context the view context of keylist mapper
	 * @param keylistName the name of keylist which is managed by mapper
	 * @param whereTerm the where term to filter the entries of keylist
	 */
	TransientKeylist(ViewContext context, String keylistName, String whereTerm) {
		super(context, keylistName);
		// Must be assigned before the getModel call below, because getModel passes whereTerm into
		// the generated view model.
		this.whereTerm = whereTerm;
		// initialize myViewModel
		getModel(); 
	}
	
	/**
	 * Each call re-reads the keylist description, refreshes the three column names, regenerates
	 * the filtered view model and reloads it.
	 */
	@Override
	public ViewModel getModel() {
		try {
			KeylistDescription keylistDescription =
					KeylistDescription.queryKeylistDescriptionFor(context, getKeylistName());
			keyColumnName = keylistDescription.getKeyColumnName();
			valueColumnName = keylistDescription.getValueColumnName();
			validColumnName = keylistDescription.getValidColumnName();
			myViewModel = generateViewModel(context, keylistDescription, whereTerm);
			load();
			
			return super.getModel();
		}
		catch (ViewGeneratorException cause) {
			// initCause returns Throwable, hence the cast; the generator failure stays available
			// as the cause.
			throw (NoSuchElementException) new NoSuchElementException("can't load key list '" +
					getKeylistName() + "'").initCause(cause);
		}
	}
	

	/**
	 * Generates the view model for the keylist.
	 * 
	 * @param viewContext the view context which for view model must be generated
	 * @param keylistDescription the keylist description where view model must be generated from
	 * @param whereTerm the where term to filter the entries
	 * @return the view model from given keylist description
	 */
	private static ViewModel generateViewModel(ViewContext viewContext,
			KeylistDescription keylistDescription, String whereTerm) {
		// Fails with IllegalArgumentException when the description has no view name; the get()
		// call below relies on this check.
		Preconditions.checkArgument(keylistDescription.getViewName().isPresent(),
				"View name must not be absent.");

		// save current system model descriptor
		ViewDescModifier oldSystemModifier = ViewModelGenerator.systemModifier;
		// remove current model descriptor
		ViewModelGenerator.systemModifier = null;

		// The static systemModifier is cleared so it does not apply to the keylist view, and the
		// finally block restores it even if generation throws.
		try {
			return ViewModelGenerator.generator(viewContext)
					.viewName(keylistDescription.getViewName().get())
					.viewModifier((context, viewDesc) -> viewDesc
							.setModelType(SimpleFilterModel.class.getName()))
					.andWhere(whereTerm)
					.generateViewModel();
		}
		finally {
			// reset system model descriptor
			ViewModelGenerator.systemModifier = oldSystemModifier;
		}
	}

}
