/*
 * Parses an l element (css, text, optional fg and font) into an MbLabel. The lForeground and lFont
 * defaults are overridden by the tags. The label is passed through a no-op hook and then added to
 * inout.panel under css.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JLabel;

import xcnf.core.parser.XmlInReader;

import xf.xt.MbLabel;

class XtLabelNode implements TableNode {

	@Override
	public void xmlToTable(final XmlInReader in, final XmlToTableOptions inout) throws IOException {
		// <l> ::= <css> <text> </l>
		if (!in.checkStartTag("l")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("l");
		}
		if (!in.tryStartTag("css")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
		}
		final String css = in.readXml();
		if (!in.tryStartTag("text")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("text");
		}
		final String text = in.readXml();

		Color color = Defaults.getColor(inout.defaults, "lForeground");
		Font font = Defaults.getFont(inout.defaults, "lFont");
		// The defaults are handed to the fg and font readers, which return the value to apply.
		color = XtTableNode.xmlToColor(in, color, "fg");
		font = XtTableNode.xmlToFont(in, font, "font");

		final JLabel label = new MbLabel();
		label.setText(text);
		// A null or RdNullColor value leaves the label's own foreground unchanged, and RdNullFont
		// is skipped in the same way.
		if (color != null && !(color instanceof RdNullColor))
			label.setForeground(color);
		if (font != null && !(font instanceof RdNullFont))
			label.setFont(font);
		// The hook receives the resolved color and font before the label is placed on the panel.
		insertIntoItemModel(label, color, font, css, inout);
		addLabel(inout, label, css);

		if (!in.checkEndTag("l"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("l");
	}

	/**
	 * Add label to table panel. Can be overriden; the default just adds it to
	 * the panel.
	 */
	protected void addLabel(final XmlToTableOptions inout, final Component label, final String css) {
		inout.panel.add(label, css);
	}

	protected void insertIntoItemModel(final JLabel label, final Color color, final Font font, final String css, final XmlToTableOptions inout)
			throws IOException {
	}
}
