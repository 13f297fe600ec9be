/*
 * Represents one link item, the "li" element, of a form layout while it is edited, and ties it to
 * one row of the shared item model. The overridden hooks (insertIntoItemModel, addPanel) record
 * the LinkPane, insert and fill the model row, and place the node's panel in the RdTableLayout.
 * update pushes edits of the name and border from the model back to the live component. rdToXml
 * writes the node back as an li element using the layout's current constraints. The static helpers
 * read the per-form default border from the model of the "LINK" panel.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.panePackage.LinkPane;

final class RdLinkNode extends XtLinkNode implements RdTableNode {

	private final XmlToRdOptions options;
	private final ViewModel itemModel;
	/**
	 * Model row of this item, or -1 before insertIntoItemModel; it can go stale, so it is
	 * re-resolved through getItemRow before each use.
	 */
	private int itemRow = -1;
	/**
	 * Value of the row's NR column, taken at insert time and passed with the cached row to
	 * SimpleRdTableNode.getItemRow to find the row again.
	 */
	private Object itemNr;
	private RdItemPanel itemPanel;
	private Component component;
	private LinkPane linkPanel;
	
	RdLinkNode(XmlToRdOptions options) {
		this.options = options;
		itemModel = this.options.itemModel;
	}
	
	/**
	 * Minimal li element for a new link: position only, no alignment beyond "f,f", and the
	 * placeholder name "xxx"; for column 2, row 3 the css reads "2,3,f,f".
	 */
	static String makeDefaultXml(int column, int row) {
		return		"<li>\n"
			+		"<css>" + column + "," + row + ",f,f</css>\n"
			+		"<name>xxx</name>\n"
			+		"</li>";
	}
	
	static boolean hasDefaults(ViewModel model, int row) {
		return RdBorder.hasDefaultBorder(model, row, "T_BORDER_TYPE");
	}
	
	/**
	 * Points the LINK panel's model at masterRow and refreshes it before reading, so its row 0
	 * belongs to that master row; writes nothing when the model is empty or holds no default
	 * border.
	 */
	static void defaultsToXml(
		XmlOutWriter writer, RdToXmlOptions inout, int masterRow) 
	throws IOException {
		
		ViewPanel itemPanel = inout.itemPanel;
		TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
		ViewModel linkModel = tvp.getPanelByName("LINK").getViewModel();
		linkModel.setMasterRow(masterRow);
		linkModel.refresh(null);
		
		if (linkModel.getRowCount() == 0) {
			return;
		}
		// Only the first row of the refreshed model is read.
		final int row = 0;
		
		if (hasDefaults(linkModel, row)) {
			writer.putSTag("li");
			writer.nl();
		
			if (RdBorder.hasDefaultBorder(linkModel, row, "T_BORDER_TYPE")) {
				RdBorder.borderToXml(
					writer, inout, linkModel, row, RdBorder.BorderBaseType.T, true);
			}
			writer.putETag("li");
		}
		
	}
	
	/**
	 * Loads the LINK model the same way as defaultsToXml and reports whether its row 0 has a
	 * modified border; an empty model counts as not updated.
	 */
	static boolean defaultUpdated(
		ViewPanel itemPanel, int row) 
	throws IOException {
		TabbedViewPanel tvp = itemPanel.getTabbedViewPanel();
		ViewModel itemModel = tvp.getPanelByName("LINK").getViewModel();
		itemModel.setMasterRow(row);
		itemModel.refresh(null);
		if (itemModel.getRowCount() == 0) {
			return false;
		}
		final int itemRow = 0;
		
		return (RdBorder.isBorderModified(itemModel, itemRow));
	}
	
	@Override
	public final XmlToRdOptions getOptions() {
		return this.options;
	}
	
	@Override
	public final ViewModel getItemModel() {
		return this.itemModel;
	}
	
	@Override
	public String getName() {
		return "linkItem";
	}
				
	@Override
	public Component getLabel() {
		return null;
	}
		
	@Override
	public final Component getComponent() {
		return this.component;
	}
	
	@Override
	public void rdToXml(
		XmlOutWriter writer, String css, RdToXmlOptions options) 
	throws IOException {
		// Re-resolves itemRow before anything reads the model.
		getItemRow(false);
		// Skipped when no panel was ever added, and when this node was already written during the
		// same pass, since options.tableNodes collects the nodes already written.
		if (component == null 
		|| options.tableNodes.contains(this)) {
			return;
		}
		options.tableNodes.add(this);
		writer.putSTag("li");
		writer.nl();
		
		TableLayoutConstraints tlc = options.tableLayout.getConstraints(this.itemPanel);
		writer.writeXml("css", RdTableLayout.constraintsToString(tlc));
		// An empty name is written when no LinkPane was recorded.
		String linkName = linkPanel != null ? linkPanel.getLinkName() : "";
		writer.writeXml("name", linkName);
		
		// The border is written only for JPanel components.
		if (component instanceof JPanel) {
			getItemRow(false);
			RdBorder.borderToXml(
				writer, options, this.itemModel, this.itemRow, RdBorder.BorderBaseType.T, true);
		}
		writer.putETag("li");
	}
	
	@Override
	public void xmlToRd(XmlInReader reader, XmlToRdOptions options) 
	throws IOException {
		xmlToTable(reader, options);
	}
	
	/**
	 * Keeps the component for getComponent and update; the cast requires the table layout to be an
	 * RdTableLayout.
	 */
	@Override
	protected void addPanel(XmlToTableOptions inout, Component panel, String css) {
		this.component = panel;
		this.itemPanel = ((RdTableLayout)inout.tableLayout).add(this, css, false);
	}
	
	@Override
	public void setRdItemPanel(RdItemPanel newPanel, boolean isLabel) {
		this.itemPanel = newPanel;
	}
	
	@Override
	protected void insertIntoItemModel(
		LinkPane linkPanel, Border border, String css, 
		String linkName, XmlToTableOptions options)	throws IOException {
				
		super.insertIntoItemModel(linkPanel, border, css, linkName, options);
		
		this.linkPanel = linkPanel;
		// The new row is both cached and used below; its NR value is read right after insertion so
		// the row can be found again later.
		int row = itemRow = this.itemModel.insertRow();
		itemNr = ViewModels.getValueAt(itemModel, row, "NR");
		// TYPE 33 marks the row as a link item.
		ViewModels.setValueAt(
			this.itemModel, 33, row, "TYPE");
		SimpleRdTableNode.writeCss(css, this.itemModel, row);
		// Set silently, so loading does not leave the name marked as modified and trigger a
		// rebuild in update.
		ViewModels.silentSetValue(
				this.itemModel, linkName, row, "LI_NAME");
		
		Border defaultBorder = Defaults.getBorder(options.defaults, "lBorder");
		// Compared by reference: only a border that is not the very "lBorder" default object is
		// copied into the model.
		if (border != defaultBorder) {
			RdBorder.borderToModel(
				border, this.itemModel, row, RdBorder.BorderBaseType.T);
		}
		// When the model has a visible panel, its table selects the new row.
		ViewPanel viewPanel = this.itemModel.getViewPanel();
		if (viewPanel != null) {
			JTable jTable = viewPanel.getJTable();
			JTables.selectModelRowOf(jTable, row);
		}
	}
	
	@Override
	public int getItemRow(boolean label) {
		itemRow = SimpleRdTableNode.getItemRow(itemModel, itemRow, itemNr);
		return itemRow;
	}
	
	@Override
	public void update() throws IOException {
		getItemRow(false);
		if (ViewModels.isModified(this.itemModel, this.itemRow, "LI_NAME")) {
			String linkName = ViewModels.getValueAt(
				this.itemModel, itemRow, "LI_NAME", String.class);
			// A cleared name becomes "xxx", the same placeholder makeDefaultXml uses.
			linkName = Objects.requireNonNullElse(linkName, "xxx");
			this.linkPanel.mbRebuild(linkName);
			ViewModels.setModified(this.itemModel, this.itemRow, "LI_NAME", false);
		}
		if (RdBorder.isBorderModified(this.itemModel, this.itemRow)) {
			Border border = RdBorder.modelToBorder(
				this.itemModel, this.itemRow, true, RdBorder.BorderBaseType.T);
			// A model without a border falls back to the "lBorder" default; an RdNoBorder then
			// means no border at all, so Swing gets null.
			if (border == null) {
				border = Defaults.getBorder(this.options.defaults, "lBorder");
			}
			if (border instanceof RdNoBorder) {
				border = null;
			}
			((JComponent)component).setBorder(border);
			RdBorder.resetBorderModified(this.itemModel, this.itemRow);
		}
	}
}
