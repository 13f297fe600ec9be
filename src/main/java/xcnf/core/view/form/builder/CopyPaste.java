package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;

/**
 * Clipboard of the mask designer. It holds copied items as XML with their cells (relative to each
 * other) and the sizes of the columns and rows they covered, and pastes them into a layout: en
 * bloc, or one item per call until none remains.
 */
final class CopyPaste {

	/**
	 * One copied item: its XML and the cells of its label (null if it has none) and of its field.
	 */
	static final class CopyDesc {
		String xml;
		TableLayoutConstraints labelConstraints;
		TableLayoutConstraints fieldConstraints;

		CopyDesc(String xml) throws IOException {
			this.xml = xml;
			// an lcss after the css belongs to an item inside a copied table
			int lcssPos = xml.indexOf("<lcss>");
			labelConstraints = lcssPos >= 0 && lcssPos < xml.indexOf("<css>") ? cssOf(xml, "lcss") : null;
			fieldConstraints = cssOf(xml, "css");
			if (fieldConstraints == null) {
				throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
			}
		}
	}

	private CopyDesc[] copyDesc;

	private double[] colSize;

	private double[] rowSize;

	/** Index of the next item to paste. */
	private int next;

	/**
	 * Copies the marked items of the layout.
	 *
	 * @param layout the designer's layout
	 * @param marked the cells to copy, null for the marked cells of the layout
	 * @param inout the state of the export the items are written with
	 * @throws IOException if an item cannot be written
	 */
	void copy(RdTableLayout layout, boolean[][] marked, RdToXmlOptions inout) throws IOException {
		RdItemPanel[][] map = layout.getMap();
		Set<RdTableNode> nodes = new LinkedHashSet<>();
		for (int c = 0; c < layout.getColumns(); c++) {
			for (int r = 0; r < layout.getRows(); r++) {
				boolean isMarked = marked != null ? marked[c][r] : map[c][r].isMarked();
				if (isMarked && map[c][r].getNode() != null) {
					nodes.add(map[c][r].getNode());
				}
			}
		}
		List<CopyDesc> descs = new ArrayList<>();
		for (RdTableNode node : nodes) {
			String xml = nodeToXml(node, inout);
			if (xml.indexOf("<css>") >= 0) {
				descs.add(new CopyDesc(xml));
			}
		}
		copyDesc = descs.isEmpty() ? null : descs.toArray(new CopyDesc[0]);
		colSize = null;
		rowSize = null;
		if (copyDesc != null) {
			int[] box = boundingBox(copyDesc, 0, copyDesc.length);
			colSize = new double[box[2] - box[0] + 1];
			for (int i = 0; i < colSize.length; i++) {
				colSize[i] = layout.getColumn(box[0] + i);
			}
			rowSize = new double[box[3] - box[1] + 1];
			for (int i = 0; i < rowSize.length; i++) {
				rowSize[i] = layout.getRow(box[1] + i);
			}
		}
		next = 0;
	}

	private static String nodeToXml(RdTableNode node, RdToXmlOptions inout) throws IOException {
		if (node instanceof RdInnerTableNode) {
			// inner tables are copied from their saved spec with their current css
			RdInnerTableNode innerTableNode = (RdInnerTableNode) node;
			return replaceCss(innerTableNode.getSpec(), "css", innerTableNode.getCss());
		}
		StringWriter stringWriter = new StringWriter();
		XmlOutWriter writer = new XmlOutWriter(stringWriter);
		node.rdToXml(writer, null, inout);
		writer.flush();
		return stringWriter.toString();
	}

	/**
	 * Copies one item given as XML, with the label in the first column when there are two columns.
	 *
	 * @param xml the item's XML
	 * @param cols 1 for a field only, 2 for a label and a field
	 * @param labelColSize the size of the label column
	 * @param fieldColSize the size of the field column
	 * @param rowSize the size of the row
	 * @throws IOException if the XML has no css element
	 */
	void copy(String xml, int cols, double labelColSize, double fieldColSize, double rowSize) throws IOException {
		copyDesc = new CopyDesc[] { new CopyDesc(xml) };
		colSize = cols == 1 ? new double[] { fieldColSize } : new double[] { labelColSize, fieldColSize };
		this.rowSize = new double[] { rowSize };
		next = 0;
	}

	/**
	 * @return the copied items, null if nothing is copied
	 */
	CopyDesc[] getCopyDesc() {
		return copyDesc;
	}

	/**
	 * Sets the copied items and the sizes of the columns and rows they cover.
	 */
	void setCopyDesc(CopyDesc[] copyDesc, double[] colSize, double[] rowSize) {
		this.copyDesc = copyDesc;
		this.colSize = colSize;
		this.rowSize = rowSize;
		next = 0;
	}

	/**
	 * @return the number of items left to paste, -1 if nothing is copied
	 */
	int getRemaining() {
		return copyDesc == null ? -1 : copyDesc.length - next;
	}

	/**
	 * Starts pasting from the first item again.
	 */
	void rewind() {
		next = 0;
	}

	/**
	 * Pastes the remaining items (en bloc) or the next one into the first free area at or after
	 * the marked position, scanning to the right and then down; rows are added at the end as
	 * needed, columns when the items are wider than the layout. The items always keep their
	 * distances to each other, and the search always goes right from the marked position, so
	 * keepDistance and rightToPos make no difference here.
	 *
	 * @param setSize true to give added columns the sizes of the copied ones
	 */
	void paste(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, boolean enBlock,
			boolean keepDistance, boolean rightToPos, boolean setSize) throws IOException {
		if (copyDesc == null || next >= copyDesc.length) {
			return;
		}
		int last = enBlock ? copyDesc.length : next + 1;
		int[] box = boundingBox(copyDesc, next, last);
		int width = box[2] - box[0] + 1;

		layout.getInsertPos();
		if (layout.allUnmarked()) {
			layout.getMap()[0][0].setMarked(true);
		}
		layout.pInitFree();
		int startCol = layout.pGetMinCol();
		int startRow = layout.pGetMinRow();
		if (startCol + width > layout.getColumns()) {
			int copyMinCol = boundingBox(copyDesc, 0, copyDesc.length)[0];
			for (int c = layout.getColumns(); c < startCol + width; c++) {
				int index = c - startCol + box[0] - copyMinCol;
				double size = setSize && colSize != null && index < colSize.length ? colSize[index] : TableLayout.PREFERRED;
				layout.insertColumn(layout.getColumns(), size);
			}
			layout.demarkAll();
			layout.getMap()[startCol][startRow].setMarked(true);
			layout.pInitFree();
		}
		while (!fits(layout, next, last, layout.pGetMinCol() - box[0], layout.pGetMinRow() - box[1])) {
			layout.pSetNextInsertPos(startCol);
		}
		int dc = layout.pGetMinCol() - box[0];
		int dr = layout.pGetMinRow() - box[1];
		layout.demarkAll();
		for (int i = next; i < last; i++) {
			pasteAt(copyDesc[i], base, level, options, dc, dr, dc, dr);
		}
		next = last;
	}

	/**
	 * Pastes the next item with its top left cell at the marked position.
	 */
	void pasteSingle(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, boolean setSize)
			throws IOException {
		if (copyDesc == null || next >= copyDesc.length) {
			return;
		}
		int[] box = boundingBox(copyDesc, next, next + 1);
		layout.pInitFree();
		int dc = layout.pGetMinCol() - box[0];
		int dr = layout.pGetMinRow() - box[1];
		pasteAt(copyDesc[next++], base, level, options, dc, dr, dc, dr);
	}

	/**
	 * Pastes the next item with its label at the marked position and its field at the given cell.
	 */
	void pasteSingle(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, int fieldCol,
			int fieldRow, boolean setSize) throws IOException {
		if (copyDesc == null || next >= copyDesc.length) {
			return;
		}
		CopyDesc desc = copyDesc[next++];
		TableLayoutConstraints label = desc.labelConstraints != null ? desc.labelConstraints : desc.fieldConstraints;
		layout.pInitFree();
		int dc = layout.pGetMinCol() - label.col1;
		int dr = layout.pGetMinRow() - label.row1;
		pasteAt(desc, base, level, options, dc, dr, fieldCol - desc.fieldConstraints.col1,
				fieldRow - desc.fieldConstraints.row1);
	}

	private static void pasteAt(CopyDesc desc, CnfBase base, int level, XmlToRdOptions options, int labelDc,
			int labelDr, int fieldDc, int fieldDr) throws IOException {
		String lcss = desc.labelConstraints != null ? shift(desc.labelConstraints, labelDc, labelDr) : null;
		String xml = setConstraints(desc.xml, lcss, shift(desc.fieldConstraints, fieldDc, fieldDr));
		SimpleRdTableNode.readElement(xml, base, level, options);
	}

	/**
	 * Puts new constraints into an item's XML.
	 *
	 * @param xml the item's XML
	 * @param lcss the new constraints of the label (lcss), null to keep them
	 * @param css the new constraints of the field (css)
	 * @return the XML with the new constraints
	 * @throws IOException if the XML has no such element
	 */
	static String setConstraints(String xml, String lcss, String css) throws IOException {
		String result = xml;
		if (lcss != null) {
			result = replaceCss(result, "lcss", lcss);
		}
		return replaceCss(result, "css", css);
	}

	/**
	 * @return true if the labels and fields of the items from..to-1, moved by dc, dr, lie on free
	 *         cells of the layout
	 */
	private boolean fits(RdTableLayout layout, int from, int to, int dc, int dr) {
		for (int i = from; i < to; i++) {
			for (TableLayoutConstraints tlc : Arrays.asList(copyDesc[i].labelConstraints, copyDesc[i].fieldConstraints)) {
				if (tlc != null && !layout.pIsFree(tlc.col1 + dc, tlc.col2 + dc, tlc.row1 + dr, tlc.row2 + dr)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return {minCol, minRow, maxCol, maxRow} of the labels and fields of the items from..to-1
	 */
	private static int[] boundingBox(CopyDesc[] descs, int from, int to) {
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0 };
		for (int i = from; i < to; i++) {
			for (TableLayoutConstraints tlc : Arrays.asList(descs[i].labelConstraints, descs[i].fieldConstraints)) {
				if (tlc != null) {
					box[0] = Math.min(box[0], tlc.col1);
					box[1] = Math.min(box[1], tlc.row1);
					box[2] = Math.max(box[2], tlc.col2);
					box[3] = Math.max(box[3], tlc.row2);
				}
			}
		}
		return box;
	}

	private static String shift(TableLayoutConstraints tlc, int dc, int dr) {
		TableLayoutConstraints shifted = new TableLayoutConstraints(tlc.col1 + dc, tlc.row1 + dr, tlc.col2 + dc,
				tlc.row2 + dr, tlc.hAlign, tlc.vAlign);
		return RdTableLayout.constraintsToString(shifted);
	}

	/** The constraints in the first element of the given tag, or null. */
	private static TableLayoutConstraints cssOf(String xml, String tag) {
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0) {
			return null;
		}
		int end = xml.indexOf("</" + tag + ">", start);
		return RdTableLayout.stringToConstraints(xml.substring(start + tag.length() + 2, end).trim());
	}

	/** Replaces the contents of the first element of the given tag. */
	private static String replaceCss(String xml, String tag, String css) throws IOException {
		int start = xml.indexOf("<" + tag + ">");
		int end = start < 0 ? -1 : xml.indexOf("</" + tag + ">", start);
		if (end < 0) {
			throw XmlInReader.newXmlInReaderExceptionTagExpected(tag);
		}
		return xml.substring(0, start + tag.length() + 2) + css + xml.substring(end);
	}
}
