/*
 * Represents a mask item, written as "mi": a label and an input field for one data column, backed
 * by up to two rows of the shared item model, a label row of TYPE 14 and a field row of TYPE 13.
 * The overridden hooks build the mask item (makeMaskItem), place label and field panels in the
 * RdTableLayout (addLabel, addField) and write the model rows (insertIntoItemModel). update
 * applies model edits back, setting new label text and, when the class in B_CL changes, rebuilding
 * the mask item and re-adding its field. rdToXml writes the current constraints, column, class and
 * label. When a subclass sets isFieldOnly, all label handling is skipped.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

class RdMaskItemNode extends XtMaskItemNode implements RdTableNode {
	
	private final XmlToRdOptions myOptions;
	private IMaskItem myMaskItem;
	private final ViewModel myItemModel;
	/**
	 * Each row index is paired with that row's NR value; getItemRow uses the pair to find the row
	 * again after the model changes.
	 */
	private int myItemRow = -1;
	private Object myItemNr;
	private int myLabelItemRow = -1;
	private Object myLabelItemNr;
	private RdLabel myXtLabel;
	/**
	 * Kept so update can re-add a rebuilt field at the same position.
	 */
	private String myFieldCss;
	private RdItemPanel myLabelPanel;
	private RdItemPanel myFieldPanel;
	protected String myColumnName;
	
	RdMaskItemNode(XmlToRdOptions options) {
		myOptions = options;
		myItemModel = this.myOptions.itemModel;
	}
	
	/**
	 * Places the label in the given column and the field one column to the right on the same row;
	 * for column 2, row 5 this gives lcss "2,5,r,c" and css "3,5,f,f".
	 */
	static String makeDefaultXml(int column, int row, String columnName) {
		return
			"<mi>" + 
			"<lcss>" + column + "," + row + ",r,c</lcss>" + 
			"<css>" + (column + 1) + "," + row + ",f,f</css>" + 
			"<column>" + columnName + "</column>" +
			"</mi>";
	}
	
	/**
	 * True when the label foreground colour or the label font in column L_FNAME holds a default.
	 */
	static boolean hasDefaults(ViewModel model, int row) {
		return RdColor.lFgHasDefaultColor(model, row) ||
			   RdFont.hasDefaultFont(model, row, "L_FNAME");
	}
	
	/**
	 * Reads row 0 of the MASK_LABEL panel's model after pointing it at masterRow; writes an mi
	 * element only when hasDefaults is true, and the font relative to the "mlFont" parent font.
	 */
	static void defaultsToXml(
		XmlOutWriter writer, RdToXmlOptions inout, int masterRow) 
	throws IOException {
		
		ViewPanel itemPanel = inout.itemPanel;
		TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
		ViewModel labelModel = tvp.getPanelByName("MASK_LABEL").getViewModel();
		labelModel.setMasterRow(masterRow);
		labelModel.refresh(null);
		
		if (labelModel.getRowCount() == 0) {
			return;
		}
		final int row = 0;
		
		if (hasDefaults(labelModel, row)) {
			writer.putSTag("mi");
			writer.nl();
		
			if (RdColor.lFgHasDefaultColor(labelModel, row)) {
				RdColor.lFgColorToXml(writer, labelModel, row);
			}
			Font parentFont = Defaults.getParentFont(inout.defaults, "mlFont");
			if (RdFont.hasDefaultFont(labelModel, row, "L_FNAME")) {
				RdFont.fontToXml(
					writer, "font", labelModel, row, "L_FNAME", parentFont);
			}
			writer.putETag("mi");
		}
	}
	
	/**
	 * Same loading as defaultsToXml; returns true when the label colour or L_FNAME font was
	 * modified, and false for an empty model.
	 */
	static boolean defaultUpdated(
		ViewPanel itemPanel, int row) 
	throws IOException {
		TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
		ViewModel itemModel = tvp.getPanelByName("MASK_LABEL").getViewModel();
		itemModel.setMasterRow(row);
		itemModel.refresh(null);
		if (itemModel.getRowCount() == 0) {
			return false;
		}
		final int itemRow = 0;
		
		return (RdColor.lFgIsColorModified(itemModel, itemRow) ||
				RdFont.isFontModified(itemModel, itemRow, "L_FNAME"));
	}
	
	@Override
	public void rdToXml(
		XmlOutWriter writer, String css, RdToXmlOptions options)  
	throws IOException {
		// Both cached rows are re-resolved before the model is read below.
		getItemRow(true);
		getItemRow(false);
		
		// Nodes without a mask item write nothing, and a node already in options.tableNodes is not
		// written twice in one pass.
		if (myMaskItem == null) {
			return;
		}
		if (options.tableNodes.contains(this)) {
			return;
		}
		options.tableNodes.add(this);
		writer.putSTag(myTag);
		writer.nl();
		
		if (!isFieldOnly) {
            TableLayoutConstraints tlc = 
                options.tableLayout.getConstraints(myLabelPanel);
            String lcss = RdTableLayout.constraintsToString(tlc);
            writer.writeXml("lcss", lcss);
        }
		
        TableLayoutConstraints tlc = 
			options.tableLayout.getConstraints(myFieldPanel);
		writer.writeXml("css", RdTableLayout.constraintsToString(tlc));
		
		// An RdEmptyMaskItem carries its own column name; any other mask item takes it from its
		// data model's EditDesc.
		String columnName = myMaskItem instanceof RdEmptyMaskItem
			? ((RdEmptyMaskItem)myMaskItem).getColumnName()
			: myMaskItem.getDataModel().getEditDesc(myMaskItem.getColumn()).columnName;
		writer.writeXml("column", columnName);
		 
		// The class and the label text are written only when the model holds a value, so absent
		// entries stay out of the XML.
		String bCl = ViewModels.getValueAt(
			myItemModel, myItemRow, "B_CL", String.class);
		if (bCl != null) {
			writer.writeXml("class", bCl);
		}
        if (!isFieldOnly) {
            String label = ViewModels.getValueAt(myItemModel, myLabelItemRow, 
				"MI_MASK_LABEL", String.class);
            if (label != null) {
				writer.writeXml("l", label);
            }
        }
        writer.putETag(myTag);
	}
	
	/**
	 * Fallback label text for update: for an RdEmptyMaskItem it is the text of its JLabel, or "**
	 * ??? **" when the label is not a JLabel; otherwise the mask label from the EditDesc.
	 */
	private String getMaskLabel() {
		String res;
		if (myMaskItem instanceof RdEmptyMaskItem) {
			res = "** ??? **";
			JComponent label = myMaskItem.getLabel();
			if (label instanceof JLabel) {
				res = ((JLabel)label).getText();
			}
		} else {
			int column = myMaskItem.getColumn();
			res = myMaskItem.getDataModel().getEditDesc(column).maskLabel;
		}
		return res;
	}
	
	@Override
	public void xmlToRd(XmlInReader reader, XmlToRdOptions options) 
	throws IOException {
		xmlToTable(reader, options);
	}
		
	@Override
	protected void insertIntoItemModel(
		String label, String type, String lcss, String css) {
		String stdLabel;
		
		if (!isFieldOnly) {
			// The label row is inserted before the field row, and its NR is kept next to its
			// index.
			myLabelItemRow = myItemModel.insertRow();
			myLabelItemNr = ViewModels.getValueAt(
				this.myItemModel, myLabelItemRow, "NR");
			ViewModels.setValueAt(
				this.myItemModel, 14, myLabelItemRow, "TYPE");
			SimpleRdTableNode.writeCss(lcss, myItemModel, myLabelItemRow);
			ViewModels.silentSetValue(myItemModel, label, 
				myLabelItemRow, "MI_MASK_LABEL");
		}
		
		myItemRow = this.myItemModel.insertRow();
		myItemNr = ViewModels.getValueAt(this.myItemModel, 
			this.myItemRow, "NR");
		ViewModels.setValueAt(
			this.myItemModel, 13, myItemRow, "TYPE");
		SimpleRdTableNode.writeCss(css, this.myItemModel, myItemRow);
		// stdLabel stays null for an RdEmptyMaskItem, which has no EditDesc to take it from.
		stdLabel = null;
		if (myMaskItem instanceof RdEmptyMaskItem) {
			myColumnName =((RdEmptyMaskItem)myMaskItem).getColumnName();
		} else {
			myColumnName = this.myMaskItem.getDataModel().getEditDesc(
			this.myMaskItem.getColumn()).columnName;
			stdLabel = this.myMaskItem.getDataModel().getEditDesc(
				this.myMaskItem.getColumn()).maskLabel;
		}
		if (!isFieldOnly) {
			// The label row also holds the column name and the standard label, next to the custom
			// text in MI_MASK_LABEL.
			ViewModels.silentSetValue(
				this.myItemModel, myColumnName, myLabelItemRow, "MI_COLUMN_NAME");
			ViewModels.silentSetValue(
				this.myItemModel, stdLabel, myLabelItemRow, "MI_STD_LABEL");
		}
		ViewModels.silentSetValue(
			this.myItemModel, myColumnName, myItemRow, "MI_COLUMN_NAME");
		ViewModels.silentSetValue(
			this.myItemModel, type, myItemRow, "B_CL");
		ViewPanel viewPanel = this.myItemModel.getViewPanel();
		if (viewPanel != null) {
			JTable jTable = viewPanel.getJTable();
			// Selects the label row when there is one, otherwise the field row.
			int row = isFieldOnly 
				? myItemRow : myLabelItemRow;
			JTables.selectModelRowOf(jTable, row);
		}
	}
	
	@Override
	protected void addLabel(
		XmlToTableOptions inout, Component label, 
		String lcss, IMaskItem maskItem) {
		// The RdMiLabel wrapper is used only for a JLabel with a mask item; otherwise myXtLabel
		// stays null and getLabel returns the mask item's own label.
		myXtLabel = 
			label instanceof JLabel && maskItem != null 
			? new RdMiLabel((JLabel)label, maskItem) : null;
		myLabelPanel = ((RdTableLayout)inout.tableLayout).add(
			this, lcss, true);
	}
	
	@Override
	protected void addField(
		XmlToTableOptions inout, Component fieldToAdd, String css) {
		// The css and panel are recorded even when no mask item exists, so rdToXml and update
		// still see a position.
		myFieldCss = css;
		myFieldPanel = ((RdTableLayout)inout.tableLayout).add(this, css, false);
		if (myMaskItem == null) {
			return;
		}
		JComponent field = myMaskItem.getField();
		if (field instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane)field;
			JViewport viewPort = scrollPane.getViewport();
			// disable the viewed component rather than the scroll pane when there is one
			if (viewPort.getComponentCount() > 0 
			&&	viewPort.getComponent(0) instanceof JComponent) {
				field = (JComponent)viewPort.getComponent(0);
			}
		}
		// The field is disabled and gets a tooltip in the form "maskLabel(columnName)".
		if (field != null) {
			field.setEnabled(false);
			field.setToolTipText(RdMiLabel.getTipText(myMaskItem));
		}
	}
	
	@Override
	public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
		if (isLabel) {
			myLabelPanel = newPanel;
		} else {
			myFieldPanel = newPanel;
		}
	}	
	
	@Override
	protected IMaskItem makeMaskItem(
		XmlToTableOptions inout, String columnName, String type)
	throws	InstantiationException, 
			IllegalAccessException,
			ClassNotFoundException { 
				
		myMaskItem = super.makeMaskItem(inout, columnName, type);
		// Loads row 0 when the data model has rows, so the field shows a value.
		if (inout.dataModel.getRowCount() > 0) {
			myMaskItem.loadValue(0);
		}
		return myMaskItem;
	}

	@Override
	public Component getLabel() {
		return myXtLabel != null ? myXtLabel : myMaskItem.getLabel();
	}

	@Override
	public Component getComponent() {
		return myMaskItem.getField();		
	}

	@Override
	public ViewModel getItemModel() {
		return this.myItemModel;
	}

	@Override
	public int getItemRow(boolean label) {
		if (label) {
			myLabelItemRow = SimpleRdTableNode.getItemRow(
				myItemModel, myLabelItemRow, myLabelItemNr);
			return myLabelItemRow;
		}
		myItemRow = SimpleRdTableNode.getItemRow(
				myItemModel, myItemRow, myItemNr);
		return myItemRow;
	}

	@Override
	public void update() throws IOException {	
		if (!isFieldOnly) {
			getItemRow(true);
			if (ViewModels.isModified(myItemModel, myLabelItemRow, "MI_MASK_LABEL")) {
				// A label cleared in the model falls back to getMaskLabel.
				String text = 
					Optional.ofNullable(ViewModels.getValueAt(
						myItemModel, myLabelItemRow, "MI_MASK_LABEL", String.class))
					.orElseGet(this::getMaskLabel);
				if (myXtLabel != null) {
					myXtLabel.setText(text);
				}
			}
		}
		getItemRow(false);
		// A changed class rebuilds the mask item and re-adds its field at myFieldCss; the
		// reflection exceptions of makeMaskItem are wrapped as IOException.
		if (ViewModels.isModified(myItemModel, myItemRow, "B_CL")) {
			try {
				String type = ViewModels.getValueAt(
					myItemModel, myItemRow, "B_CL", String.class);
				myMaskItem = makeMaskItem(myOptions, myColumnName, type);
				ViewModels.setModified(myItemModel, myItemRow, "B_CL", false);
				addField(myOptions, myMaskItem.getField(), myFieldCss);
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
				throw new IOException(exc);
			}
		}
	}
	
	@Override
	public String getName() {
		return "maskItem: " + myColumnName;
	}
	
	@Override
	public XmlToRdOptions getOptions() {
		return this.myOptions;
	}
}
