/*
 * Keeps a sorter definition string and turns it into a Sortable only when canCtrlSort or sort
 * first needs it. The trimmed string is split at its first space into a type name, which is
 * instantiated through the view context, and optional parameters, which are handed to the sorter.
 * The sorter gets this model as both its source and its destination. Ctrl sorts that are not
 * pass-through go to the sorter; every other call, and every call when no sorter exists, goes to
 * the superclass.
 */
package xcnf.core.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

/**
 * A view model sorting data using a {@link Sortable} provided via the
 * parameters.
 * <p>
 * The parameters look like this:<br/>
 * <code>[name] [parameters]</code>
 * <p>
 * The {@link Sortable} class is specified by the {@code [name]}. The optional
 * {@code [parameters]} after the first space are passed on completely to the
 * sort implementation.
 * 
 */
public class SorterViewModel extends SimpleViewModel
{

	private static final long serialVersionUID = 1L;

	@ConfigurableField(editor = EditorString.class, optional = true, jsonField = "sorterDefinitions", label = "Legacy sorter definitions")
	@EditorString.EdOptsString(lines = 8)
	@Deprecated(since = "11.1", forRemoval = true)
	private String myParams;

	private Sortable mySorter;

	@Deprecated(since = "11.1", forRemoval = true)
	public SorterViewModel()
	{
		super();
	}

	@ConfigurableConstructor
	public SorterViewModel(
		@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext)
	{
		super(viewContext);
	}

	@Override
	public void parseParams(final String params)
	{
		// Only stores the string; a sorter that already exists stays in use until the new
		// definition is parsed.
		myParams = params;
	}

	/**
	 * Example: "pkg.MySorter a b" gives type "pkg.MySorter" and parameters "a b"; with no space
	 * the parameters are null and setParams is skipped. myParams is cleared even when
	 * instantiation fails, so each stored string is parsed once and a failure leaves mySorter
	 * null.
	 */
	public void parseParams()
	{
		if (myParams != null)
		{
			myParams = myParams.trim();
			final int pos = myParams.indexOf(' ');
			final String type;
			final String par;
			if (pos != -1)
			{
				type = myParams.substring(0, pos);
				par = myParams.substring(pos + 1);
			}
			else
			{
				type = myParams;
				par = null;
			}
			try
			{
				mySorter = ViewContexts.newInstanceOf(getViewContext(), type, Sortable.class);
				if (par != null)
				{
					mySorter.setParams(par);
				}
				mySorter.setSrcModel(this);
				mySorter.setDstModel(this);
			}
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc)
			{
				Global.err(getViewContext(), "can't instantiate " + myParams, exc);
			}
			myParams = null;
		}
	}

	public Sortable getSorter()
	{
		return mySorter;
	}

	@Override
	public boolean canCtrlSort(final int columnIndex)
	{
		if (myParams != null)
		{
			parseParams();
		}
		if (mySorter != null)
		{
			return mySorter.canCtrlSort(this, columnIndex);
		}
		else
		{
			return super.canCtrlSort(columnIndex);
		}
	}

	@Override
	public boolean sort(final int columnIndex, final boolean ascending,
		final boolean ctrl, final boolean passThrough)
	{
		if (myParams != null)
		{
			parseParams();
		}
		if (mySorter != null && ctrl && !passThrough)
		{
			return mySorter.sort(this, columnIndex, ascending);
		}
		else
		{
			// The superclass always receives passThrough as false here.
			return super.sort(columnIndex, ascending, ctrl, false);
		}
	}

}
