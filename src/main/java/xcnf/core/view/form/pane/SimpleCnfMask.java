/*
 * Builds data mask panels from a parameter string for label display, multiple edit or selection.
 * Each get*Panel call stores the string, model and shared item list, then build splits the string
 * into bracketed groups, reading the $t, $c (with optional weights) and $h options and then column
 * names. buildDataPanel turns each group into a GridbagPane, creates one mask item per column
 * through the static makeMaskItem factories, adds it to the shared list and appends the group's
 * items to myMaskItems, which getMaskItem and isAnyOn read.
 */
package xcnf.core.view.form.pane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.FocusPolicy;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.xselectPackage.ISelectPane;
import xcnf.xselectPackage.SelectMaskItem;
import xcnf.xselectPackage.XFocusPolicy;

public class SimpleCnfMask implements IDataPanel {
	protected JPanel myPanel;
	protected String myParams;
	private String myWeights;
	protected IDataModel myModel;
	protected IDataPanel.Mode myType;
	protected List<IMaskItem> myMaskItemList;
	/**
	 * Grows by one block per group and is not cleared by the get*Panel methods.
	 */
	protected IMaskItem[] myMaskItems = new IMaskItem[0];
	/**
	 * -1 means unset; build then uses a zero gap above each group.
	 */
	protected int myTop = -1;

	@Override
	public void setContainer(JPanel container) {
	}

	/**
	 * A null or empty param returns the bare panel and leaves the stored string, model and list
	 * unchanged.
	 */
	@Override
	public JPanel getEditPanel(String param, IDataModel model, List<IMaskItem> maskItemList) {
		myPanel = new JPanel();
		myPanel.setFocusCycleRoot(true);
		myPanel.setFocusTraversalPolicy(new FocusPolicy());
		if (param == null || param.isEmpty()) {
			return myPanel;
		}
		myParams = param;
		myMaskItemList = maskItemList;
		myModel = model;
		build(IDataPanel.Mode.NORMAL, null, false, null);
		return myPanel;
	}

	/**
	 * Unlike the other two methods, sets no focus cycle root or policy; modified must have an
	 * entry for each column index the string names.
	 */
	@Override
	public JPanel getMEditPanel(String param, IDataModel model, List<IMaskItem> maskItemList, boolean allNew, boolean[] modified) {
		myPanel = new JPanel();
		if (param == null || param.isEmpty()) {
			return myPanel;
		}
		myParams = param;
		myMaskItemList = maskItemList;
		myModel = model;
		build(IDataPanel.Mode.MEDIT, null, allNew, modified);
		return myPanel;
	}

	@Override
	public JPanel getSelectPanel(String param, IDataModel model, List<IMaskItem> maskItemList, ISelectDialogPanel dialog) {
		myPanel = new JPanel();
		myPanel.setFocusCycleRoot(true);
		myPanel.setFocusTraversalPolicy(new XFocusPolicy());
		if (param == null || param.isEmpty()) {
			return myPanel;
		}
		myParams = param;
		myMaskItemList = maskItemList;
		myModel = model;
		build(IDataPanel.Mode.SELECT, dialog, false, null);
		return myPanel;
	}

	/**
	 * Example: [ $t "Main data" $c 2 (1 2) a b ] gives the title Main data, two columns, the
	 * weights 1 2 and items for a and b, stacked inside a 12-pixel top and bottom border.
	 */
	protected void build(IDataPanel.Mode type, ISelectDialogPanel dialog, boolean allNew, boolean[] modified) {
		myType = type;
		myPanel.setLayout(new VerticalFlowLayout( 0, 0, 0, true, false));
		myPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
		// マスク項目を生成
		StringTokenizer tokenizer = new StringTokenizer(myParams);
		while (tokenizer.hasMoreTokens()) {
			JPanel panel;
			String str = tokenizer.nextToken();
			if ("{".equals(str))
				break;
			String text = null;
			int top = myTop == -1 ? 0 : myTop;
			int columns = 1;
			// The group's opening token is dropped unchecked.
			str = tokenizer.nextToken();
			while (str.charAt(0) == '$') {
				switch (str.charAt(1)) {
				case 't':
					text = getText(tokenizer);
					break;
				case 'c':
					columns = Integer.parseInt(tokenizer.nextToken());
					break;
				case 'h':
					top = Integer.parseInt(tokenizer.nextToken());
					break;
				default:
					throw new IllegalArgumentException("invalid token");
				}
				// After $c, the token following the count may open a parenthesised weight list,
				// which getWeights consumes.
				if (str.charAt(1) == 'c') {
					str = tokenizer.nextToken();
					str = getWeights( tokenizer, str );
				}
				else
					str = tokenizer.nextToken();
			}
			List<Integer> columnList = new ArrayList<Integer>();
			while (!"]".equals(str)) {
				int index = myModel.findColumn(str);
				columnList.add(index);
				str = tokenizer.nextToken();
			}
			panel = buildDataPanel(text, top, columns, columnList, myModel,
					dialog, allNew, modified);
			myPanel.add(panel);
			// Cleared so that a group without weights does not inherit those of the previous
			// group.
			myWeights = null;
		}
	}
	
	/**
	 * If str starts with '(', joins the tokens up to one ending in ')' into myWeights and returns
	 * the token after it; otherwise returns str untouched. The tokens (1, 2 and 3) give 1 2 3.
	 */
	private String getWeights( StringTokenizer tokenizer, String str ) {
		if( str.charAt(0) == '(' ) {
			StringBuilder buffer = new StringBuilder();
			str = str.substring(1);
			while( !str.endsWith(")") ) {
				buffer.append( ' ' ).append( str.trim() );
				str = tokenizer.nextToken();
			}
			buffer.append( ' ' ).append( str.substring(0, str.length()-1) );
			myWeights = buffer.toString().trim();
			str = tokenizer.nextToken();
		}
		return str;
	}

	/**
	 * Reads one token; a token opening with a double quote is joined with the following tokens up
	 * to one ending in a quote, with single spaces between them and the quotes dropped. A token My
	 * with a leading quote followed by a token Group with a trailing quote gives My Group.
	 */
	protected String getText(StringTokenizer tokenizer) {
		String str = tokenizer.nextToken();
		if (str.startsWith("\"")) {
			StringBuilder buffer = new StringBuilder(str.substring(1));
			str = tokenizer.nextToken();
			while (!str.endsWith("\"")) {
				buffer.append(' ').append(str);
				str = tokenizer.nextToken();
			}
			buffer.append(' ').append(str.substring(0, str.length() - 1));
			return buffer.toString();
		}
		return str;
	}

	protected JPanel buildDataPanel(String text, int top, int columns,
			List<Integer> columnList, IDataModel model, ISelectDialogPanel dialog, boolean allNew,
			boolean[] modified) {
		// データマスクを生成
		GridbagPane panel = new GridbagPane();
		panel.setWeights(MaskPane.getWeights(myWeights,columns));
		// 境界線タイトルを生成
		Border border;
		if (text != null) {
			// A top above zero puts an empty gap of that many pixels over the titled border.
			border = top > 0 ? new CompoundBorder(new EmptyBorder(top, 0, 0, 0), new TitledBorder(text)) : new TitledBorder(text);
			panel.setBorder(border);
		} else {
			border = (top > 0) ? BorderFactory.createEmptyBorder(top, 0, 0, 0) : BorderFactory.createEmptyBorder();
			panel.setBorder(border);
		}
		// 空のマスク項目
		if (columnList.isEmpty())
			return panel;
		int count = columnList.size();
		// Four columns over three items become three columns.
		if (columns > count)
			columns = count;
		panel.setColumns(columns);
		for (int column : columnList) {
			// A -1 index gives an EmptyMaskItem.
			IMaskItem maskItem = SimpleCnfMask.makeMaskItem(myType, model, column, allNew, modified, dialog);
			panel.addItem(maskItem.getLabel(), maskItem.getField(),maskItem.getLines());
			myMaskItemList.add(maskItem);
		}
		if (count > 0)
			panel.conclude();
		// myMaskItems now holds the items of this and the earlier groups.
		makeMaskItem(count);

		return panel;
	}
	
	/**
	 * Creates a data field for NORMAL and MEDIT, or a select field for SELECT, from the column's
	 * EditDesc, then delegates to the overload below.
	 */
	public static IMaskItem makeMaskItem(IDataPanel.Mode type, IDataModel model, int column, 
			boolean allNew, boolean[] modified, ISelectDialogPanel dialog) {
		if( column != -1 ) {
			EditDesc desc = model.getEditDesc(column);
			IMaskField maskField = null;
			switch( type ) {
			case NORMAL:
			case MEDIT:
				maskField = desc.createDataField();
				return makeMaskItem( type, model, column, maskField, allNew, modified, dialog );
			case SELECT:
				maskField = desc.createSelectField();
				return makeMaskItem( type, model, column, maskField, allNew, modified, dialog );
			}
		}
		// Reached only for column -1, since each of the three modes returns above.
		return new EmptyMaskItem();
	}

	/**
	 * Wraps the given field according to the mode: a LabelMaskItem for NORMAL, a ToggleMaskItem
	 * with multiple edit for MEDIT, and a SelectMaskItem for SELECT.
	 */
	public static IMaskItem makeMaskItem(IDataPanel.Mode type, IDataModel model, int column, 
			IMaskField maskField, boolean allNew, boolean[] modified, ISelectDialogPanel dialog) {
		IMaskItem maskItem = null;
		EditDesc desc = model.getEditDesc(column);
		switch (type) {
		case NORMAL:
			maskItem = new LabelMaskItem(maskField);
        	maskItem.setModel( model, column );
			break;
		case MEDIT:
			// EDITABLE columns are always editable; ON_INSERT columns only when allNew is true.
			boolean editable = desc.editable == EditDesc.Editable.EDITABLE.ordinal()
					|| (desc.editable == EditDesc.Editable.ON_INSERT.ordinal() && allNew) ? true : false;
			maskField.setMultipleEdit( true );
			maskItem = new ToggleMaskItem(maskField, editable);
			maskItem.setModel( model, column );
			maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
			// マスク項目の入力状態をセット
			maskItem.loadValue( 0 );
			// modified must have an entry at this column; the toggle mode is set only for editable
			// or already modified columns, but the inverted flag is written to the model for every
			// column.
			if (editable || modified[column]) {
				maskItem.setMode(!modified[column], false, null);
			}
			model.setValueAt(!modified[column], 2, column);
			if (!editable) {
				maskItem.setReadOnly();
			}
			break;
		case SELECT:
			// Field and item are both put in select mode; the item turns read-only when the column
			// is not selectable.
			maskField.setSelectMode(true);
			maskItem = new SelectMaskItem(maskField, false, true);
			maskItem.setSelectMode(true);
        	maskItem.setModel( model, column );
			maskItem.setSelectDialogPanel(dialog);
			maskItem.setEditColor(XCNFSettings.getInstance().getEnabledColor());
			if (!desc.selectable)
				maskItem.setReadOnly();
			break;
		default:
			maskItem = new EmptyMaskItem();
		}
		return maskItem;
	}

	/**
	 * Assumes the tail of myMaskItemList holds exactly this group's items, so nothing may add to
	 * it between the item loop and this call.
	 */
	protected void makeMaskItem(int count) {
		int index = myMaskItemList.size();
		int done = myMaskItems.length;
		myMaskItems = Arrays.copyOf(myMaskItems, done + count);
		for (int i = 0; i < count; i++) {
			// Appends the last count entries of the shared list to the items of the earlier
			// groups. With 7 entries and count 3, these are entries 4 to 6.
			myMaskItems[done + i] = myMaskItemList.get(index - count + i);
		}
	}

	@Override
	public IMaskItem[] getMaskItem() {
		return myMaskItems;
	}

	@Override
	public void checkSetTabColor() {
	}

	@Override
	public boolean isAnyOn() {
		// Only toggle items are checked, those of all groups.
		return Arrays.stream(myMaskItems).anyMatch(mitem -> {
			return (mitem instanceof ToggleMaskItem)
					&& ((ToggleMaskItem) mitem).isOn();
		});
	}
	
	@Override
	public JComponent getComponent() {
		return myPanel;
	}

	@Override
	public AbstractCmdPanel getCmdPanel() {
		return null;
	}

	@Override
	public void setModel(ViewModel model, int offset) {}
	
	@Override
	public List<IDataPanel> getDataPanels() {
		return Collections.emptyList();
	}

	@Override
	public List<ISelectPane> getSelectPanel() {
		return null;
	}

}
