package xcnf.core.view.form.builder;

import java.awt.Color;
import java.io.IOException;

import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Converts colours between the item model (red, green and blue columns), xml and java colours: the
 * table or item background (T_BG_*) and the label foreground (L_FG_*). All three columns null
 * means the default colour; -1 means no colour ({@link #NULL_COLOR}).
 */
final class RdColor {

	/**
	 * Marker colour for an explicit "no colour" entry, written as -1 -1 -1.
	 */
	public static final RdNullColor NULL_COLOR = new RdNullColor();

	private static final String[] T_BG = { "T_BG_RED", "T_BG_GREEN", "T_BG_BLUE" };

	private static final String[] L_FG = { "L_FG_RED", "L_FG_GREEN", "L_FG_BLUE" };

	/**
	 * Static helpers only; never instantiated.
	 */
	private RdColor() {
	}

	static void tBgColorToXml(XmlOutWriter writer, ViewModel model, int row) throws IOException {
		colorToXml(writer, "bg", model, row, T_BG);
	}

	static void lFgColorToXml(XmlOutWriter writer, ViewModel model, int row) throws IOException {
		colorToXml(writer, "fg", model, row, L_FG);
	}

	static void tBgColorToModel(Color color, ViewModel model, int row) {
		colorToModel(color, model, row, T_BG);
	}

	static void lFgColorToModel(Color color, ViewModel model, int row) {
		colorToModel(color, model, row, L_FG);
	}

	static Color tBgModelToColor(ViewModel model, int row) {
		return modelToColor(model, row, T_BG);
	}

	static Color lFgModelToColor(ViewModel model, int row) {
		return modelToColor(model, row, L_FG);
	}

	static boolean tBgHasDefaultColor(ViewModel model, int row) {
		return hasColor(model, row, T_BG);
	}

	static boolean lFgHasDefaultColor(ViewModel model, int row) {
		return hasColor(model, row, L_FG);
	}

	static boolean tBgIsColorModified(ViewModel model, int row) {
		return isModified(model, row, T_BG);
	}

	static boolean lFgIsColorModified(ViewModel model, int row) {
		return isModified(model, row, L_FG);
	}

	static void tBgResetColorModified(ViewModel model, int row) {
		resetModified(model, row, T_BG);
	}

	static void lFgResetColorModified(ViewModel model, int row) {
		resetModified(model, row, L_FG);
	}

	/**
	 * Writes the colour of the columns as
	 * <pre>
	 * &lt;name&gt;&lt;red&gt;r&lt;/red&gt;&lt;green&gt;g&lt;/green&gt;&lt;blue&gt;b&lt;/blue&gt;&lt;/name&gt;
	 * </pre>
	 * Nothing is written when all three columns are null.
	 */
	private static void colorToXml(XmlOutWriter writer, String name, ViewModel model, int row, String[] columns)
			throws IOException {
		if (!hasColor(model, row, columns)) {
			return;
		}
		Color color = modelToColor(model, row, columns);
		writeColor(writer, name, color);
	}

	/**
	 * Writes a java colour as read by XtTableNode.xmlToColor; NULL_COLOR is written as -1 -1 -1,
	 * null writes nothing.
	 */
	static void writeColor(XmlOutWriter writer, String name, Color color) throws IOException {
		if (color == null) {
			return;
		}
		boolean isNull = color instanceof RdNullColor;
		writer.putSTag(name);
		writer.writeXml("red", Integer.toString(isNull ? -1 : color.getRed()));
		writer.writeXml("green", Integer.toString(isNull ? -1 : color.getGreen()));
		writer.writeXml("blue", Integer.toString(isNull ? -1 : color.getBlue()));
		writer.putETag(name);
	}

	private static void colorToModel(Color color, ViewModel model, int row, String[] columns) {
		Integer[] values = new Integer[3];
		if (color instanceof RdNullColor) {
			values = new Integer[] { -1, -1, -1 };
		} else if (color != null) {
			values = new Integer[] { color.getRed(), color.getGreen(), color.getBlue() };
		}
		model.setListenersDisabled(true);
		for (int i = 0; i < 3; i++) {
			ViewModels.silentSetValue(model, values[i], row, columns[i]);
		}
		model.setListenersDisabled(false);
	}

	/**
	 * @return null when all three columns are null, NULL_COLOR when one holds -1, else the colour
	 *         (a null part counts as 0)
	 */
	static Color modelToColor(ViewModel model, int row, String[] columns) {
		if (!hasColor(model, row, columns)) {
			return null;
		}
		int[] values = new int[3];
		for (int i = 0; i < 3; i++) {
			Integer value = ViewModels.getValueAt(model, row, columns[i], Integer.class);
			values[i] = value != null ? value : 0;
			if (values[i] == -1) {
				return NULL_COLOR;
			}
		}
		return new Color(values[0], values[1], values[2]);
	}

	static boolean hasColor(ViewModel model, int row, String[] columns) {
		for (String column : columns) {
			if (ViewModels.getValueAt(model, row, column) != null) {
				return true;
			}
		}
		return false;
	}

	private static boolean isModified(ViewModel model, int row, String[] columns) {
		for (String column : columns) {
			if (ViewModels.isModified(model, row, column)) {
				return true;
			}
		}
		return false;
	}

	private static void resetModified(ViewModel model, int row, String[] columns) {
		for (String column : columns) {
			ViewModels.setModified(model, row, column, false);
		}
	}
}
