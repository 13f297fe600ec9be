/*
 * Keeps an item row's border and colour columns consistent, and decides which of its cells may be
 * edited and which must be filled. After each cell write, setValueAt picks one follow-up handler
 * from the edited column's name. That handler either clears the columns of a border group (T,
 * T_INSIDE or LI) to fit the newly chosen border type, or copies a null or -1 blue value into the
 * matching green and red columns. isCellEditable reads TYPE and the border type columns, and
 * through isBorderEditable it allows only the columns on the edit list of the group's current
 * type. checkValueAt and isNotNull enforce colour ranges and the mandatory layout columns, and
 * insert numbers each new row.
 */
package xcnf.core.view.model;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.form.builder.RdBorder;

public final class ItemModel extends WidthModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Unprefixed names of the columns left editable for each border type; isBorderEditable passes
	 * the matching array through RdBorder.columnNamesForBaseType for the group being checked, so
	 * one list serves T, T_INSIDE and LI.
	 */
	private final static String[] EMPTY_BORDER_EDIT_COLUMNS = new String[] { "E_TOP", "E_LEFT", "E_BOTTOM", "E_RIGHT" };
	private final static String[] LINE_BORDER_EDIT_COLUMNS = new String[] { "L_RED", "L_GREEN", "L_BLUE", "L_THICKNESS", "L_ROUNDED" };
	private final static String[] TITLED_BORDER_EDIT_COLUMNS = new String[] { "L_RED", "L_GREEN", "L_BLUE", "T_TEXT", "T_FNAME", "T_FSTYLE", "T_FSIZE", "T_JUST", "T_POS" };
	private final static String[] ETCHED_BORDER_EDIT_COLUMNS = new String[] { "L_RED", "L_GREEN", "L_BLUE", "ET_ETCH", "ET_RED", "ET_GREEN", "ET_BLUE" };

	/**
	 * Running number that insert writes into NR; as an int field it starts at 0 per instance and
	 * is post-incremented, so the first inserted row gets 0 and the next gets 1.
	 */
	private int lfdNr;

	/**
	 * @deprecated Use {@link #ItemModel(ViewContext) the configurable constructor} instead.
	 */
	@Deprecated(since = "11.1", forRemoval = true)
	public ItemModel() {
		this(null);
	}

	/**
	 * @param context context holding the required resources
	 */
	@ConfigurableConstructor
	public ItemModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext context) {
		super(context);
	}

	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		// The new value is stored first because the handlers below read it back from the model;
		// for example, setBorderType reads the border type column that was just written.
		super.setValueAt(value, row, column);
		// At most one handler runs per write, chosen by the edited column; writes to any other
		// column need no follow-up.
		if (ViewModels.isColumnIndexAnyOf(this, column, "T_BORDER_TYPE")) {
			setBorderType(row, RdBorder.BorderBaseType.T);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "T_I_BORDER_TYPE")) {
			setBorderType(row, RdBorder.BorderBaseType.T_INSIDE);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "T_BG_BLUE")) {
			setDefaultOrNullColor(row, "T_BG_BLUE", "T_BG_GREEN", "T_BG_RED");
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "T_L_BLUE")) {
			setDefaultOrNullColorForL(row, RdBorder.BorderBaseType.T);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "T_I_L_BLUE")) {
			setDefaultOrNullColorForL(row, RdBorder.BorderBaseType.T_INSIDE);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "T_ET_BLUE")) {
			setDefaultOrNullColorForEt(row, RdBorder.BorderBaseType.T);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "T_I_ET_BLUE")) {
			setDefaultOrNullColorForEt(row, RdBorder.BorderBaseType.T_INSIDE);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "LI_L_BLUE")) {
			setDefaultOrNullColorForL(row, RdBorder.BorderBaseType.LI);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "LI_ET_BLUE")) {
			setDefaultOrNullColorForEt(row, RdBorder.BorderBaseType.LI);
		} else if (ViewModels.isColumnIndexAnyOf(this, column, "L_FG_BLUE")) {
			setDefaultOrNullColor(row, "L_FG_BLUE", "L_FG_GREEN", "L_FG_RED");
		}
	}

	/**
	 * Writes the same value into every column name that RdBorder derives from the given names for
	 * this base type.
	 */
	private void setSuperValue(Object value, int row, RdBorder.BorderBaseType baseType, String... columns) {
		RdBorder.columnNamesForBaseType(baseType, columns).forEach(columnName -> super.setValue(value, row, super.findColumn(columnName)));
	}

	private void setBorderType(int row, RdBorder.BorderBaseType baseType) {
		Integer btype = ViewModels.getValueAt(this, row, baseType.getColumnNamePrefix() + "BORDER_TYPE", Integer.class);
		// A null or 0 type clears the whole group: btype itself (null or 0) is written into every
		// column RdBorder reports as existing for this base type, and rounded is reset to FALSE.
		if ((btype == null) || (btype == 0)) { // switch auf btype == null würde eine NullPointerException werfen
			RdBorder.existingColumnsForBaseType(this, baseType)
				.mapToInt(columnName -> super.findColumn(columnName))
				.forEach(columnIndex -> super.setValueAt(btype, row, columnIndex));
			setSuperValue(Boolean.FALSE, row, baseType, "L_ROUNDED");
		} else {
			// Each recognised type nulls a fixed set of columns for this group; for example, type
			// 1 nulls L_RED, L_GREEN, L_BLUE, L_THICKNESS and ET_ETCH. Any value other than 1, 2,
			// 4 or 5 falls through and changes nothing.
			switch (btype) {
			case 2: // LineBorder
				setSuperValue(null, row, baseType, "E_TOP", "E_LEFT", "E_BOTTOM", "E_RIGHT", "ET_ETCH", "ET_RED", "ET_GREEN", "ET_BLUE", "T_TEXT");
				// Outside the inner titled group, types 1, 2 and 5 also empty the LI group, while
				// type 4 keeps it; this matches isCellEditable, which opens LI columns only when T
				// or T_I holds type 4.
				if (baseType != RdBorder.BorderBaseType.T_INSIDE) {setLiBorderNull(row);}
				break;
			case 1: // EmptyBorder
				setSuperValue(null, row, baseType, "L_RED", "L_GREEN", "L_BLUE", "L_THICKNESS", "ET_ETCH");
				setSuperValue(Boolean.FALSE, row, baseType, "L_ROUNDED");
				if (baseType != RdBorder.BorderBaseType.T_INSIDE) {setLiBorderNull(row);}
				break;
			case 5: // Etched Border
				setSuperValue(null, row, baseType, "E_TOP", "E_LEFT", "E_BOTTOM", "E_RIGHT", "L_THICKNESS", "ET_ETCH");
				setSuperValue(Boolean.FALSE, row, baseType, "L_ROUNDED");
				if (baseType != RdBorder.BorderBaseType.T_INSIDE) {setLiBorderNull(row);}
				break;
			case 4: // Titled Border
				setSuperValue(null, row, baseType, "E_TOP", "E_LEFT", "E_BOTTOM", "E_RIGHT", "L_THICKNESS", "ET_RED", "ET_GREEN", "ET_BLUE", "T_TEXT");
				setSuperValue(Boolean.FALSE, row, baseType, "L_ROUNDED");
				break;
			}
		}
	}

	private void setLiBorderNull(int row) {
		// Walks column indices from LI_BORDER_TYPE to LI_ET_BLUE, so it relies on the LI columns
		// lying contiguously in the model; LI_L_ROUNDED gets FALSE and every other column gets
		// null.
		for (int k = ViewModels.findColumn(this, "LI_BORDER_TYPE"); k <= ViewModels.findColumn(this, "LI_ET_BLUE"); k++) {
			if (ViewModels.isColumnIndexAnyOf(this, k, "LI_L_ROUNDED")) {
				super.setValueAt(Boolean.FALSE, row, k);
			} else {
				super.setValueAt(null, row, k);
			}
		}
	}

	private void setDefaultOrNullColorForL(int row, RdBorder.BorderBaseType baseType) {
		// Both helpers build the colour column names from the group's prefix and hand them to
		// setDefaultOrNullColor in the order blue, green, red.
		setDefaultOrNullColor(row, baseType.getColumnNamePrefix() + "L_BLUE", baseType.getColumnNamePrefix() + "L_GREEN", baseType.getColumnNamePrefix() + "L_RED");
	}

	private void setDefaultOrNullColorForEt(int row, RdBorder.BorderBaseType baseType) {
		setDefaultOrNullColor(row, baseType.getColumnNamePrefix() + "ET_BLUE", baseType.getColumnNamePrefix() + "ET_GREEN", baseType.getColumnNamePrefix() + "ET_RED");
	}

	private void setDefaultOrNullColor(int row, String blueColumnName, String greenColumnName, String redColumnName) {
		Integer value = ViewModels.getValueAt(this, row, blueColumnName, Integer.class);
		// Blue drives the triple: when blue is null or -1, that same value is copied into green
		// and red; any other blue value returns here and leaves them unchanged. Example: blue -1
		// gives green -1 and red -1.
		if ((value != null) && (value != -1)) {return;}
		super.setValueAt(value, row, super.findColumn(greenColumnName));
		super.setValueAt(value, row, super.findColumn(redColumnName));
	}

	@Override
	public String checkValueAt(final Object value, final int rowIndex, final int columnIndex) {
		// Cells that cannot be edited are never validated and report no error.
		if (!isCellEditable(rowIndex, columnIndex)) {return null;}
		boolean error = false;
		// Blue colour values arrive as String and must parse to an int from -1 to 255; "256" sets
		// the error flag, "-1" passes, and a non-numeric string makes parseInt throw.
		if ((value != null) && ViewModels.isColumnIndexAnyOf(this, columnIndex, "T_BG_BLUE", "T_L_BLUE", "T_I_L_BLUE", "T_ET_BLUE", "T_I_ET_BLUE", "LI_L_BLUE", "LI_ET_BLUE", "L_FG_BLUE")) {
			int intValue = Integer.parseInt((String) value);
			if ((intValue < -1) || (intValue > 255)) {error = true;}
		}
		if (value == null) {
			// These layout columns are mandatory, so a null value returns this message at once,
			// before any range message.
			if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "CLS", "RWS", "HALIGN", "VALIGN")) {
				return "Bedingung: Wert != null verletzt";
			}
		}
		return error ? ("Bedingung: " + -1 + " <= Wert <= " + 255 + " verletzt") : null;
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		// The border type selectors are locked when TYPE is 17; LI_BORDER_TYPE additionally needs
		// T_BORDER_TYPE or, failing that, T_I_BORDER_TYPE to equal 4.
		if (ViewModels.isColumnIndexAnyOf(this, column, "T_BORDER_TYPE", "T_I_BORDER_TYPE", "LI_BORDER_TYPE")) {
			Integer type = ViewModels.getValueAt(this, row, "TYPE", Integer.class);
			if ((type != null) && (type == 17)) {return false;}
			if (ViewModels.isColumnIndexAnyOf(this, column, "LI_BORDER_TYPE")) {
				Integer borderType = ViewModels.getValueAt(this, row, "T_BORDER_TYPE", Integer.class);
				if (borderType == null) {return false;}
				if (borderType != 4) { // Titled
					borderType = ViewModels.getValueAt(this, row, "T_I_BORDER_TYPE", Integer.class);
					if ((borderType == null) || (borderType != 4)) {return false;}
				}
			}
		} else if ((ViewModels.findColumn(this, "T_E_TOP") <= column) && (column <= ViewModels.findColumn(this, "T_ET_BLUE"))) {
			if (!isBorderEditable(row, column, RdBorder.BorderBaseType.T)) {return false;}
		} else if ((ViewModels.findColumn(this, "T_I_E_TOP") <= column) && (column <= ViewModels.findColumn(this, "T_I_ET_BLUE"))) {
			if (!isBorderEditable(row, column, RdBorder.BorderBaseType.T_INSIDE)) {return false;}
		} else if ((ViewModels.findColumn(this, "LI_E_TOP") <= column) && (column <= ViewModels.findColumn(this, "LI_ET_BLUE"))) {
			// LI detail columns need the same outer type 4 as LI_BORDER_TYPE and, in addition,
			// must be on the edit list for the LI type.
			Integer borderType = (Integer) super.getValueAt(row, ViewModels.findColumn(this, "T_BORDER_TYPE"));
			if (borderType == null) {return false;}
			if (borderType != 4) { // Titled
				borderType = (Integer) super.getValueAt(row, ViewModels.findColumn(this, "T_I_BORDER_TYPE"));
				if ((borderType == null) || (borderType != 4)) {return false;}
			}
			if (!isBorderEditable(row, column, RdBorder.BorderBaseType.LI)) {return false;}
		}
		if (ViewModels.isColumnIndexAnyOf(this, column, "CLS", "RWS", "HALIGN", "VALIGN")) {
			Integer type = (Integer) super.getValueAt(row, ViewModels.findColumn(this, "TYPE"));
			// TYPE null, 15, 23 or 24 locks these columns; isNotNull uses the same TYPE values to
			// decide when they are mandatory.
			if ((type == null) || (type == 15) || (type == 23) || (type == 24)) {return false;}
		}
		// Passing the checks above only permits editing; the superclass can still refuse.
		return super.isCellEditable(row, column);
	}

	private boolean isBorderEditable(int row, int column, RdBorder.BorderBaseType baseType) {
		Integer btype = ViewModels.getValueAt(this, row, baseType.getColumnNamePrefix() + "BORDER_TYPE", Integer.class);
		// A null or unrecognised border type makes every column of the group read-only.
		if (btype == null) {return false;}
		switch (btype) {
		case 2: // LineBorder
			return ViewModels.isColumnIndexAnyOf(this, column, RdBorder.columnNamesForBaseType(baseType, LINE_BORDER_EDIT_COLUMNS).toArray(String[]::new));
		case 1: // EmptyBorder
			return ViewModels.isColumnIndexAnyOf(this, column, RdBorder.columnNamesForBaseType(baseType, EMPTY_BORDER_EDIT_COLUMNS).toArray(String[]::new));
		case 5: // Etched
			return ViewModels.isColumnIndexAnyOf(this, column, RdBorder.columnNamesForBaseType(baseType, ETCHED_BORDER_EDIT_COLUMNS).toArray(String[]::new));
		case 4: // Titled
			return ViewModels.isColumnIndexAnyOf(this, column, RdBorder.columnNamesForBaseType(baseType, TITLED_BORDER_EDIT_COLUMNS).toArray(String[]::new));
		default:
			return false;
		}
	}

	@Override
	protected int insert(final int linkRowIndex) {
		final int row1 = super.insert(linkRowIndex);
		// The counter is written through the superclass setter, bypassing this class's setValueAt
		// handlers.
		super.setValueAt(lfdNr++, row1, ViewModels.findColumn(this, "NR"));
		return row1;
	}

	@Override
	public boolean isNotNull(final int row, final int columnIndex) {
		// These columns are mandatory exactly when TYPE is set and is not 15, 23 or 24, which are
		// the cases where isCellEditable allows editing; otherwise the superclass decides.
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "CLS", "RWS", "HALIGN", "VALIGN")) {
			Integer type = (Integer) super.getValueAt(row, ViewModels.findColumn(this, "TYPE"));
			if ((type != null) && (type != 15) && (type != 23) && (type != 24)) {return true;}
		}
		return super.isNotNull(row, columnIndex);
	}
}
