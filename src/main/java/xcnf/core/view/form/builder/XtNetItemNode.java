package xcnf.core.view.form.builder;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;

import xcnf.basicPackage.IMaskItem;
import xcnf.core.parser.XmlInReader;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.pane.SimpleCnfMask;

/**
 * Net item node for "cni" (label and choice) or "cnf" (field only). It registers a NetSource in
 * inout.nsd for later key items.
 */
class XtNetItemNode implements TableNode {

	/** Are we a mask field tag ('cnf') rather than a mask item tag ('cni') ? */
	protected final boolean isFieldOnly;
	protected final String myTag;

	/**
	 *
	 * @param isFieldOnly
	 *            Are we a mask field tag ('cnf') rather than a mask item tag
	 *            ('cni') ?
	 */
	XtNetItemNode(final boolean isFieldOnly) {
		this.isFieldOnly = isFieldOnly;
		myTag = (isFieldOnly) ? "cnf" : "cni";
	}

	@Override
	public void xmlToTable(final XmlInReader in, final XmlToTableOptions inout) throws IOException {
		// <cni|cnf> [<css> | <lcss>] <column> [<l>] [<font>] [<n>] [<vcss>] [<fcss>] </cni|cnf>
		// Start tag.
		if (!in.checkStartTag(myTag)) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
		}

		// CSS tag for label table cell.
		String lcss = null;
		if (!isFieldOnly) {
			// Both <css> and <lcss> are accepted for the label cell. The error names only "css".
			if (in.tryStartTag("css") || in.tryStartTag("lcss")) {
				lcss = in.readXml();
			} else {
				throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
			}
		}

		// Column
		if (!in.tryStartTag("column")) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected("column");
		}
		final String columnName = in.readXml();

		// OPTIONAL label.
		String label = null;
		Font labelFont = null;
		if (!isFieldOnly) {
			if (in.tryStartTag("l")) {
				label = in.readXml();
			}

			labelFont = Defaults.getFont(inout.defaults, "mlFont");
			// The mlFont default is the fallback when no <font> tag follows.
			labelFont = XtTableNode.xmlToFont(in, labelFont, "font");
		}

		// OPTIONAL value size.
		int size = -1;
		if (in.tryStartTag("n")) {
			size = Integer.parseInt(in.readXml());
		}

		String vCss = inout.defaults.cValueCss;
		String fCss = inout.defaults.cFieldCss;

		// The remaining start tags are read in any order up to the end tag. Only vcss/fcss replace
		// the defaults, any other tag ends the loop, and a repeated tag keeps the last value.
		String tag = in.getStartTag();
		while (tag != null) {
			if ("vcss".equals(tag)) {
				vCss = in.readXml();
			} else if ("fcss".equals(tag)) {
				fCss = in.readXml();
			} else {
				break;
			}
			tag = in.getStartTag();
		}
		// Also registers the NetSource, so key item indexes follow the order of these nodes.
		final IMaskItem maskItem = makeChoiceItem(inout, columnName, vCss, fCss, size);
		// Register maskItem.
		inout.maskItemList.add(maskItem);
		// Register with model.
		insertIntoItemModel(label, labelFont, lcss, inout);
		// Now start configuring for the display.
		if (maskItem != null && !isFieldOnly) {
			// We have an "official" mask item so set up the various
			// things about it.
			final Component labelComponent = maskItem.getLabel();

			// Tag label given: use that.
			if (label != null) {
				// Only JLabel and JButton labels take the tag text; other components keep theirs.
				if (labelComponent instanceof JLabel) {
					((JLabel) labelComponent).setText(label);
				} else if (labelComponent instanceof JButton) {
					((JButton) labelComponent).setText(label);
				}
			}
			// A null or RdNullFont value leaves the label's own font unchanged.
			if (labelFont != null && !(labelFont instanceof RdNullFont)) {
				labelComponent.setFont(labelFont);
			}
			addLabel(inout, labelComponent, lcss);
		}

		// Final part: verify close tag.
		if (!in.checkEndTag(myTag)) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
		}
	}

	protected void insertIntoItemModel(final String label, final Font font, final String lcss, final XmlToTableOptions inout) throws IOException {
	}

	/**
	 * Add label to panel correctly and, if necessary, register it with a model.
	 * Can be overriden. The default does
	 * <code>panel.add(label, lcss)</code>
	 */
	protected void addLabel(final XmlToTableOptions inout, final Component label, final String lcss) {
		inout.panel.add(label, lcss);
	}

	// If the column is not found we create a substitute item.
	protected IMaskItem makeChoiceItem(final XmlToTableOptions inout, final String column, final String valueCss, final String fieldCss, final int size) {
		final int col = inout.dataModel.findColumn(column);
		if (col != -1) {
			final NetSource netSource = getNetSource(inout, col, valueCss, fieldCss, size);
			return SimpleCnfMask.makeMaskItem(inout.tableMode, inout.dataModel, col, netSource, inout.allNew, inout.modified, inout.dialogPanel);
		}
		// No NetSource is made here, so key item indexes count only columns that were found.
		return new EmptyMaskItem();
	}

	protected NetSource getNetSource(final XmlToTableOptions inout, final int col, final String vCss, final String fCss, final int size) {
		final NetSource ns = new NetSource(vCss, fCss, size);
		ns.setModel(inout.dataModel, col);
		// The order matters: the model, multiple flag and mode are set before build().
		ns.setMultiple();
		ns.setMod(inout.tableMode);
		ns.build();

		// If we don't have a NetSourceDesc yet, make one now.
		if (inout.nsd == null) {
			// The first net item creates the shared desc. Later ones, and key items, reuse it
			// through inout.
			inout.nsd = makeNetSourceDesc();
		}
		inout.nsd.addNs(ns);

		return ns;
	}

	protected XtNetSourceDesc makeNetSourceDesc() {
		return new XtNetSourceDesc();
	}
}
