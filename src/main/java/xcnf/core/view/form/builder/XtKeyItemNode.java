/*
 * Reads a ki or kf element and builds a ClickPanel for a key through the NetSource found at the
 * given index in inout.nsd. For ki, a label is also built; its text comes from the l tag if
 * present, otherwise from the NetSource. The label is placed under lcss and the click panel under
 * css. The tag parsing order is fixed: lcss and l, then css, nr and k. insertIntoItemModel runs
 * after the symbol is resolved and before anything is added to the panel.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

import xcnf.core.parser.XmlInReader;

class XtKeyItemNode implements TableNode {
	protected final boolean isFieldOnly;
	protected String myTag;

	public XtKeyItemNode(final boolean isFieldOnly) {
		this.isFieldOnly = isFieldOnly;
		// The constructor flag decides both the expected tag name and whether the lcss, l and
		// label steps run.
		myTag = (isFieldOnly) ? "kf" : "ki";
	}

	/**
	 * <tag-node> ::= <ki|kf> (<lcss><l>?)? <css> <nr>? <k> </ki|kf> <br>
	 * <br>
	 *
	 * The value of an <l> tag overrides the symbol of the associated <br>
	 * NetSource. Without an <l> tag the symbol is taken from the NetSource. <br>
	 * <br>
	 *
	 */
	@Override
	public void xmlToTable(final XmlInReader in, final XmlToTableOptions inout) throws IOException {
		if (!in.checkStartTag(myTag)) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
		}

		// <lcss> ... <css> ...
		String lcss = null;
		String symbol = null;
		// For kf elements lcss and symbol stay null, and no label is created.
		if (!isFieldOnly) {
			if (!in.tryStartTag("lcss")) {
				throw XmlInReader.newXmlInReaderExceptionTagExpected("lcss");
			}
			lcss = in.readXml();
			if (in.tryStartTag("l")) {
				symbol = in.readXml();
			}
		}
		if (!in.tryStartTag("css")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
		}
		final String css = in.readXml();

		// Index of the net source.
		final int index = (in.tryStartTag("nr")) ? Integer.parseInt(in.readXml()) : columnToIndex(in, inout);

		// Primary key.
		if (!in.tryStartTag("k")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("k");
		}
		// The key text goes unchanged to makeClickPanel, and it is also passed to the hook.
		final String key = in.readXml();

		// Create/Build clickpanel.
		final NetSource ns = inout.nsd.getNetSources()[index];
		// The click panel takes the background of the target panel, so it blends into the cell.
		final ClickPanel bp = ns.makeClickPanel(key, inout.panel.getBackground());

		// If symbol is null take from click panel.
		if (!isFieldOnly && symbol == null) {
			// The symbol is taken from the NetSource only if no l tag supplied one.
			symbol = ns.getSymbol(bp);
		}
		insertIntoItemModel(ns, symbol, lcss, bp, css, index, key);

		// Label.
		if (!isFieldOnly) {
			final JLabel label = new JLabel(symbol);
			// Clicking the label acts like clicking the toggle button, but only while that button
			// is enabled.
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent event) {
					final JToggleButton b = bp.getToggleButton();
					if (b.isEnabled()) {
						b.doClick();
					}
				}
			});
			Color color = Defaults.getColor(inout.defaults, "cForeground");
			// A null or RdNullColor value leaves the label's foreground as it is; the font check
			// below works the same way.
			if (color != null && !(color instanceof RdNullColor)) {
				label.setForeground(color);
			}
			Font labelFont = Defaults.getFont(inout.defaults, "cFont");
			if (labelFont != null && !(labelFont instanceof RdNullFont)) {
				label.setFont(labelFont);
			}
			addLabel(inout, label, lcss);
		}

		// Add ClickPanel.
		addField(inout, bp, css);

		// End tag </ki|kf>.
		if (!in.checkEndTag(myTag)) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
		}
	}

	/**
	 * Called when no nr tag follows css. This default version throws unless a second try finds an
	 * nr start tag.
	 */
	protected int columnToIndex(final XmlInReader in, final XmlToTableOptions inout) throws IOException {
		if (!in.tryStartTag("nr")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("nr");
		} else {
			return -1;
		}
	}

	/**
	 * A no-op hook that subclasses can use to record the item with all its parsed parts.
	 */
	protected void insertIntoItemModel(final NetSource ns, final String symbol, final String lcss, final ClickPanel bp, final String css, final int index,
			final String key) {
	}

	protected void addLabel(final XmlToTableOptions inout, final JLabel label, final String lcss) {
		inout.panel.add(label, lcss);
	}

	protected void addField(final XmlToTableOptions inout, final Component bp, final String css) {
		inout.panel.add(bp, css);
	}

}
