/*
 * Parses an li element (css, link name, border) and places a link component chosen by the data
 * model type and table mode. A ViewModel in NORMAL mode gets a live LinkPane, filled from the
 * selected rows of the view's table. A ViewModel in MEDIT mode gets an empty placeholder panel. A
 * SelectModel in SELECT mode gets an XtLinkSelectPane. Any other combination adds nothing, but the
 * tags are still consumed. The border starts from the lBorder default, and the border tag may
 * override it.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.parser.XmlInReader;
import xcnf.core.swing.JTables;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.panePackage.LinkPane;
import xcnf.xselectPackage.ISelectPane;
import xcnf.xselectPackage.SelectModel;

class XtLinkNode implements TableNode {

	@Override
	public void xmlToTable(final XmlInReader in, final XmlToTableOptions inout) throws IOException {
		if (!in.checkStartTag("li")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("li");
		}
		if (!in.tryStartTag("css")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
		}
		final String css = in.readXml();

		// <link name ...>
		if (!in.tryStartTag("name")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("name");
		}
		final String linkName = in.readXml();

		// <border ...>
		Border border = Defaults.getBorder(inout.defaults, "lBorder");
		border = XtTableNode.xmlToBorder(in, border, inout.defaults);

		if (inout.dataModel instanceof ViewModel) {
			// In NORMAL mode the pane is built, filled and recorded in linkItemList before the
			// hook runs and before it is added to the panel.
			if (inout.tableMode == IDataPanel.Mode.NORMAL) {
				final LinkPane linkPanel = new LinkPane();
				linkPanel.parseParams(linkName, inout.dataModel);
				linkPanel.build(linkName, inout.viewPanel, false);
				linkPanel.fill(JTables.selectedModelRowsOf(inout.viewPanel.getJTable()), IMaskPane.FillReason.TBD);
				inout.linkItemList.add(linkPanel);
				insertIntoItemModel(linkPanel, border, css, linkName, inout);
				// A 1x1 preferred size keeps the pane's content from setting the size request of
				// its cell.
				linkPanel.setPreferredSize(new Dimension(1, 1));
				addPanel(inout, linkPanel, css);
			} else if (inout.tableMode == IDataPanel.Mode.MEDIT) {
				final JPanel panel = new JPanel();
				panel.setBackground(inout.panel.getBackground());
				// A null link pane makes the default hook skip setting a border, so the border is
				// applied to the placeholder directly below.
				insertIntoItemModel(null, border, css, linkName, inout);
				if (border != null)
					panel.setBorder(border);
				addPanel(inout, panel, css);
			}
		} else if (inout.dataModel instanceof SelectModel && inout.tableMode == IDataPanel.Mode.SELECT) {
			final LinkDesc linkDesc = inout.viewPanel.getLinkDesc(linkName);
			final SelectModel selectModel = (SelectModel) inout.dataModel;
			// makeLinkSelectPane may return null, in which case nothing is added or registered.
			final ISelectPane sp = makeLinkSelectPane(inout.dialogPanel, selectModel, linkDesc, inout.panel, border, css);
			if (sp != null) {
				final JComponent comp = (JComponent) sp;
				if (border != null)
					comp.setBorder(border);
				addPanel(inout, comp, css);
				// linkSelectList is created lazily, on the first select pane.
				if (inout.linkSelectList == null) {
					inout.linkSelectList = new ArrayList<ISelectPane>();
				}
				inout.linkSelectList.add(sp);
			}
		}
		if (!in.checkEndTag("li")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("li");
		}
	}

	private static ISelectPane makeLinkSelectPane(final ISelectDialogPanel p, final SelectModel selectModel, final LinkDesc ld, final JPanel panel,
			final Border border, final String css) {
		// If the link's detail view is already in the dialog's hierarchy, null is returned so that
		// nested links do not build each other forever.
		if (p.isInHierarchie(ld.detailView)) {
			// Catch infinite recursion.
			return null;
		} else {
			final XtLinkSelectPane lsp = new XtLinkSelectPane(panel, border, css);
			lsp.parseParams(ld.linkName);
			lsp.setDialogPanel(p);
			lsp.setSelectModel(selectModel);
			lsp.build();
			return lsp;
		}
	}

	/**
	 * Add linkPanel to <code>panel</code> and register it with structure model.
	 * Can be overriden. Default model does just <code>panel.add</code>.
	 */
	protected void addPanel(final XmlToTableOptions inout, final Component linkPanel, final String css) {
		inout.panel.add(linkPanel, css);
	}

	/**
	 * <p>
	 * Register linkPanel (which is the link indicator) with structure model.
	 * Can be overriden. Default model does <code>linkPanel.setBorder</code>
	 * </p>
	 */
	protected void insertIntoItemModel(final LinkPane linkPanel, final Border border, final String css, final String guiTxt, final XmlToTableOptions inout)
			throws IOException {
		// The MEDIT path passes null, and a null border leaves the pane's border untouched.
		if (linkPanel != null && border != null)
			linkPanel.setBorder(border);
	}
}
