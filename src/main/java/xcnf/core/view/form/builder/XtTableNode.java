/*
 * Builds a Swing table from a table element. It reads optional css, name and defaults sections,
 * the required column and row specs, then border, background and gaps, and hands each child
 * element to a TableNode chosen by its tag. The shared XmlToTableOptions carries the state: panel,
 * tableLayout, mustUse, defaults and nsd are swapped for one table and put back afterwards. Nested
 * tables recurse through the same method. The static helpers turn border, color and font elements
 * into Swing objects and are also called by XtPanelNode. The empty protected methods are called at
 * fixed points so a subclass can override them.
 */
package xcnf.core.view.form.builder;

import com.google.common.base.MoreObjects;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import xcnf.core.parser.XmlInReader;

public class XtTableNode implements TableNode {

	/**
	 * Transforms Xml to a table. Unless the current panel must be used, the
	 * table gets its own JPanel with a TableLayout, which is added to the
	 * enclosing panel.
	 */
	@Override
	public void xmlToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		// The caller's panel, layout and mustUse flag are saved so the finally block can restore
		// them after this table and its children are read.
		JPanel oldPanel = inout.panel;
		TableLayout oldTableLayout = inout.tableLayout;
		boolean oldMustUse = inout.mustUse;

		// With mustUse set, the table fills the caller's panel and layout directly; otherwise it
		// gets a fresh XtJPanel driven by its own TableLayout.
		if (!inout.mustUse) {
			inout.panel = new XtJPanel();
			inout.tableLayout = new TableLayout();
			inout.panel.setLayout(inout.tableLayout);
		}
		// Cleared so that a table nested inside this one builds its own panel instead of reusing
		// this one.
		inout.mustUse = false;

		try {
			if (!in.checkStartTag("table"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("table");

			// This css string becomes the layout constraint when the table's panel is added to the
			// enclosing one; it stays null if no css element is present.
			String css = null;
			if (in.tryStartTag("css")) {
				in.getStartTag();
				css = in.readXml();
			}
			// saveCss is called again below, so an override sees the css both before and after the
			// defaults section.
			saveCss(css);

			readName(in);
			insertIntoItemModel();
			defaultsToTable(in, inout);

			// A css element after the defaults section replaces the one read above.
			if (in.tryStartTag("css")) {
				in.getStartTag();
				css = in.readXml();
			}
			saveCss(css);

			if (!in.tryStartTag("cols"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("cols");
			String cols = in.readXml();

			if (!in.tryStartTag("rows"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("rows");
			String rows = in.readXml();

			// Starts from the table defaults, which a def section just read may have changed, and
			// then lets this table's own elements override them.
			Border border = Defaults.getBorder(inout.defaults, "tBorder");
			Color bg = Defaults.getColor(inout.defaults, "tBackground");

			// -1 marks a gap not given in the xml; the loop ends at the first tag other than hgap
			// or vgap.
			int hgap = -1, vgap = -1;

			border = xmlToBorder(in, border, inout.defaults);
			bg = xmlToColor(in, bg, "bg");
			for (String startTag = in.getStartTag(); startTag != null; startTag = in
					.getStartTag())
				if ("hgap".equals(startTag))
					hgap = Integer.parseInt(in.readXml());
				else if ("vgap".equals(startTag))
					vgap = Integer.parseInt(in.readXml());
				else
					break;

			// Columns and rows share one grammar; for example cols "pref fill 20" gives three
			// columns: preferred width, the remaining space, and 20.
			inout.tableLayout.setColumn(readCols(cols));
			inout.tableLayout.setRow(readRows(rows));
			// Default hgap or vgap
			inout.tableLayout
					.setHGap(hgap >= 0 ? hgap : inout.defaults.tHgap.intValue());
			inout.tableLayout
					.setVGap(vgap >= 0 ? vgap : inout.defaults.tVgap.intValue());

			// A null background or an RdNullColor instance leaves the panel's background as it is,
			// and an RdNoBorder instance leaves its border as it is.
			if (bg != null && !(bg instanceof RdNullColor))
				inout.panel.setBackground(bg);
			if (!(border instanceof RdNoBorder))
				inout.panel.setBorder(border);

			// Children are read only after the layout has its columns, rows and gaps, so a child
			// adding itself to inout.panel finds the layout in place.
			readElements(in, inout);

			// fillItemModel receives the raw gap values, so -1 there still means the gap came from
			// the defaults.
			fillItemModel(inout, hgap, vgap, bg, border);

			// Only a table that built its own panel adds it to the enclosing one; with mustUse,
			// the children already went into the caller's panel.
			if (oldPanel != null && !oldMustUse)
				addTable(oldTableLayout, oldPanel, inout.panel, css);

			if (!in.checkEndTag("table"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("table");
		} finally {
			// With no enclosing panel nothing is restored, so the newly built panel and layout
			// remain in inout after the call.
			if (oldPanel != null) {
				inout.panel = oldPanel;
				inout.tableLayout = oldTableLayout;
				inout.mustUse = oldMustUse;
			}
		}
	}

	protected void readName(XmlInReader in) throws IOException {
		if (in.tryStartTag("name")) {
			in.getStartTag();
			in.readXml();
		}
	}

	private void defaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		// Without a def section insertDefaultRows is called instead, and the defaults stay as
		// passed in.
		if (!in.checkStartTag("def")) {
			insertDefaultRows(inout);
			return;
		}

		// Each section is optional, but they are read in this fixed order, and each writes
		// straight into inout.defaults, which later siblings and nested tables start from.
		labelDefaultsToTable(in, inout);
		maskLabelDefaultsToTable(in, inout);
		panelDefaultsToTable(in, inout);
		buttonDefaultsToTable(in, inout);
		choiceDefaultsToTable(in, inout);
		linkDefaultsToTable(in, inout);
		tableDefaultsToTable(in, inout);

		if (!in.checkEndTag("def"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("def");
	}

	protected void labelDefaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		if (!in.checkStartTag("l"))
			return;

		// Each value starts from the current default and is replaced only if the matching child
		// element is present.
		Color foreground = Defaults.getColor(inout.defaults, "lForeground");
		foreground = xmlToColor(in, foreground, "fg");
		inout.defaults.lForeground = foreground;

		Font font = Defaults.getFont(inout.defaults, "lFont");
		font = xmlToFont(in, font, "font");
		inout.defaults.lFont = font;

		if (!in.checkEndTag("l"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("l");
	}

	protected void maskLabelDefaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		if (!in.checkStartTag("mi"))
			return;

		Color foreground = Defaults.getColor(inout.defaults, "mlForeground");
		foreground = xmlToColor(in, foreground, "fg");
		inout.defaults.mlForeground = foreground;

		Font font = Defaults.getFont(inout.defaults, "mlFont");
		font = xmlToFont(in, font, "font");
		inout.defaults.mlFont = font;

		if (!in.checkEndTag("mi"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("mi");
	}

	protected void panelDefaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		if (!in.checkStartTag("pi"))
			return;

		inout.defaults.pBorder = xmlToBorder(in,
				Defaults.getBorder(inout.defaults, "pBorder"), inout.defaults);

		inout.defaults.pBackground = xmlToColor(in,
				Defaults.getColor(inout.defaults, "pBackground"), "bg");

		if (!in.checkEndTag("pi"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("pi");
	}

	protected void buttonDefaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		if (!in.checkStartTag("b"))
			return;

		inout.defaults.bBackground = xmlToColor(in,
				Defaults.getColor(inout.defaults, "bBackground"), "bg");
		inout.defaults.bForeground = xmlToColor(in,
				Defaults.getColor(inout.defaults, "bForeground"), "fg");
		inout.defaults.bFont = xmlToFont(in,
				Defaults.getFont(inout.defaults, "bFont"), "font");

		// big, like the other numeric defaults, goes through Integer.valueOf, so non-numeric text
		// throws NumberFormatException out of the whole table read.
		if (in.tryStartTag("big"))
			inout.defaults.bIsBig = Integer.valueOf(in.readXml());

		if (!in.checkEndTag("b"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("b");
	}

	protected void choiceDefaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		if (!in.checkStartTag("ch"))
			return;

		if (in.tryStartTag("t"))
			inout.defaults.cType = Integer.valueOf(in.readXml());
		if (in.tryStartTag("vc")) {
			double d = Double.valueOf(in.readXml());
			inout.defaults.cVcolSize = d;
		}
		if (in.tryStartTag("fc")) {
			double d = Double.valueOf(in.readXml());
			inout.defaults.cFcolSize = d;
		}
		if (in.tryStartTag("sc")) {
			double d = Double.valueOf(in.readXml());
			inout.defaults.cScolSize = d;
		}
		if (in.tryStartTag("cols"))
			inout.defaults.cCols = Integer.valueOf(in.readXml());
		inout.defaults.cBorder = xmlToBorder(in,
				Defaults.getBorder(inout.defaults, "cBorder"), inout.defaults);
		inout.defaults.cBackground = xmlToColor(in,
				Defaults.getColor(inout.defaults, "cBackground"), "bg");
		inout.defaults.cForeground = xmlToColor(in,
				Defaults.getColor(inout.defaults, "cForeground"), "fg");
		inout.defaults.cFont = xmlToFont(in,
				Defaults.getFont(inout.defaults, "cFont"), "font");
		if (in.tryStartTag("hgap"))
			inout.defaults.cHgap = Integer.valueOf(in.readXml());
		if (in.tryStartTag("vgap"))
			inout.defaults.cVgap = Integer.valueOf(in.readXml());
		if (in.tryStartTag("vcss"))
			inout.defaults.cValueCss = in.readXml();
		if (in.tryStartTag("fcss"))
			inout.defaults.cFieldCss = in.readXml();

		if (!in.checkEndTag("ch"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("ch");
	}

	protected void linkDefaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		if (!in.checkStartTag("li"))
			return;

		inout.defaults.lBorder = xmlToBorder(in,
				Defaults.getBorder(inout.defaults, "lBorder"), inout.defaults);

		if (!in.checkEndTag("li"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("li");
	}

	protected void tableDefaultsToTable(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		if (!in.checkStartTag("table"))
			return;

		// These table defaults are what xmlToTable reads next for the border, background and gaps
		// of this table and of tables nested in it.
		inout.defaults.tBorder = xmlToBorder(in,
				Defaults.getBorder(inout.defaults, "tBorder"), inout.defaults);
		inout.defaults.tBackground = xmlToColor(in,
				Defaults.getColor(inout.defaults, "tBackground"), "bg");
		if (in.tryStartTag("hgap"))
			inout.defaults.tHgap = Integer.valueOf(in.readXml());
		if (in.tryStartTag("vgap"))
			inout.defaults.tVgap = Integer.valueOf(in.readXml());

		if (!in.checkEndTag("table"))
			throw XmlInReader.newXmlInReaderExceptionTagExpected("table");
	}

	/**
	 * Does nothing here; like insertIntoItemModel, insertDefaultRows and fillItemModel, it is
	 * called from xmlToTable at a fixed point for a subclass to override.
	 */
	protected void saveCss(String css) {
	}

	/**
	 * Adds the finished table panel to the enclosing panel, with css as the layout constraint.
	 */
	protected void addTable(TableLayout oldTableLayout, JPanel oldPanel,
			JPanel panel, String css) {
		oldPanel.add(panel, css);
	}

	protected void insertIntoItemModel() {
	}

	protected void insertDefaultRows(XmlToTableOptions inout) {
	}

	protected void fillItemModel(XmlToTableOptions inout, int hgap, int vgap,
			Color bg, Border border) throws IOException {
	}

	/** Reads the child elements of this table. **/

	private void readElements(XmlInReader in, XmlToTableOptions inout)
			throws IOException {
		// The loop stops at the end of input or at the first tag that newTableNodeFor does not
		// know.
		for (String startTag = in.getStartTag(); startTag != null; startTag = in
				.getStartTag()) {
			TableNode xtNode = newTableNodeFor(startTag);
			if (xtNode == null)
				break;
			else if (!"table".equals(startTag))
				xtNode.xmlToTable(saveXml(in), inout);
			else {
				// A nested table works on its own copy of the defaults and
				// its own net sources.
				Defaults oldDefaults = inout.defaults;
				// Cloning keeps a def section inside the nested table from changing the defaults
				// used by this table's later children; the finally block puts back the saved
				// defaults and net sources even if reading fails.
				inout.defaults = inout.defaults.clone();
				XtNetSourceDesc oldNsd = inout.nsd;
				inout.nsd = new XtNetSourceDesc();
				try {
					xtNode.xmlToTable(saveXml(in), inout);
				} finally {
					inout.nsd = oldNsd;
					inout.defaults = oldDefaults;
				}
			}
		}
	}

	/**
	 * A new node instance is created for each child element; the boolean passed for cni and cnf,
	 * and for ki and kf, is the only difference within each pair.
	 */
	protected TableNode newTableNodeFor(String nodeName) {
		switch (nodeName) {
		case "mi":
			return new XtMaskItemNode();
		case "mf":
			return new XtMaskFieldNode();
		case "l":
			return new XtLabelNode();
		case "pi":
			return new XtPanelNode();
		case "b":
			return new XtButtonNode();
		case "i":
			return new XtImageNode();
		case "cst":
			return new XtCustomNode();
		case "ci":
			return new XtChoiceItemNode();
		case "cf":
			return new XtChoiceFieldNode();
		case "cni":
			return new XtNetItemNode(false);
		case "cnf":
			return new XtNetItemNode(true);
		case "ki":
			return new XtKeyItemNode(false);
		case "kf":
			return new XtKeyItemNode(true);
		case "li":
			return new XtLinkNode();
		case "dp":
			return new XtDpNode();
		case "table":
			return new XtTableNode();
		default:
			return null;
		}
	}

	/**
	 * Returns the reader a child element is read from. Subclasses may
	 * override this to keep the element's xml.
	 * 
	 * @param in
	 */
	protected XmlInReader saveXml(XmlInReader in) throws IOException {
		// Returns the same reader, so children read straight from the shared stream.
		return in;
	}

	private static double[] readCols(String cols) {
		// Tokens are split on whitespace; an empty string gives a zero-length array.
		StringTokenizer st = new StringTokenizer(cols);
		double[] ret = new double[st.countTokens()];
		for (int i = 0; i < ret.length; i++) {
			String token = st.nextToken();
			switch (token) {
			case "fill":
				ret[i] = TableLayout.FILL;
				break;
			case "pref":
				ret[i] = TableLayout.PREFERRED;
				break;
			case "min":
				ret[i] = TableLayout.MINIMUM;
				break;
			default:
				// Any other token must parse as a double, or NumberFormatException is thrown; for
				// example "10.5" gives 10.5.
				ret[i] = Double.parseDouble(token);
			}
		}
		return ret;
	}

	private static double[] readRows(String rows) {
		return readCols(rows);
	}

	static Border xmlToBorder(XmlInReader in, Border border, Defaults def) throws IOException {
		// Only the first matching border element is read; when none of the six kinds is present,
		// the passed border comes back unchanged, which is how callers keep their default.
		if (in.checkStartTag("emptyBorder")) {
			// Missing insets default to 0; for example, only top 5 gives EmptyBorder(5, 0, 0, 0).
			int top = 0, left = 0, bottom = 0, right = 0;
			for (String startTag = in.getStartTag(); startTag != null; startTag = in
					.getStartTag())
				if ("top".equals(startTag))
					top = Integer.parseInt(in.readXml());
				else if ("left".equals(startTag))
					left = Integer.parseInt(in.readXml());
				else if ("bottom".equals(startTag))
					bottom = Integer.parseInt(in.readXml());
				else if ("right".equals(startTag))
					right = Integer.parseInt(in.readXml());
				else
					break;
			if (!in.checkEndTag("emptyBorder"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("emptyBorder");
			return new EmptyBorder(top, left, bottom, right);
		} else if (in.checkStartTag("lineBorder")) {
			// Without children this yields a one-pixel square line with a null color; rounded is
			// true only for the text "1".
			Color color = null;
			int thickness = 1;
			boolean rounded = false;
			for (String startTag = in.getStartTag(); startTag != null; startTag = in
					.getStartTag())
				if ("color".equals(startTag))
					color = xmlToColor(in, null, "color");
				else if ("thickness".equals(startTag))
					thickness = Integer.parseInt(in.readXml());
				else if ("rounded".equals(startTag))
					rounded = "1".equals(in.readXml());
				else
					break;
			if (!in.checkEndTag("lineBorder"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("lineBorder");
			return new LineBorder(color, thickness, rounded);
		} else if (in.checkStartTag("compoundBorder")) {
			Border outsideBorder = null;
			Border insideBorder = null;
			// Up to two nested borders are read with no fallback; if only the first is present it
			// is returned alone instead of a CompoundBorder, and with none the result is null.
			String startTag = in.getStartTag();
			if (startTag != null)
				outsideBorder = xmlToBorder(in, null, def);
			startTag = in.getStartTag();
			if (startTag != null)
				insideBorder = xmlToBorder(in, null, def);
			if (!in.checkEndTag("compoundBorder"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("compoundBorder");
			if (insideBorder != null)
				return new CompoundBorder(outsideBorder, insideBorder);
			else
				return outsideBorder;
		} else if (in.checkStartTag("etchedBorder")) {
			// The et value goes to EtchedBorder unchecked; the color element becomes the highlight
			// color and the shadow element the shadow color.
			int et = EtchedBorder.LOWERED;
			if (in.tryStartTag("et"))
				et = Integer.parseInt(in.readXml());
			Color cl = xmlToColor(in, null, "color");
			Color hl = xmlToColor(in, null, "shadow");
			if (!in.checkEndTag("etchedBorder"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("etchedBorder");
			return new EtchedBorder(et, cl, hl);
		} else if (in.checkStartTag("titledBorder")) {
			// The inner border is parsed with the current border as fallback; if nothing new was
			// read it is set to null, so TitledBorder uses its look-and-feel default border.
			Border newBorder = xmlToBorder(in, border, def);
			if (newBorder == border)
				newBorder = null;
			String title = "";
			// pos and just are raw integers passed to TitledBorder without checking.
			int titlePosition = TitledBorder.DEFAULT_POSITION;
			int titleJustification = TitledBorder.DEFAULT_JUSTIFICATION;
			if (in.tryStartTag("title"))
				title = in.readXml();
			if (in.tryStartTag("pos"))
				titlePosition = Integer.parseInt(in.readXml());
			if (in.tryStartTag("just"))
				titleJustification = Integer.parseInt(in.readXml());
			// The title font starts from the bdFont default, so font children replace only what
			// they name.
			Font f = xmlToFont(in, Defaults.getFont(def, "bdFont"), "font");
			Color cl = xmlToColor(in, null, "color");
			if (!in.checkEndTag("titledBorder"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("titledBorder");
			return new TitledBorder(newBorder, title, titleJustification, titlePosition, f, cl);
		} else if (in.checkStartTag("noBorder")) {
			if (!in.checkEndTag("noBorder"))
				throw XmlInReader.newXmlInReaderExceptionTagExpected("noBorder");
			// noBorder yields the RD_NO_BORDER constant rather than a new Swing border.
			return RdBorder.RD_NO_BORDER;
		} else
			return border;
	}

	static Color xmlToColor(XmlInReader in, Color color, String name) throws IOException {
		if (!in.checkStartTag(name))
			return color;
		// The element holds three values read in the order red, green, blue; for example 0 128 255
		// gives new Color(0, 128, 255).
		int red = Integer.parseInt(in.readXml());
		int green = Integer.parseInt(in.readXml());
		int blue = Integer.parseInt(in.readXml());
		if (!in.checkEndTag(name))
			throw XmlInReader.newXmlInReaderExceptionTagExpected(name);
		// Any component of -1 returns RdColor.NULL_COLOR; other values outside 0 to 255 make the
		// Color constructor throw IllegalArgumentException.
		if (red == -1 || green == -1 || blue == -1)
			return RdColor.NULL_COLOR;
		else
			return new Color(red, green, blue);
	}

	static Font xmlToFont(XmlInReader in, Font font, String name) throws IOException {
		if (!in.checkStartTag(name))
			return font;
		// The passed font supplies the starting name, style and size, so it must not be null once
		// the element is present, and only the children given replace them.
		String fontname = font.getName();
		int style = font.getStyle();
		int size = font.getSize();
		for (String startTag = in.getStartTag(); startTag != null; startTag = in
				.getStartTag())
			if ("name".equals(startTag))
				fontname = in.readXml();
			else if ("style".equals(startTag))
				style = Integer.parseInt(in.readXml());
			else if ("size".equals(startTag))
				size = Integer.parseInt(in.readXml());
			else
				break;
		if (!in.checkEndTag(name))
			throw XmlInReader.newXmlInReaderExceptionTagExpected(name);
		// The font name "null" returns RdFont.NULL_FONT, ignoring style and size.
		if ("null".equals(fontname))
			return RdFont.NULL_FONT;
		// Style is converted from the generic numbering; for example name Dialog, style 2 and size
		// 12 give new Font("Dialog", Font.BOLD, 12).
		return new Font(fontname, getJavaStyle(style), size);
	}

	/**
	 * Generic style.
	 * 
	 * @param st
	 *            generic style
	 * @return style in the sense of Java styles
	 */
	public static int getJavaStyle(int st) {
		switch (st) {
		// Generic styles run from 1 to 4; 1 and any unknown value fall through to PLAIN.
		case 2:
			return Font.BOLD;
		case 3:
			return Font.ITALIC;
		case 4:
			return Font.ITALIC | Font.BOLD;
		default:
			return Font.PLAIN;
		}
	}

	/**
	 * Java styles.
	 * 
	 * @param st
	 *            java style
	 * @return generic style, 0 if unknown
	 */
	public static int getXcnfStyle(int st) {
		switch (st) {
		// Inverse of getJavaStyle: PLAIN maps to 1, so getJavaStyle(getXcnfStyle(s)) returns s for
		// each of the four Java styles.
		case Font.PLAIN:
			return 1;
		case Font.BOLD:
			return 2;
		case Font.ITALIC:
			return 3;
		case Font.BOLD | Font.ITALIC:
			return 4;
		default:
			return 0;
		}
	}

	@Override
	public String toString() {
		// No fields are added, so the result is just the simple class name with empty braces, for
		// example XtTableNode{}.
		return MoreObjects.toStringHelper(this).toString();
	}
}
