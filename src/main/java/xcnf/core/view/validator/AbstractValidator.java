package xcnf.core.view.validator;

import com.google.common.base.Strings;

import xcnf.core.view.model.ViewModel;

/**
 * Base validator with neutral defaults: both validate forms pass, no message is set, and reports
 * use automatic column distribution.
 */
public abstract class AbstractValidator implements Validator
{
	protected String myMsg;
	private boolean full;


	@Override
	public void parseParams( String params )
	{
		// default behavior for map parameters
		// if params is '+' -> perform a full repository wide validation
		// if params is null or empty perform a minimal local validation only (e.g. use data from current model)
		full = "+".equals(Strings.nullToEmpty(params).trim());
	}


	@Override
	public final boolean fullValidation()
	{
		return full;
	}


	@Override
	public int validate( ViewModel model, int row )
	{
		return SUCCESS;
	}


	@Override
	public int validate( ViewModel model )
	{
		return SUCCESS;
	}


	@Override
	public String getMessage()
	{
		// Stays null unless a subclass assigns myMsg.
		return myMsg;
	}


	@Override
	public int getReportColumn( ViewModel viewModel )
	{
		// return i >= 0 if a specific column should be taken for reports, -1 if auto distribution is wanted
		return -1;
	}

}
