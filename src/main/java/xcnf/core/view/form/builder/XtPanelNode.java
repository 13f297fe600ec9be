/*
 * Parses one panel element in order (start tag, required css, optional border and background, end
 * tag) and places the resulting JPanel in inout.panel, using the css string as the layout
 * constraint.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;

/**
 * Reads a &lt;pi&gt; element into a JPanel with its border and background
 * and adds it to the current table at the position given by its css string.
 **/
class XtPanelNode implements TableNode {

	@Override
	public void xmlToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {

		if (!in.checkStartTag("pi"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("pi");

		String css;
		if (in.tryStartTag("css"))
			css = in.readXml();
		else
			throw XmlInReader.newXmlInReaderExceptionTagExpected("css");

		Border border = Defaults.getBorder(inout.defaults, "pBorder");
		Color bg = Defaults.getColor(inout.defaults, "pBackground");
		// xmlToBorder and xmlToColor return the value passed in when no matching element follows,
		// so the pBorder and pBackground defaults apply unless overridden.
		border = XtTableNode.xmlToBorder(in, border, inout.defaults);
		bg = XtTableNode.xmlToColor(in, bg, "bg");

		JPanel panel = new JPanel();
		if (!(border instanceof RdNoBorder))
			panel.setBorder(border);
		if (bg != null && !(bg instanceof RdNullColor))
			panel.setBackground(bg);

		// insertIntoItemModel does nothing here; a subclass can override it, and it runs before
		// addPanel puts the panel into the table.
		insertIntoItemModel(panel, bg, border, css, inout);
		addPanel(inout, panel, css);

		if (!in.checkEndTag("pi"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("pi");
	}

	protected void addPanel(XmlToTableOptions inout, Component panel, String css) {
		inout.panel.add(panel, css);
	}
	
	protected void insertIntoItemModel(JPanel panel, Color bg, Border border, String css, XmlToTableOptions inout) throws IOException {
	}
}
