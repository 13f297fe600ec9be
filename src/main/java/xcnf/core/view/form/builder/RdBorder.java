package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Stream;

import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Converts borders between the item model, xml and java borders.
 * <p>
 * A border is kept in a group of columns per base type: T (the border of the item or table),
 * T_INSIDE (an inside border, making T a compound border) and LI (the border inside a titled
 * border). The column names are the base type's prefix followed by BORDER_TYPE (1 empty, 2 line,
 * 3 no border, 4 titled, 5 etched; null or 0 the default border), E_TOP, E_LEFT, E_BOTTOM, E_RIGHT
 * (empty border), L_RED, L_GREEN, L_BLUE (colour of a line border, highlight of an etched border,
 * title colour), L_THICKNESS, L_ROUNDED, ET_ETCH, ET_RED, ET_GREEN, ET_BLUE (etch type and shadow),
 * T_TEXT, T_FNAME, T_FSTYLE, T_FSIZE, T_JUST, T_POS (titled border).
 */
public final class RdBorder {

	/**
	 * The column groups of a border in the item model.
	 */
	public enum BorderBaseType {
		T("T_"), T_INSIDE("T_I_"), LI("LI_");

		private final String columnNamePrefix;

		BorderBaseType(String columnNamePrefix) {
			this.columnNamePrefix = columnNamePrefix;
		}

		public String getColumnNamePrefix() {
			return columnNamePrefix;
		}
	}

	/**
	 * Marker border for an explicit "no border" entry.
	 */
	static final RdNoBorder RD_NO_BORDER = new RdNoBorder();

	private static final int EMPTY = 1;
	private static final int LINE = 2;
	private static final int NO_BORDER = 3;
	private static final int TITLED = 4;
	private static final int ETCHED = 5;

	private static final String[] COLUMNS = { "BORDER_TYPE", "E_TOP", "E_LEFT", "E_BOTTOM", "E_RIGHT", "L_RED",
			"L_GREEN", "L_BLUE", "L_THICKNESS", "L_ROUNDED", "ET_ETCH", "ET_RED", "ET_GREEN", "ET_BLUE", "T_TEXT",
			"T_FNAME", "T_FSTYLE", "T_FSIZE", "T_JUST", "T_POS" };

	/**
	 * Static helpers only; never instantiated.
	 */
	private RdBorder() {
	}

	/**
	 * @return the column names of the base type for the given unprefixed names
	 */
	public static Stream<String> columnNamesForBaseType(BorderBaseType baseType, String... columns) {
		return Arrays.stream(columns).map(baseType.getColumnNamePrefix()::concat);
	}

	/**
	 * @return the border columns of the base type that the model has
	 */
	public static Stream<String> existingColumnsForBaseType(ViewModel model, BorderBaseType baseType) {
		return columnNamesForBaseType(baseType, COLUMNS).filter(columnName -> model.findColumn(columnName) >= 0);
	}

	/**
	 * @return true if the row has a border type set in the given column
	 */
	static boolean hasDefaultBorder(ViewModel model, int row, String borderTypeColumn) {
		return ViewModels.getValueAt(model, row, borderTypeColumn) != null;
	}

	/**
	 * @return true if any border column of the row (all base types) is modified
	 */
	static boolean isBorderModified(ViewModel model, int row) {
		return allColumns(model).anyMatch(columnName -> ViewModels.isModified(model, row, columnName));
	}

	static void resetBorderModified(ViewModel model, int row) {
		allColumns(model).forEach(columnName -> ViewModels.setModified(model, row, columnName, false));
	}

	private static Stream<String> allColumns(ViewModel model) {
		return Stream.of(BorderBaseType.values()).flatMap(baseType -> existingColumnsForBaseType(model, baseType));
	}

	// -------------------------------------------------------------- model to border

	/**
	 * Builds the border of the row.
	 *
	 * @param withInside true to add the T_INSIDE border (base type T only), giving a compound border
	 * @return the border, {@link #RD_NO_BORDER} for "no border", null for the default border
	 */
	static Border modelToBorder(ViewModel model, int row, boolean withInside, BorderBaseType baseType) {
		Border border = singleBorder(model, row, baseType);
		if (withInside && baseType == BorderBaseType.T) {
			Border inside = singleBorder(model, row, BorderBaseType.T_INSIDE);
			if (inside != null) {
				return border != null ? new CompoundBorder(border, inside) : inside;
			}
		}
		return border;
	}

	private static Border singleBorder(ViewModel model, int row, BorderBaseType baseType) {
		Integer type = getInteger(model, row, baseType, "BORDER_TYPE");
		if (type == null) {
			return null;
		}
		switch (type) {
		case EMPTY:
			return new EmptyBorder(getInt(model, row, baseType, "E_TOP", 0), getInt(model, row, baseType, "E_LEFT", 0),
					getInt(model, row, baseType, "E_BOTTOM", 0), getInt(model, row, baseType, "E_RIGHT", 0));
		case LINE:
			return new LineBorder(getColor(model, row, baseType, "L_"), getInt(model, row, baseType, "L_THICKNESS", 1),
					Boolean.TRUE.equals(getValue(model, row, baseType, "L_ROUNDED")));
		case NO_BORDER:
			return RD_NO_BORDER;
		case TITLED:
			Border inner = baseType != BorderBaseType.LI ? singleBorder(model, row, BorderBaseType.LI) : null;
			String title = (String) getValue(model, row, baseType, "T_TEXT");
			Font font = null;
			int fontColumn = model.findColumn(baseType.getColumnNamePrefix() + "T_FNAME");
			if (fontColumn >= 0 && RdFont.hasDefaultFont(model, row, baseType.getColumnNamePrefix() + "T_FNAME")) {
				font = RdFont.modelToFont(model, row, fontColumn, Defaults.SYSTEM_DEFAULT_FONT);
			}
			return new TitledBorder(inner, title != null ? title : "",
					getInt(model, row, baseType, "T_JUST", TitledBorder.DEFAULT_JUSTIFICATION),
					getInt(model, row, baseType, "T_POS", TitledBorder.DEFAULT_POSITION), font,
					getColor(model, row, baseType, "L_"));
		case ETCHED:
			return new EtchedBorder(getInt(model, row, baseType, "ET_ETCH", EtchedBorder.LOWERED),
					getColor(model, row, baseType, "L_"), getColor(model, row, baseType, "ET_"));
		default:
			return null;
		}
	}

	// -------------------------------------------------------------- border to model

	/**
	 * Puts the border into the row: a compound border given for base type T goes into T and
	 * T_INSIDE, the inner border of a titled border into LI. The columns of the base type are
	 * cleared first; null leaves them cleared (default border).
	 */
	static void borderToModel(Border border, ViewModel model, int row, BorderBaseType baseType) {
		model.setListenersDisabled(true);
		try {
			clear(model, row, baseType);
			if (baseType == BorderBaseType.T) {
				clear(model, row, BorderBaseType.T_INSIDE);
			}
			if (border instanceof CompoundBorder && baseType == BorderBaseType.T) {
				CompoundBorder compoundBorder = (CompoundBorder) border;
				singleToModel(compoundBorder.getOutsideBorder(), model, row, baseType);
				singleToModel(compoundBorder.getInsideBorder(), model, row, BorderBaseType.T_INSIDE);
			} else {
				singleToModel(border, model, row, baseType);
			}
		} finally {
			model.setListenersDisabled(false);
		}
	}

	private static void clear(ViewModel model, int row, BorderBaseType baseType) {
		existingColumnsForBaseType(model, baseType).forEach(columnName -> ViewModels.silentSetValue(model,
				columnName.endsWith("L_ROUNDED") ? Boolean.FALSE : null, row, columnName));
	}

	private static void singleToModel(Border border, ViewModel model, int row, BorderBaseType baseType) {
		if (border == null) {
			return;
		}
		if (border instanceof RdNoBorder) {
			setValue(model, row, baseType, "BORDER_TYPE", NO_BORDER);
		} else if (border instanceof TitledBorder) {
			TitledBorder titledBorder = (TitledBorder) border;
			setValue(model, row, baseType, "BORDER_TYPE", TITLED);
			setValue(model, row, baseType, "T_TEXT", titledBorder.getTitle());
			setValue(model, row, baseType, "T_JUST", titledBorder.getTitleJustification());
			setValue(model, row, baseType, "T_POS", titledBorder.getTitlePosition());
			int fontColumn = model.findColumn(baseType.getColumnNamePrefix() + "T_FNAME");
			if (fontColumn >= 0 && titledBorder.getTitleFont() != null) {
				RdFont.fontToModel(titledBorder.getTitleFont(), model, row, fontColumn, null);
			}
			setColor(model, row, baseType, "L_", titledBorder.getTitleColor());
			if (baseType != BorderBaseType.LI) {
				clear(model, row, BorderBaseType.LI);
				singleToModel(titledBorder.getBorder(), model, row, BorderBaseType.LI);
			}
		} else if (border instanceof LineBorder) {
			LineBorder lineBorder = (LineBorder) border;
			setValue(model, row, baseType, "BORDER_TYPE", LINE);
			setColor(model, row, baseType, "L_", lineBorder.getLineColor());
			setValue(model, row, baseType, "L_THICKNESS", lineBorder.getThickness());
			setValue(model, row, baseType, "L_ROUNDED", lineBorder.getRoundedCorners());
		} else if (border instanceof EtchedBorder) {
			EtchedBorder etchedBorder = (EtchedBorder) border;
			setValue(model, row, baseType, "BORDER_TYPE", ETCHED);
			setValue(model, row, baseType, "ET_ETCH", etchedBorder.getEtchType());
			setColor(model, row, baseType, "L_", etchedBorder.getHighlightColor());
			setColor(model, row, baseType, "ET_", etchedBorder.getShadowColor());
		} else if (border instanceof EmptyBorder) {
			Insets insets = ((EmptyBorder) border).getBorderInsets();
			setValue(model, row, baseType, "BORDER_TYPE", EMPTY);
			setValue(model, row, baseType, "E_TOP", insets.top);
			setValue(model, row, baseType, "E_LEFT", insets.left);
			setValue(model, row, baseType, "E_BOTTOM", insets.bottom);
			setValue(model, row, baseType, "E_RIGHT", insets.right);
		}
	}

	// -------------------------------------------------------------- model to xml

	/**
	 * Writes the border of the row as read by XtTableNode.xmlToBorder. Nothing is written for the
	 * default border.
	 *
	 * @param withInside true to write the T_INSIDE border as well (base type T only), as a compound
	 *        border
	 */
	static void borderToXml(XmlOutWriter writer, RdToXmlOptions inout, ViewModel model, int row,
			BorderBaseType baseType, boolean withInside) throws IOException {
		boolean hasInside = withInside && baseType == BorderBaseType.T
				&& getInteger(model, row, BorderBaseType.T_INSIDE, "BORDER_TYPE") != null;
		if (hasInside && getInteger(model, row, baseType, "BORDER_TYPE") != null) {
			writer.putSTag("compoundBorder");
			writer.nl();
			singleToXml(writer, inout, model, row, baseType);
			singleToXml(writer, inout, model, row, BorderBaseType.T_INSIDE);
			writer.putETag("compoundBorder");
		} else if (hasInside) {
			singleToXml(writer, inout, model, row, BorderBaseType.T_INSIDE);
		} else {
			singleToXml(writer, inout, model, row, baseType);
		}
	}

	private static void singleToXml(XmlOutWriter writer, RdToXmlOptions inout, ViewModel model, int row,
			BorderBaseType baseType) throws IOException {
		Integer type = getInteger(model, row, baseType, "BORDER_TYPE");
		if (type == null) {
			return;
		}
		switch (type) {
		case EMPTY:
			writer.putSTag("emptyBorder");
			writer.nl();
			writeInteger(writer, "top", model, row, baseType, "E_TOP");
			writeInteger(writer, "left", model, row, baseType, "E_LEFT");
			writeInteger(writer, "bottom", model, row, baseType, "E_BOTTOM");
			writeInteger(writer, "right", model, row, baseType, "E_RIGHT");
			writer.putETag("emptyBorder");
			break;
		case LINE:
			writer.putSTag("lineBorder");
			writer.nl();
			RdColor.writeColor(writer, "color", getColor(model, row, baseType, "L_"));
			writeInteger(writer, "thickness", model, row, baseType, "L_THICKNESS");
			writer.writeXml("rounded", Boolean.TRUE.equals(getValue(model, row, baseType, "L_ROUNDED")) ? "1" : "0");
			writer.putETag("lineBorder");
			break;
		case NO_BORDER:
			writer.putSTag("noBorder");
			writer.putETag("noBorder");
			break;
		case TITLED:
			writer.putSTag("titledBorder");
			writer.nl();
			if (baseType != BorderBaseType.LI) {
				singleToXml(writer, inout, model, row, BorderBaseType.LI);
			}
			Object title = getValue(model, row, baseType, "T_TEXT");
			if (title != null) {
				writer.writeXml("title", title.toString());
			}
			writeInteger(writer, "pos", model, row, baseType, "T_POS");
			writeInteger(writer, "just", model, row, baseType, "T_JUST");
			String fontColumn = baseType.getColumnNamePrefix() + "T_FNAME";
			if (model.findColumn(fontColumn) >= 0) {
				Font parentFont = RdFont.getNnFont(Defaults.getFont(inout.defaults, "bdFont"));
				RdFont.fontToXml(writer, "font", model, row, fontColumn, parentFont);
			}
			RdColor.writeColor(writer, "color", getColor(model, row, baseType, "L_"));
			writer.putETag("titledBorder");
			break;
		case ETCHED:
			writer.putSTag("etchedBorder");
			writer.nl();
			writeInteger(writer, "et", model, row, baseType, "ET_ETCH");
			RdColor.writeColor(writer, "color", getColor(model, row, baseType, "L_"));
			RdColor.writeColor(writer, "shadow", getColor(model, row, baseType, "ET_"));
			writer.putETag("etchedBorder");
			break;
		default:
			break;
		}
	}

	private static void writeInteger(XmlOutWriter writer, String tag, ViewModel model, int row,
			BorderBaseType baseType, String column) throws IOException {
		Integer value = getInteger(model, row, baseType, column);
		if (value != null) {
			writer.writeXml(tag, value.toString());
		}
	}

	// -------------------------------------------------------------- column access

	private static Object getValue(ViewModel model, int row, BorderBaseType baseType, String column) {
		int index = model.findColumn(baseType.getColumnNamePrefix() + column);
		return index >= 0 ? model.getValueAt(row, index) : null;
	}

	/**
	 * @return the value, null also for 0 (the default) in the BORDER_TYPE column
	 */
	private static Integer getInteger(ViewModel model, int row, BorderBaseType baseType, String column) {
		Object value = getValue(model, row, baseType, column);
		if (value == null) {
			return null;
		}
		int intValue = ((Number) value).intValue();
		return "BORDER_TYPE".equals(column) && intValue == 0 ? null : intValue;
	}

	private static int getInt(ViewModel model, int row, BorderBaseType baseType, String column, int defaultValue) {
		Integer value = getInteger(model, row, baseType, column);
		return value != null ? value : defaultValue;
	}

	/**
	 * @return the colour of the RED, GREEN and BLUE columns after the prefix; null if unset or -1
	 */
	private static Color getColor(ViewModel model, int row, BorderBaseType baseType, String prefix) {
		String[] columns = columnNamesForBaseType(baseType, prefix + "RED", prefix + "GREEN", prefix + "BLUE")
				.toArray(String[]::new);
		if (model.findColumn(columns[0]) < 0) {
			return null;
		}
		Color color = RdColor.modelToColor(model, row, columns);
		return color instanceof RdNullColor ? null : color;
	}

	private static void setColor(ViewModel model, int row, BorderBaseType baseType, String prefix, Color color) {
		if (color == null || color instanceof RdNullColor) {
			return;
		}
		setValue(model, row, baseType, prefix + "RED", color.getRed());
		setValue(model, row, baseType, prefix + "GREEN", color.getGreen());
		setValue(model, row, baseType, prefix + "BLUE", color.getBlue());
	}

	private static void setValue(ViewModel model, int row, BorderBaseType baseType, String column, Object value) {
		int index = model.findColumn(baseType.getColumnNamePrefix() + column);
		if (index >= 0) {
			model.silentSetValue(value, row, index);
		}
	}
}
