package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;

import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;
import xcnf.core.view.column.EditBox;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.form.pane.SimpleCnfMask;

/**
 * Simple node for a field of a MASK. The column of this <code>mi</code>-tag is
 * looked up in the <code>dataModel</code> and the appropriate
 * <code>AbstractItem</code> selected. This means the column's type must
 * correspond to the item to display it with.
 *
 */
class XtMaskItemNode implements TableNode {

	/** Are we a mask field tag ('mf') rather than a mask item tag ('mi') ? */
	protected boolean isFieldOnly;

	/** 'mi' or 'mf' */
	protected String myTag = "mi";

	@Override
	public void xmlToTable(final XmlInReader in, final XmlToTableOptions inout) throws IOException {
		// Reflective failures from makeMaskItem leave this method as IOException.
		try {
			// Start tag.
			if (!in.checkStartTag(myTag))
				throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);

			// CSS tag for label table cell.
			String lcss = null;
			if (!isFieldOnly) {
				if (!in.tryStartTag("lcss"))
					throw XmlInReader.newXmlInReaderExceptionTagExpected("lcss");
				lcss = in.readXml();
			}

			// CSS tag for value table cell.
			if (!in.tryStartTag("css"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
			final String css = in.readXml();

			// Column for field.
			if (!in.tryStartTag("column"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("column");
			final String columnName = in.readXml();

			// OPTIONAL Class specifier: if we see that then we force that
			// particular edit box type.
			String type = null;
			if (in.tryStartTag("class")) {
				type = in.readXml();
			}

			// Optional Label(s): if we see such attrs then we use those.
			String label = null;
			if (!isFieldOnly) {
				// Several <l> tags may follow; only the last one's text is kept.
				String tag = in.getStartTag();
				while (tag != null && "l".equals(tag)) {
					label = in.readXml();
					tag = in.getStartTag();
				}
			}

			// Now create mask item.
			final IMaskItem maskItem = makeMaskItem(inout, columnName, type);

			// Register maskItem.
			inout.maskItemList.add(maskItem);

			// Register with model.
			insertIntoItemModel(label, type, lcss, css);
			// Now start configuring for the display
			if (maskItem != null) {
				if (!isFieldOnly) {
					// We have an "official" mask item so set up the various
					// things about it.
					final Component maskItemLabel = maskItem.getLabel();

					// Tag label given: use that.
					if (label != null) {
						// Only JLabel and JButton labels take the tag text; other components keep
						// theirs.
						if (maskItemLabel instanceof JLabel) {
							((JLabel) maskItemLabel).setText(label);
						} else if (maskItemLabel instanceof JButton) {
							((JButton) maskItemLabel).setText(label);
						}
					}

					Color color = Defaults.getColor(inout.defaults, "mlForeground");
					// A null or RdNullColor/RdNullFont mlForeground/mlFont default leaves the
					// label's own look unchanged.
					if (color != null && !(color instanceof RdNullColor))
						maskItemLabel.setForeground(color);
					Font labelFont = Defaults.getFont(inout.defaults, "mlFont");
					if (labelFont != null && !(labelFont instanceof RdNullFont))
						maskItemLabel.setFont(labelFont);

					addLabel(inout, maskItemLabel, lcss, maskItem);
				}
				final IMaskField maskField = maskItem.getMaskField();
				if (maskField instanceof EditBox) {
					((EditBox) maskField).setBg(inout.panel.getBackground());
				}
				final Component maskItemField = maskItem.getField();

				addField(inout, maskItemField, css);
			}

			// Final part: verify close tag.
			if (!in.checkEndTag(myTag))
				throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
		} catch (final ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
			throw new IOException(exc);
		}
	}

	/** Register maskItem with model. Can be overriden. */
	protected void insertIntoItemModel(final String label, final String type, final String lcss, final String css) {
	}

	/**
	 * Add label to panel correctly and, if necessary, register it with a model.
	 * Can be overriden. The default does
	 * <code>panel.add(label, lcss)</code>
	 */
	protected void addLabel(final XmlToTableOptions inout, final Component label, final String lcss, final IMaskItem maskItem) {
		inout.panel.add(label, lcss);
	}

	/**
	 * Add GUI field to panel correctly and, if necessary, register it with a
	 * model. Can be overriden. Default: <code>panel.add</code>.
	 */
	protected void addField(final XmlToTableOptions inout, final Component maskItemField, final String css) {
		inout.panel.add(maskItemField, css);
	}

	protected IMaskItem makeMaskItem(final XmlToTableOptions inout, final String columnName, String type)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		final int col = inout.dataModel.findColumn(columnName);

		// If a type has been given, that one will be used instead of the
		// default. We do that only in normal mode and when we've found
		// the column.
		if (type == null || col == -1 || inout.tableMode != IDataPanel.Mode.NORMAL) {
			return makeMaskItem(inout, columnName);
		} else {
			// Check for parameters.
			String params = null;
			final int pos = type.indexOf(' ');
			// "Foo a b" gives type "Foo" and params "a b". Without a space, params stays null.
			if (pos != -1) {
				params = type.substring(pos + 1);
				type = type.substring(0, pos);
			}
			final IMaskItem mi = ViewContexts.newInstanceOf(inout.context, type, IMaskItem.class);
			mi.setParams(params);
			mi.setModel(inout.dataModel, col);

			return mi;
		}
	}

	protected IMaskItem makeMaskItem(final XmlToTableOptions inout, final String columnName) {
		final int col = inout.dataModel.findColumn(columnName);
		if (col != -1) {
			return SimpleCnfMask.makeMaskItem(inout.tableMode, inout.dataModel, col, inout.allNew, inout.modified, inout.dialogPanel);
		} else {
			// An unknown column still yields an item, so the layout keeps its cell.
			return new RdEmptyMaskItem(columnName);
		}
	}
}
