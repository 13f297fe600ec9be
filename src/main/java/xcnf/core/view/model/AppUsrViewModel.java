/*
 * Restricts which rows of an application-user profile view may be deleted. A row whose APP_ID is 0
 * or whose USR_ID is 999999 is refused if it holds either the layout profile with the configured
 * default number or the access profile number 2. Every other row gets the superclass decision.
 * Cell values are read by column name as Integers.
 */
package xcnf.core.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.Configuration;
import xcnf.core.ProfileType;
import xcnf.core.context.ViewContext;

/**
 * ViewModel for application users - denies deleting the profiles of the administrative user
 * and application
 *
 */
public final class AppUsrViewModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;

	private static final Integer ADMIN_APP_ID = Integer.valueOf("0");
	private static final Integer ADMIN_USR_ID = Integer.valueOf("999999");
	private static final Integer ADMIN_LAYOUT_PROFILE_NR = Configuration.DEFAULT_LAYOUT_PROFILE_NR;
	private static final Integer ADMIN_ACCESS_PROFILE_NR = Integer.valueOf("2");

	/**
	 * Constructor.
	 */
	@ConfigurableConstructor
	public AppUsrViewModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	/**
	 * determine if row can be deleted
	 *
	 * @param rowIndex row
	 * @return true if the row may be deleted
	 */
	@Override
	public boolean canDelete(int rowIndex) {

		// Either match is enough. For example, a row with APP_ID 7 and USR_ID 999999 is still
		// checked. Integer.equals returns false for a null cell, so an empty APP_ID or USR_ID
		// never counts as administrative.
		if (ADMIN_APP_ID.equals(ViewModels.getValueAt(this,rowIndex, "APP_ID", Integer.class))
				|| ADMIN_USR_ID.equals(ViewModels.getValueAt(this,rowIndex, "USR_ID", Integer.class))) {
			final Integer profileType = ViewModels.getValueAt(this,rowIndex, "TYPE", Integer.class);
			final Integer profileNr = ViewModels.getValueAt(this,rowIndex, "PROFILE_NR", Integer.class);
			// TYPE and PROFILE_NR must match as a pair; a layout type with profile number 2 is not
			// protected.
			if ((ProfileType.LAYOUT.getType().equals(profileType) && ADMIN_LAYOUT_PROFILE_NR.equals(profileNr))
					|| (ProfileType.ACCESS.getType().equals(profileType) && ADMIN_ACCESS_PROFILE_NR.equals(profileNr))) {
				return false;
			}
		}
		// The check above can only add a refusal; the superclass may still refuse rows that pass
		// it.
		return super.canDelete(rowIndex);
	}
}
