/*
 * Shows the fields of one view row as a labelled form, which is built lazily. build() only stores
 * the name, column count and panel, and the first call to isEmpty, fill, clear or doRefresh(true)
 * runs deferredBuild to create one mask item per row of the column model. parseParams reads an
 * optional last-column marker, column weights and a filter, which is either a DIP expression or a
 * test on a column value. fill applies the filter before loading: a rejected row clears the mask
 * and sets a flag that mustTransfer() reads and resets. enableStatus runs the same test without
 * side effects.
 */
package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.AbstractMaskPane;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.configurable.XJConfigurable;
import xcnf.core.dip.DipException;
import xcnf.core.dip.DipParser;
import xcnf.core.dip.IDipNode;
import xcnf.core.dip.IDipValue;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.FocusPolicy;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.field.ImageField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.xdip.XcnfParams;

public class MaskPane extends AbstractMaskPane
{
	private static final long serialVersionUID = 1L;

	/**
	 * AND passes when the column value shares a bit with the filter value, EQUAL when the two are
	 * equal, NOT_EQUAL when they differ.
	 */
	private enum FilterType { AND, EQUAL, NOT_EQUAL }

	/**
	 * Sentinels held in myFilterIndex instead of a column index: NO_FILTER enables every row,
	 * DIP_FILTER lets myDipSpec decide.
	 */
	private static final int NO_FILTER = -1;
	private static final int DIP_FILTER = -2;

	private ViewModel columnModel;
	protected int myDisplayColumns;

	/**
	 * True until deferredBuild has run; each entry point that needs the items checks it first.
	 */
	protected boolean toBeBuild = true;
	/**
	 * Set by a leading "*" token, so a null filter value enables the mask instead of clearing it.
	 */
	protected boolean allowOnNull;
	protected int myFilterValue;
	protected int myFilterIndex = NO_FILTER;

	/**
	 * Set when the filter rejects a row; reading it through mustTransfer() resets it.
	 */
	protected boolean mustTransfer;

	protected ViewTable myCnfTable;
	/**
	 * Starts empty so loops work before deferredBuild; setMaskItems keeps it non-null.
	 */
	protected IMaskItem[] myMaskItems = new IMaskItem[0];
	protected AbstractCmdPanel myCmdPanel;

	// chunks of parameters for delayed initialization/evaluation
	private String myWeights;
	private FilterType myFilterType = FilterType.AND;
	private String myDipSpec;
	/**
	 * Parsed from myDipSpec on first evaluation and reused for every later row.
	 */
	private IDipNode myDipNode;

	public MaskPane()
	{
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new FocusPolicy());
	}

	public MaskPane(LayoutManager layout)
	{
		super(layout);
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new FocusPolicy());
	}

	public MaskPane(ViewModel columnModel)
	{
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new FocusPolicy());
		this.columnModel = columnModel;
	}

	/**
	 * Final because the constructors call it, so no subclass override can run before the subclass
	 * is initialised.
	 */
	@Override
	public final void setFocusCycleRoot(boolean focusCycleRoot)
	{
		super.setFocusCycleRoot(focusCycleRoot);
	}

	@Override
	public final void setFocusTraversalPolicy(FocusTraversalPolicy policy)
	{
		super.setFocusTraversalPolicy(policy);
	}

	@Override
	public final void setColumnModel(ViewModel columnModel)
	{
		this.columnModel = columnModel;
	}

	protected final ViewModel getColumnModel()
	{
		return columnModel;
	}

	@Override
	public void setCmdPanel(AbstractCmdPanel cmdPanel)
	{
		myCmdPanel = cmdPanel;
	}

	/**
	 * Only records the arguments; the layout is built later by deferredBuild, so columnModel must
	 * be set before the first fill, clear or isEmpty.
	 */
	@Override
	public void build(String name, int displayColumns, ViewPanel viewPanel)
	{
		myName = name;
		myDisplayColumns = displayColumns;
		myViewPanel = viewPanel;
	}

	/**
	 * Mask type 2 on the view panel selects the command-panel form: no data border, a BorderLayout
	 * instead of a vertical flow, and no vertical scroll bar.
	 */
	protected void deferredBuild(int displayColumns, ViewPanel viewPanel)
	{
		final boolean cmdPanelType = (myViewPanel != null) && (myViewPanel.getMaskType() == 2);
		int index, columnNumberToDisplay;
		myCnfTable = viewPanel.getCnfTable();
		ViewModel model = viewPanel.getViewModel();
		int itemCount = columnModel.getRowCount();
		setMaskItems(new IMaskItem[itemCount]);
		// For example, 3 display columns with 2 items gives 2 grid columns, so no empty grid
		// column is created.
		columnNumberToDisplay = (displayColumns > itemCount) ? itemCount : displayColumns;
		GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(columnNumberToDisplay);
		itemPane.setWeights(getWeights(myWeights, columnNumberToDisplay));
		if(cmdPanelType) itemPane.setCmdPanel();
		for(int i = 0; i < itemCount; i++)
		{
			// getBaseRow maps the i-th mask row to a view column; -1 yields an empty placeholder
			// that still takes its grid slot.
			index = columnModel.getBaseRow(i);
			if(index == -1)
				myMaskItems[i] = new EmptyMaskItem();
			else
			{
				AbstractColumnDesc columnDesc = model.getColumnDesc(index);
				myMaskItems[i] = new LabelMaskItem(columnDesc.createDataField());
				myMaskItems[i].setModel(model, index);
			}
			itemPane.addItem(myMaskItems[i].getLabel(), myMaskItems[i].getField(), myMaskItems[i].getLines());
		}
		if(itemCount > 0)
		{
			itemPane.conclude();
			JComponent field = myMaskItems[0].getField();
			// A single field that is a scroll pane, image or configurable, with a label of one
			// space, fills the pane directly inside a bordered panel; the method then returns
			// early, without the grid or outer scroll pane.
			if(itemCount == 1 && checkInstance(field) && myMaskItems[0].getLabel() instanceof JLabel)
			{
				JLabel label = (JLabel)myMaskItems[0].getLabel();
				if(label.getText() != null && " ".equals(label.getText()))
				{
					JPanel panel = new JPanel();
					panel.setLayout(new BorderLayout());
					Border border = cmdPanelType ? BorderFactory.createEmptyBorder() : new EmptyBorder(XCNFSettings.getInstance().getAreaBorder());
					panel.setBorder(border);
					panel.add(myMaskItems[0].getField());
					setLayout(new BorderLayout());
					add(panel, BorderLayout.CENTER);
					if(myCmdPanel != null) add(myCmdPanel, BorderLayout.SOUTH);
					repaint();
					toBeBuild = false;
					return;
				}
			}
		}
		itemPane.setBorder(cmdPanelType ? null : new EmptyBorder(XCNFSettings.getInstance().getDataBorder()));
		JPanel panel = new JPanel(cmdPanelType ? new BorderLayout() : new VerticalFlowLayout());
		panel.add(itemPane);
		// Otherwise the grid sits in a scroll pane that never scrolls horizontally.
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		if(myViewPanel != null && myViewPanel.getMaskType() == 2)
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		else
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		// Releasing the mouse on the scroll pane background ends any active cell edit, opens the
		// view's context menu and moves focus onto the scroll pane.
		scrollPane.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				EditorControl.stopEditing();
				if(myViewPanel != null)
					myViewPanel.openContextMenu(e);
				scrollPane.requestFocus();
			}
		});
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		if(myCmdPanel != null) add(myCmdPanel, BorderLayout.SOUTH);
		repaint();
		toBeBuild = false;
	}

	/**
	 * Field kinds that may stand alone in the single-field layout.
	 */
	private static boolean checkInstance(JComponent field)
	{
		return field instanceof JScrollPane || field instanceof ImageField || field instanceof XJConfigurable;
	}


	@Override
	public boolean isEmpty(int row)
	{
		if(toBeBuild) deferredBuild(myDisplayColumns, myViewPanel);
		// True as soon as any item reports itself empty for the row.
		return Arrays.stream(myMaskItems).filter(Objects::nonNull).anyMatch(maskItem -> maskItem.isEmpty(row));
	}

	@Override
	protected void fill(int row, boolean selectionChanged, boolean refreshed)
	{
		if(toBeBuild) deferredBuild(myDisplayColumns, myViewPanel);
		// The filter runs before loading; a rejected row has already been cleared, so nothing is
		// loaded.
		checkMustTransfer(row);
		if(mustTransfer)
			return;
		Arrays.stream(myMaskItems).filter(Objects::nonNull).forEach(maskItem -> maskItem.loadValue(row));
	}

	/**
	 * Column filters only ever set the flag, so an unread true stays true, while the DIP filter
	 * assigns it both ways. Example for AND with 4: value 6 gives 6&4=4 and is kept; value 3 gives
	 * 0 and is cleared.
	 */
	protected void checkMustTransfer(int row)
	{
		if(myFilterIndex == NO_FILTER)
			return;
		IDataModel dataModel = getModel();
		if(myFilterIndex == DIP_FILTER)
		{
			mustTransfer = !evaluateDip(dataModel, row);
			if(mustTransfer) clear();
			return;
		}
		// The filter column must hold Integer values, or this cast fails.
		Integer value = (Integer)dataModel.getValueAt(row, myFilterIndex);
		if(value == null)
		{
			if(!allowOnNull)
			{
				clear();
				mustTransfer = true;
			}
		}
		else
		{
			if(checkValueForFilterType(value))
			{
				clear();
				mustTransfer = true;
			}
		}
	}

	/**
	 * Returns true when the value fails the filter, the inverse of the test in enableStatus.
	 */
	private boolean checkValueForFilterType(int value)
	{
		switch(myFilterType)
		{
		case AND:
			return (value & myFilterValue) == 0;
		case EQUAL:
			return value != myFilterValue;
		case NOT_EQUAL:
			return value == myFilterValue;
		}
		return false;
	}

	/**
	 * Builds fresh parameters bound to the row on every call, but parses the expression only once.
	 * A DIP error is reported and counts as disabled, as does a result that is not Boolean. The
	 * model must be a ViewModel.
	 */
	protected boolean evaluateDip(IDataModel dataModel, int row)
	{
		try
		{
			XcnfParams myDipParams = new XcnfParams((ViewModel)dataModel);
			myDipParams.setRow(row);
			if(myDipNode == null) myDipNode = DipParser.parseExpr(myDipSpec, myDipParams);
			IDipValue res = myDipNode.evaluate(myDipParams);
			Object result = res.getValue();
			return (result instanceof Boolean) && (boolean)result;
		}
		catch(DipException exc)
		{
			Global.err(dataModel.getViewContext(), "can't enable/disable mask", exc);
			return false;
		}
	}

	@Override
	public void clear()
	{
		if(toBeBuild) deferredBuild(myDisplayColumns, myViewPanel);
		// When the mask sits directly in a tabbed pane, the selected tab's foreground colour is
		// reset.
		JComponent comp = (JComponent)getParent();
		if(comp instanceof JTabbedPane)
		{
			JTabbedPane tabbedPane = (JTabbedPane)comp;
			int index = tabbedPane.getSelectedIndex();
			if(index != -1)
				tabbedPane.setForegroundAt(index, null);
		}
		for(IMaskItem element : myMaskItems)
			if(element != null)
				element.clearValue();
	}

	/**
	 * Parsing order: last-column marker, then a "{i...}" DIP filter that ends parsing, then
	 * "(weights)", an optional "*", a column name and a filter value. Example: "(1 2) * STATE &4"
	 * gives weights "1 2", allowOnNull, column STATE and AND with 4. Null params leave no filter.
	 */
	@Override
	public void parseParams(String params, IDataModel dataModel)
	{
		this.dataModel = dataModel;
		if(params == null)
			return;
		String parameter = params;
		parameter = parseOther(parameter);
		int pos = parameter.indexOf('{');
		if(pos != -1 && parameter.charAt(pos + 1) == 'i')
		{
			myFilterIndex = DIP_FILTER;
			parseDipFilter(parameter, pos, true);
			return;
		}

		pos = parameter.indexOf('(');
		if(pos != -1)
		{
			int endPos = parameter.indexOf(')', pos);
			if(endPos != -1)
			{
				myWeights = parameter.substring(pos + 1, endPos).trim();
				parameter = parameter.substring(endPos + 1).trim();
			}
		}
		// If nothing remains after the weights, no filter is set and myFilterIndex stays
		// NO_FILTER.
		if(parameter.isEmpty()) return;
		StringTokenizer tokenizer = new StringTokenizer(parameter);
		String token = tokenizer.nextToken();
		if("*".equals(token))
		{
			allowOnNull = true;
			token = tokenizer.nextToken();
		}
		myFilterIndex = dataModel.findColumn(token);
		parseFilterValue(tokenizer);
	}

	/**
	 * With strip, keeps the text between "{i" and the next "}"; otherwise the whole string is the
	 * expression.
	 */
	protected void parseDipFilter(String params, int pos, boolean strip)
	{
		if(strip)
		{
			int endPos = params.indexOf('}', pos);
			myDipSpec = params.substring(pos + 2, endPos);
		}
		else
			myDipSpec = params;
	}

	/**
	 * Handles a "{a" marker whose column name starts one character after the "a"; for example "{a
	 * COL}rest" sets the last column to "COL" and returns "rest".
	 */
	protected String parseOther(String params)
	{
		int pos = params.indexOf('{');
		if(pos != -1 && (params.charAt(pos + 1) == 'a'))   // marker for last column
		{
			int endPos = params.indexOf('}');
			if(endPos != -1)
			{
				String lastColumn = params.substring(pos + 3, endPos).trim();
				FocusTraversalPolicy focusTraversalPolicy = getFocusTraversalPolicy();
				if(focusTraversalPolicy instanceof FocusPolicy)
					((FocusPolicy)focusTraversalPolicy).setLastColumn(lastColumn);
				params = params.substring(endPos + 1);
			}
		}
		return params;
	}

	/**
	 * A leading "=", "&" or "!" picks the filter type; "!" drops two characters, so "!=5" gives
	 * NOT_EQUAL 5. With no prefix, the type stays AND, so "4" gives AND 4.
	 */
	protected void parseFilterValue(StringTokenizer tokenizer)
	{
		String next = tokenizer.nextToken();
		if(next.charAt(0) == '=')
		{
			myFilterType = FilterType.EQUAL;
			next = next.substring(1);
		}
		else if(next.charAt(0) == '&')
		{
			myFilterType = FilterType.AND;
			next = next.substring(1);
		}
		else if(next.charAt(0) == '!')
		{
			myFilterType = FilterType.NOT_EQUAL;
			next = next.substring(2);
		}
		myFilterValue = Integer.parseInt(next);
	}

	/**
	 * Reading resets the flag, so each rejection is reported once.
	 */
	@Override
	public boolean mustTransfer()
	{
		boolean result = mustTransfer;
		mustTransfer = false;
		return result;
	}

	@Override
	public boolean enableStatus(int row)
	{
		// No row (-1) or no filter means the mask is enabled.
		if(row == -1 || myFilterIndex == NO_FILTER) return true;
		IDataModel dataModel = getModel();
		if(myFilterIndex == DIP_FILTER)
			return evaluateDip(dataModel, row);
		Integer value = (Integer)dataModel.getValueAt(row, myFilterIndex);
		if(value == null)
			return allowOnNull;
		switch(myFilterType)
		{
		case AND:
			if((value & myFilterValue) == 0) return false;
			break;
		case EQUAL:
			if(value != myFilterValue) return false;
			break;
		case NOT_EQUAL:
			if(value == myFilterValue) return false;
			break;
		}
		return true;
	}

	protected IDataModel getModel()
	{
		return dataModel;
	}

	/**
	 * Focuses the first item bound to the column; does nothing if none matches.
	 */
	@Override
	public void setFocusAt(int columnIndex)
	{
		for(IMaskItem element : myMaskItems)
			if(columnIndex == element.getColumn())
			{
				element.setFocus();
				break;
			}
	}

	@Override
	public IMaskField getFieldAt(int columnIndex)
	{
		for(IMaskItem element : myMaskItems)
			if(columnIndex == element.getColumn())
				return element.getMaskField();
		return null;
	}

	/**
	 * Missing weights default to 1.0 and extra tokens are ignored: "2 1" with 3 columns gives
	 * [2.0, 1.0, 1.0]. Null weights give an empty array.
	 */
	public static double[] getWeights(String weights, int columns)
	{
		final double[] res;
		if(weights == null)
			return new double[0];
		res = new double[columns];
		StringTokenizer tokenizer = new StringTokenizer(weights);
		for(int k = 0; k < columns; ++k)
			res[k] = tokenizer.hasMoreTokens() ? Double.parseDouble(tokenizer.nextToken()) : 1.0;
		return res;
	}

	@Override
	public boolean doRefresh(boolean reload)
	{
		// Builds only on reload, and always returns false.
		if(reload && toBeBuild) deferredBuild(myDisplayColumns, myViewPanel);
		return false;
	}

	protected final void setMaskItems(IMaskItem[] maskItems)
	{
		myMaskItems = (maskItems == null) ? new IMaskItem[0] : maskItems;
	}
}
