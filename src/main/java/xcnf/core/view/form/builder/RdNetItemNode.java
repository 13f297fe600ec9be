/*
 * Builds and edits a net-source choice item in the form designer, either as a label plus field or
 * as a field only. The item comes from an XML spec through xmlToTable and the superclass hooks
 * overridden here. insertIntoItemModel then records it as rows in the shared item model (a
 * ViewModel). update() copies edits made in those model rows onto the Swing label and the
 * NetSource, and rdToXml writes the item back, omitting values equal to the defaults. Cached row
 * indexes are refreshed through getItemRow before use, with the NR captured at insertion kept
 * alongside each index.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

final class RdNetItemNode extends XtNetItemNode implements RdTableNode {
	
	/**
	 * Reading options; they supply the item model, the net-source descriptor searched by
	 * getNetSource and the defaults used by update.
	 */
	private			final XmlToRdOptions 		myOptions;
	/**
	 * Value CSS as last read or edited; it is written and stored only when it differs from the
	 * defaults' cValueCss.
	 */
	private					String					myValueCss;
	private					String					myFieldCss;
	private IMaskItem									myMaskItem;
	private final 				ViewModel 				myItemModel;
	/**
	 * Row of the field in the item model, or -1 before insertIntoItemModel has placed it.
	 */
	private 					int 					myItemRow		= -1;
	private 					Object 					myItemNr;
	/**
	 * Row of the label in the item model; it stays -1 for field-only nodes, which have no label
	 * row.
	 */
	private 					int 					myLabelItemRow	= -1;
	private 					Object 					myLabelItemNr;
	/**
	 * Layout cell holding the label; its constraints become the CSS written by rdToXml.
	 */
	private 					RdItemPanel				myLabelPanel;
	private				String					myColumnName;
	/**
	 * Net source given at construction; when non-null, getNetSource returns it without searching.
	 */
	private final				NetSource				myNs;
	/**
	 * Position of this node's net source in the descriptor's array, used by getNetSource(inout)
	 * and by assureNetSource on export.
	 */
	private					int						myIndex;

	
	RdNetItemNode(boolean isFieldOnly, XmlToRdOptions options, NetSource netSource)  {
		super(isFieldOnly);
		this.myOptions = options;
		this.myItemModel = this.myOptions.itemModel;
		this.myNs = netSource;
	}

	/**
	 * Parses a generated minimal spec with the same options, so a new node follows the same path
	 * as one read from a file.
	 */
	static RdNetItemNode makeDefaultNode(boolean isFieldOnly, XmlToRdOptions inout, int column, int row, String columnName, NetSource netSource) throws IOException {
		RdNetItemNode node = new RdNetItemNode(isFieldOnly, inout, netSource);
		String spec = makeDefaultXml(isFieldOnly, column, row, columnName);
		XmlInReader reader = new XmlInReader(new StringReader(spec));
		node.xmlToRd(reader, inout);
		return node;
	}

	/**
	 * Example using the Tags values: makeDefaultXml(false, 2, 3, "X") gives
	 * "<cni><css>2,3,r,c</css><column>X</column></cni>". For a field-only node the css part is
	 * left out and the root is "cnf".
	 */
	static String makeDefaultXml(boolean isFieldOnly, int column, int row, String columnName) {
		return isFieldOnly 
			? "<" + Tags.NET_FIELD + "><" + Tags.COLUMN_NAME +">" + columnName + "</" + Tags.COLUMN_NAME + "></" + Tags.NET_FIELD + ">"
			: "<" + Tags.NET_ITEM + "><" + Tags.CSS + ">" + column + "," + row + ",r,c</" +Tags.CSS + "><" + Tags.COLUMN_NAME +">" + columnName + "</" + Tags.COLUMN_NAME + "></" + Tags.NET_ITEM + ">"; 
	}

	@Override
	public void rdToXml(XmlOutWriter writer, String css, RdToXmlOptions inout) throws IOException {
		// Both cached rows are refreshed before anything is read from the model.
		getItemRow(true);
		getItemRow(false);
		// A node whose mask item was never built writes nothing.
		if (myMaskItem == null)
			return;
		// tableNodes makes each node write at most once per export, even if it is reached more
		// than once.
		if (inout.tableNodes.contains(this))
			return;
		inout.tableNodes.add(this);
		// Registers this node's net source in the export descriptor before the element is written.
		inout.rnsd.assureNetSource(myIndex);
		writer.putSTag(myTag);
		writer.nl();
		if (!isFieldOnly) {
			TableLayoutConstraints tlc = inout.tableLayout.getConstraints(myLabelPanel);
			String lcss = RdTableLayout.constraintsToString(tlc);
			writer.writeXml(Tags.CSS, lcss);
		}
		String columnName = myMaskItem.getDataModel().getEditDesc(myMaskItem.getColumn()).columnName;
		writer.writeXml(Tags.COLUMN_NAME, columnName);
		//Label ------------------------------------------------------------------------------------
		if (!isFieldOnly) {
			JComponent label = myMaskItem.getLabel();		
			String labelText = null;
			if (label instanceof JLabel)
				labelText = ((JLabel)label).getText(); 
			else if (label instanceof JButton)
				labelText = ((JButton)label).getText(); 
			String other = getMaskLabel();		
			// Label text is written only when it differs from the data model's mask label, so an
			// unchanged label falls back to that on reading.
			if (labelText != null && !labelText.equals(other))
				writer.writeXml(Tags.LABEL, labelText);
			Font font = RdFont.getNnFont(Defaults.getFont(inout.defaults, "mlFont"));
			// The label font is written against the "mlFont" default, made non-null by getNnFont.
			RdFont.fontToXml(writer, Tags.FONT, myItemModel, myLabelItemRow, "L_FNAME", font);
		}
		//Netfield ----------------------------------------
		NetSource cns = (NetSource)myMaskItem.getMaskField();
		getItemRow(false);
		int size = cns.getSize();
		// A size of -1 is left out of the output.
		if (size != -1)
			writer.writeXml(Tags.N, Integer.toString(size));
		if (!Objects.equals(myValueCss, inout.defaults.cValueCss)) 
			writer.writeXml(Tags.VALUE_CSS, myValueCss);
		if (!Objects.equals(myFieldCss, inout.defaults.cFieldCss)) 
			writer.writeXml(Tags.FIELD_CSS, myFieldCss);
		writer.putETag(myTag);
	}
	
	private String getMaskLabel() {
		IDataModel dataModel = myMaskItem.getDataModel();
		int column = myMaskItem.getColumn();	
		return dataModel.getEditDesc(column).maskLabel;
	}


	@Override
	public void xmlToRd(XmlInReader reader, XmlToRdOptions inout) throws IOException {
		xmlToTable(reader, inout);
	}

	@Override
	protected void insertIntoItemModel(String label, Font font, String lcss, XmlToTableOptions inout) throws IOException {
		if (!isFieldOnly) {
			myLabelItemRow = myItemModel.insertRow();
			myLabelItemNr  = ViewModels.getValueAt(myItemModel, myLabelItemRow, "NR");
			ViewModels.setValueAt(myItemModel, 14, myLabelItemRow, "TYPE");
			SimpleRdTableNode.writeCss(lcss, myItemModel, myLabelItemRow);
			ViewModels.silentSetValue(myItemModel, label, myLabelItemRow, "MI_MASK_LABEL");
			Font dFont = Defaults.getFont(inout.defaults, "mlFont");
			// Fonts are compared by reference, so only a font object other than the default
			// instance is stored in the model.
			if (font != dFont)
				RdFont.fontToModel(font, myItemModel, myLabelItemRow, "L_FNAME", RdFont.getNnFont(dFont));
		}
		myItemRow = RdPanel.findNetAnchor(myItemModel, myColumnName);
		// No anchor exists for this column, so a new field row is inserted and given its type code
		// and column name.
		if (myItemRow == -1) {
			myItemRow = myItemModel.insertRow();
			ViewModels.setValueAt(myItemModel, 24, myItemRow, "TYPE");
			ViewModels.silentSetValue(myItemModel, myColumnName, myItemRow, "MI_COLUMN_NAME");
		}
		// The NR is kept so getItemRow can re-resolve the row later.
		myItemNr = ViewModels.getValueAt(myItemModel, myItemRow, "NR");
		if (!isFieldOnly) 
			ViewModels.silentSetValue(myItemModel, myColumnName, myLabelItemRow, "MI_COLUMN_NAME");
		NetSource cns = (NetSource)myMaskItem.getMaskField();
		String valueCss = cns.getValueCss();
		if (!Objects.equals(valueCss, inout.defaults.cValueCss))
				ViewModels.silentSetValue(myItemModel, valueCss, myItemRow, "C_VALUE_CSS");
		String fieldCss = cns.getFieldCss();
		if (!Objects.equals(fieldCss, inout.defaults.cFieldCss))
				ViewModels.silentSetValue(myItemModel, fieldCss, myItemRow, "C_FIELD_CSS");
		// Stores the node itself in the row, linking the model row back to this node.
		ViewModels.silentSetValue(myItemModel, this, myItemRow, "TABLE_NODE");
		// select the inserted label row
		ViewPanel viewPanel = myItemModel.getViewPanel();
		// Selects the label row in the table only when a view panel exists and the node has a
		// label.
		if (viewPanel != null && !isFieldOnly)
			JTables.selectModelRowOf(viewPanel.getJTable(), myLabelItemRow);
	}

	@Override
	protected void addLabel(XmlToTableOptions inout, Component label, String lcss) {
		myLabelPanel = ((RdTableLayout)inout.tableLayout).add(this, lcss, true);		
	}
	
	@Override
	public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
		myLabelPanel = newPanel;
	}

	@Override
	protected IMaskItem makeChoiceItem(XmlToTableOptions inout, String columnName, String valueCss, String fieldCss, int size) {
		myColumnName = columnName;
		myValueCss   = valueCss;
		myFieldCss   = fieldCss;
		myMaskItem = super.makeChoiceItem(inout, columnName, valueCss, fieldCss, size);
		myMaskItem.loadValue(0);		
		myIndex = inout.nsd.current - 1;
		return myMaskItem;
	}
	
	@Override
	protected NetSource getNetSource(XmlToTableOptions inout, int col, String valueCss, String fieldCss, int size) {
		if (myNs != null)
			return myNs;
		NetSource[] netSources = 
				Optional.ofNullable(myOptions.nsd.getNetSources())
				        .orElseGet(() -> new NetSource[]{});
		final String columNameToCheck = myColumnName;
		return Arrays.stream(netSources)
				     .filter(element -> columNameToCheck.equals(element.getColumnName()))
				     .findFirst()
				     .orElseGet(() ->  super.getNetSource(inout, col, valueCss, fieldCss, size));
	}

	/**
	 * myIndex must be a valid index into inout.nsd's array whenever no source was given at
	 * construction.
	 */
	NetSource getNetSource(XmlToTableOptions inout) {
		return myNs == null ? inout.nsd.getNetSources()[myIndex] : myNs;
	}

	@Override
	protected XtNetSourceDesc makeNetSourceDesc() {
		return new RdNetSourceDesc();
	}
	
	@Override
	public Component getLabel() {
		return isFieldOnly ? null : myMaskItem.getLabel();
	}

	@Override
	public Component getComponent() {
		return myMaskItem.getField();
	}
	
	@Override 
	public ViewModel getItemModel() {
		return myItemModel;
	}

	@Override
	public int getItemRow(boolean label) {
		if (label) {
			myLabelItemRow = SimpleRdTableNode.getItemRow(myItemModel, myLabelItemRow, myLabelItemNr);
			return myLabelItemRow;
		}
		else {
			myItemRow = SimpleRdTableNode.getItemRow(myItemModel, myItemRow, myItemNr);
			return myItemRow;
		}
	}

	@SuppressWarnings("null")
	@Override
	public void update() throws IOException {
		getItemRow(true);
		getItemRow(false);
		boolean modified = false;
		if (!isFieldOnly) {
			if (ViewModels.isModified(myItemModel, myLabelItemRow, "MI_MASK_LABEL")) {
				// A null label value in the model falls back to the mask label from the data
				// model.
				String text = Optional.ofNullable(ViewModels.getValueAt(myItemModel, myLabelItemRow, "MI_MASK_LABEL", String.class))
	                     .orElseGet(this::getMaskLabel);
				JComponent label = myMaskItem.getLabel();
				if (label instanceof JLabel)
					((JLabel)label).setText(text);
				else if (label instanceof JButton)
					((JButton)label).setText(text);
			}
			if (RdFont.isFontModified(myItemModel, myLabelItemRow, "L_FNAME")) {
				// The model's font values are applied on top of the non-null "mlFont" default; a
				// null result becomes SYSTEM_DEFAULT_FONT, and only a JLabel receives it.
				Font font = Defaults.getFont(myOptions.defaults, "mlFont");
				font = RdFont.getNnFont(font);
				font = RdFont.modelToFont(myItemModel, myLabelItemRow, "L_FNAME", font);
				Component label = myMaskItem.getLabel();
				if (label instanceof JLabel)
					((JLabel)label).setFont(Objects.requireNonNullElse(font, Defaults.SYSTEM_DEFAULT_FONT));
				RdFont.resetFontModified(myItemModel, myLabelItemRow, "L_FNAME");
			}
		}
		if (ViewModels.isModified(myItemModel, myItemRow, "C_VALUE_CSS")) {
			modified = true;
			// Clearing the CSS cell restores the default CSS, and the modified flag is reset so
			// the same edit is not applied twice.
			myValueCss = Objects.requireNonNullElse(ViewModels.getValueAt(myItemModel, myItemRow, "C_VALUE_CSS", String.class), myOptions.defaults.cValueCss);
			ViewModels.setModified(myItemModel, myItemRow, "C_VALUE_CSS", false);
		}
		if (ViewModels.isModified(myItemModel, myItemRow, "C_FIELD_CSS")) {
			modified = true;
			myFieldCss = Objects.requireNonNullElse(ViewModels.getValueAt(myItemModel, myItemRow, "C_FIELD_CSS", String.class), myOptions.defaults.cFieldCss);
			ViewModels.setModified(myItemModel, myItemRow, "C_FIELD_CSS", false);
		}
		// The NetSource is rebuilt once, even when both CSS values changed.
		if (modified)
			rebuildChoiceNode();
	}
	
	private void rebuildChoiceNode() {
		// Pushes the current CSS values into the NetSource before build() so the rebuilt field
		// uses them.
		NetSource cns = (NetSource)myMaskItem.getMaskField();
		
		cns.setValueCss(myValueCss);
		cns.setFieldCss(myFieldCss);
		
		cns.build();
	}

	@Override
	public String getName() {
		return isFieldOnly ? "NetField: " + myColumnName : "choiceNetItem: " + myColumnName;
	}

	@Override
	public XmlToRdOptions getOptions() {
		return myOptions;
	}

	boolean isNetItem() {
		return !isFieldOnly;
	}
	
	int getIndex() {
		return myIndex;
	}
	
	void setIndex(int index) {
		myIndex = index;
	}

}
