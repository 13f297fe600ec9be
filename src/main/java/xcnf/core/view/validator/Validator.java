package xcnf.core.view.validator;

import xcnf.core.view.model.ViewModel;

/**
 * Contract for a check on a ViewModel. Both validate forms return one of the three codes below.
 */
public interface Validator
{
	/**
	 *   constants for validation return codes
	 */
	public final static int SUCCESS    = 0;   /* unviolated */
	public final static int INVALID    = 1;   /* violated */
	/**
	 * IGNORABLE is neither a pass nor a plain failure: the caller must react to it, so a non-zero
	 * result cannot simply be treated as INVALID. fullValidation only chooses how much data to
	 * check, and need not match which views the reported errors concern.
	 */
	public final static int IGNORABLE  = 2;   /* can be ignored, but upper layer must respond to this */


	/**
	 * initialize this validator
	 *
	 * @param myParams    parameters encoded in a string representation
	 */
	public void parseParams( String myParams );


	/**
	 * check, if this validator should compute a minimal (local) or a full (global) validation
	 *
	 * @return true if a full (global) validation is needed
	 *
	 * NOTE: there is not necessarily a correlation between the global flag here and the
	 * return value of validate. I.e. the validator could also be global, but reports local errors
	 * only (i.e. just errors regarding the current view) or the other way round, it is not
	 * global, but still refers to other views as well.
	 */
	public boolean fullValidation();


	/**
	 * validate the violation for a single row OR an entire model.
	 *
	 * @param model  The ViewModel to validate
	 * @param row    the row to validate (0 <= MAX(row)-1 <= MAX_ROWS) or -1 if the complete model should be validated
	 *
	 * @return   violation status
	 */
	public int validate( ViewModel model, int row );


	/**
	 *  validate entire model WITHOUT taking row information into account.
	 *
	 * @param model  The ViewModel to validate
	 *
	 * @return   violation status
	 */
	public int validate( ViewModel model );


	/**
	 * return a nicely formatted human readable message of what happened during validation,
	 * either to record it for later in the error field, or for presentation by the UI
	 *
	 * @return   human readable string
	 */
	public String getMessage();


	/**
	 * Specifies the column which holds the error message for this validator. Derived classes can overwrite this, to map
	 * <code>myMsg</code> to a specific column within the view model.
	 *
	 * @param viewModel View which might be needed to determine the column
	 * @return          column number or -1 if autmatic distribution is wanted
	 */
	public int getReportColumn( ViewModel viewModel );

};
