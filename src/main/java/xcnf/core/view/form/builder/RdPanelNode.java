/*
 * Edits a plain panel cell of the form designer. xmlToRd reads the cell and insertIntoItemModel
 * stores it as a type-16 row holding its CSS, plus its background and border when they differ from
 * the defaults. update() applies edited colour and border values from that row to the Swing
 * component, and rdToXml writes the cell as a "pi" element. The static helpers treat row 0 of the
 * "PANEL" sub-panel's model as the panel defaults for a given master row.
 */
package xcnf.core.view.form.builder;

import com.google.common.base.MoreObjects;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

final class RdPanelNode extends XtPanelNode implements RdTableNode {
	
	private final XmlToRdOptions 		options;
	private final ViewModel 			itemModel;
	/**
	 * Row in the item model, or -1 before insertion; refreshed through getItemRow using itemNr.
	 */
	private int 						itemRow 	= -1;
	private Object 						itemNr;
	private RdItemPanel					rdItemPanel;
	/**
	 * Swing component placed by addPanel; rdToXml writes nothing while it is null.
	 */
	private Component					component;


	RdPanelNode(XmlToRdOptions options) {
		this.options = options;
		this.itemModel = this.options.itemModel;
	}

	static String makeDefaultXml(int column, int row) {
		return "<" + Tags.PANEL_ITEM + "><" + Tags.CSS + ">" + column + "," + row + ",f,f</" +Tags.CSS + "></" + Tags.PANEL_ITEM + ">";
	}
	
	/**
	 * True when row has a default border or a default table background colour.
	 */
	static boolean hasDefaults(ViewModel model, int row) {
		return RdBorder.hasDefaultBorder(model, row, "T_BORDER_TYPE")
				|| RdColor.tBgHasDefaultColor(model, row);
	}
	
	static void defaultsToXml(XmlOutWriter writer, RdToXmlOptions inout, int masterRow) throws IOException {
		// Points the "PANEL" model at masterRow and refreshes it, then reads only row 0. No
		// element is written when that model is empty or row 0 holds no defaults.
		ViewPanel itemPanel = inout.itemPanel;
		TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
		ViewModel panelModel = tvp.getPanelByName("PANEL").getViewModel();
		
		panelModel.setMasterRow(masterRow);
		panelModel.refresh(null);
		if (panelModel.getRowCount() == 0)
			return;
		int row = 0; 
		if (hasDefaults(panelModel, 0)) {
			writer.putSTag(Tags.PANEL_ITEM);
			writer.nl();
			
			if (RdBorder.hasDefaultBorder(panelModel, row, "T_BORDER_TYPE")) 
				RdBorder.borderToXml(writer, inout, panelModel, row, RdBorder.BorderBaseType.T, true);				

			if (RdColor.tBgHasDefaultColor(panelModel, row)) 
				RdColor.tBgColorToXml(writer, panelModel, row);				
			writer.putETag(Tags.PANEL_ITEM);
		}
	}
	
	/**
	 * Reloads the "PANEL" model for row the same way and reports whether row 0's border or
	 * background has been edited; an empty model gives false.
	 */
	static boolean defaultUpdated(ViewPanel itemPanel, int row) throws IOException {
		TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
		ViewModel itemModel = tvp.getPanelByName("PANEL").getViewModel();
		itemModel.setMasterRow(row);
		itemModel.refresh(null);
		if (itemModel.getRowCount() == 0)
			return false;
		int itemRow = 0;
		return RdBorder.isBorderModified(itemModel, itemRow)
		    || RdColor.tBgIsColorModified(itemModel, itemRow);
	}
	
	@Override
	public final XmlToRdOptions getOptions() {
		return options;
	}

	@Override
	public final ViewModel getItemModel() {
		return itemModel;
	}

	@Override
	public final Component getComponent() {
		return component;
	}

	@Override
	public Component getLabel() {
		return null;
	}

	@Override
	public void rdToXml(XmlOutWriter writer, String css, RdToXmlOptions inout) throws IOException {
		getItemRow(false);
		// Skips an unplaced panel and any node already written during this export.
		if (component == null || inout.tableNodes.contains(this))
			return;
		inout.tableNodes.add(this);
		writer.putSTag(Tags.PANEL_ITEM);
		writer.nl();
		TableLayoutConstraints tlc = inout.tableLayout.getConstraints(rdItemPanel);
		writer.writeXml(Tags.CSS, RdTableLayout.constraintsToString(tlc));
		// Border and background are written only when the component is a JPanel.
		if (component instanceof JPanel) {
			getItemRow(false);
			RdBorder.borderToXml(writer, inout, itemModel, itemRow, RdBorder.BorderBaseType.T, true);				
			RdColor.tBgColorToXml(writer, itemModel, itemRow);				
		}
		writer.putETag(Tags.PANEL_ITEM);
	}

	@Override
	public void xmlToRd(XmlInReader reader, XmlToRdOptions inout) throws IOException {
		xmlToTable(reader, inout);		
	}
	
	@Override
	protected void addPanel(XmlToTableOptions inout, Component panel, String css) {
		component = panel;
		rdItemPanel = ((RdTableLayout)inout.tableLayout).add(this, css, false);
	}

	@Override
	public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
		rdItemPanel = newPanel;	
	}

	@Override
	protected void insertIntoItemModel(JPanel panel, Color background, Border border, String css, XmlToTableOptions inout) throws IOException {
		itemRow = itemModel.insertRow();
		itemNr  = ViewModels.getValueAt(itemModel, itemRow, "NR");
		ViewModels.setValueAt(itemModel, 16, itemRow, "TYPE");
		SimpleRdTableNode.writeCss(css, itemModel, itemRow);
		//Nur setzten, wenn vom Def abweichend
		Color defaultBackground = Defaults.getColor(inout.defaults, "pBackground");
		if (background != defaultBackground)
			RdColor.tBgColorToModel(background, itemModel, itemRow);
		Border defaultBorder = Defaults.getBorder(inout.defaults, "pBorder");				
		if (border != defaultBorder)
			RdBorder.borderToModel(border, itemModel, itemRow, RdBorder.BorderBaseType.T);
		ViewPanel viewPanel = itemModel.getViewPanel();
		if (viewPanel != null)
			JTables.selectModelRowOf(viewPanel.getJTable(), itemRow);
	}

	@Override
	public int getItemRow(boolean label) {
		itemRow = SimpleRdTableNode.getItemRow(itemModel, itemRow, itemNr);
		return itemRow;
	}

	@Override
	public void update() throws IOException {
		getItemRow(false);
        // No colour entered means the "pBackground" default; a null or RdNullColor result falls
        // back to SYSTEM_DEFAULT_BG.
        if (RdColor.tBgIsColorModified(itemModel, itemRow)) {
            Color color = RdColor.tBgModelToColor(itemModel, itemRow);
            //Ohne eingegebene Farbe die Default-Farbe nehmen
            if (color == null)
            	color = Defaults.getColor(options.defaults, "pBackground");
            component.setBackground(color == null || color instanceof RdNullColor ? Defaults.SYSTEM_DEFAULT_BG : color);
	   		RdColor.tBgResetColorModified(itemModel, itemRow);
       }
		// A missing border falls back to the "pBorder" default, and RdNoBorder maps to null, which
		// removes the border from the component.
		if (RdBorder.isBorderModified(itemModel, itemRow)) {
			Border border = RdBorder.modelToBorder(itemModel, itemRow, true, RdBorder.BorderBaseType.T);
			//Ohne eingegebenen Rahmen den Default-Rahmen nehmen
			if (border == null)
				border = Defaults.getBorder(options.defaults, "pBorder");
			if (border instanceof RdNoBorder)
				border = null;
			((JComponent)component).setBorder(border);
			RdBorder.resetBorderModified(itemModel, itemRow);
		}
	}
	
	@Override
	public String getName() {
		return "panelItem";
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("options", options)
				.toString();
	}


}
