package xcnf.core.view.link;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Default controller to control a link by selecting a single choice.
 * <p>
 * Parameter: &lt;Link Ctrl Class&gt; &lt;DB Column Name&gt; &lt;Link Column Value&gt;+
 * <p>
 * Examples:
 * <ol>
 * <li><code>1.1.25:653:5:1:2:3 LinkC LC.LC_Typ_No 5</code>
 * <p>
 * Ensures that the table is only linkable if the record in column <code>LC.LC_Typ_No</code> has the value <code>5</code>.
 * </li>
 * </ol>
 */
public class SingleChoiceLinkController
	extends AbstractLinkController
	{

	/**
	 * Logger for use in {@linkplain SingleChoiceLinkController}.
	 */
	private final transient Logger	logger		= LoggerFactory.getLogger(getClass());

	private final LinkControl		linkControl	= new SimpleLinkControl(this);

	/** Name of the checked column. */
	private String					myColumnName;

	/** Index of the checked column. */
	protected int					myColumnIndex;

	/** Values for link enabling. */
	protected final Set<String>		enablingValues;


	/**
	 * Creates new SingleChoiceLinkController.
	 */
	public SingleChoiceLinkController()
		{
		// Stays -1 until start() looks up the parsed column name.
		myColumnIndex = -1;
		enablingValues = new HashSet<>();
		}


	/**
	 * Returns the link enabler.
	 *
	 * @return The link enabler.
	 */
	protected final LinkControl getLinkControl()
		{
		return linkControl;
		}


	/*
	 * @see xcnf.core.view.link.AbstractLinkController#parseParams(java.lang.String)
	 */
	@Override // AbstractLinkController
	public void parseParams(String params)
		{
		// Splits on runs of whitespace and drops empty tokens; "LinkC LC.LC_Typ_No 5 7" gives
		// column LC.LC_Typ_No and values 5 and 7.
		final Iterator<String> parameters = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(params).iterator();

		// The first token is skipped unchecked; an empty or blank string throws
		// NoSuchElementException here instead of IllegalArgumentException.
		parameters.next(); // Class name.
		if (!parameters.hasNext())
			throw newIllegalArgumentException(params);
		myColumnName = parameters.next();
		while (parameters.hasNext())
			enablingValues.add(parameters.next());
		// The set is not cleared first, so values from an earlier call remain.
		if (enablingValues.isEmpty())
			throw newIllegalArgumentException(params);
		}


	/**
	 * @param params
	 * 	The injected parameters.
	 *
	 * @return Returns a new IllegalArgumentException for erroneous parameters.
	 */
	private static IllegalArgumentException newIllegalArgumentException(String params)
		{
		String msg = "Requires at least 3 parameters, i.e. <Link Ctrl Class> <Column Name> <Column Value>+: ";
		return new IllegalArgumentException(msg + params);
		}


	/*
	 * @see xcnf.core.view.link.AbstractLinkController#start()
	 */
	@Override // AbstractLinkController
	public void start()
		{
		if (myColumnName != null)
			{
			// Without a parsed column name the index stays -1.
			myColumnIndex = ViewModels.findColumn(getControllingViewPanel().getViewModel(), myColumnName);
			}
		getControllingViewPanel().getJTable().getSelectionModel().addListSelectionListener(newListSelectionListener());
		getControllingViewPanel().getViewModel().addTableModelListener(newTableModelListener());

		super.start();
		}


	/**
	 * Controller for this link.
	 * <p>
	 * Subclasses can override.
	 *
	 * @return A new ListSelectionListener.
	 */
	protected ListSelectionListener newListSelectionListener()
		{
		// SingleChoiceLinkController: Listener
		return (event) ->
		{
		// Skips events while the selection is still changing, so control runs once it settles.
		if (event.getValueIsAdjusting())
			return;
		control();
		};
		}


	/**
	 * Controller for this link.
	 * <p>
	 * Subclasses can override.
	 *
	 * @return A new TableModelListener.
	 */
	protected TableModelListener newTableModelListener()
		{
		// SingleChoiceLinkController: Listener
		return (event) ->
		{
		control();
		};
		}


	/*
	 * @see xcnf.core.view.link.AbstractLinkController#control()
	 */
	@Override // AbstractLinkController
	public void control()
		{
		logger.debug("control link");

		final boolean enable = checkConditionOnSelectedRows();

		// The link stays disabled while the view model holds unsaved changes, whatever the
		// selection.
		linkControl.setEnabled(enable && !getControllingViewPanel().getViewModel().isModified());
		}


	/**
	 * @return true, if in one of the selected rows has a link enabling value.
	 */
	protected boolean checkConditionOnSelectedRows()
		{
		final ViewModel viewModel = getControllingViewPanel().getViewModel();
		for (int row : JTables.selectedModelRowsOf(getControllingViewPanel().getJTable()))
			{
			// Cells compare by their string form: Integer 5 matches "5" but 5.0 does not, and a
			// null cell becomes "null".
			if (enablingValues.contains(Objects.toString(viewModel.getValueAt(row, myColumnIndex))))
				{
				return true;
				}
			}
		return false;
		}
	}
