/*
 * Renders a string value as a date label whose form setParams chooses. The value is split at its
 * first space into a year part and a number part. Depending on the mode, the output is the year
 * alone, a month or quarter name before the year, or only the name taken from the first part.
 * Non-string values get the default rendering.
 */
package xcnf.exportPackage;

import java.awt.Component;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;

public final class CrossDateRenderer extends XcnfDefaultRenderer {

	private enum DateType {
		YEAR,
		MONTH,
		MONTH_ONLY,
		QUARTER,
		QUARTER_ONLY
	}
	private DateType myType = DateType.YEAR;

	public CrossDateRenderer() {
	}

	/**
	 * Used by makeClone so a clone keeps the mode.
	 */
	protected CrossDateRenderer(CrossDateRenderer original) {
		super(original);
		myType = original.myType;
	}

	@Override
	public CellRenderer makeClone() {
		return new CrossDateRenderer(this);
	}

	@Override
	public void setParams(String params) {
		// Unknown text leaves the current mode, YEAR by default, unchanged.
		switch (params) {
			case "year": myType  = DateType.YEAR; break;
			case "month": myType  = DateType.MONTH; break;
			case "monthOnly": myType = DateType.MONTH_ONLY; break;
			case "quarter": myType = DateType.QUARTER; break;
			case "quarterOnly": myType = DateType.QUARTER_ONLY; break;
			default:
		}
	}

	@Override
	public Component getModelCellRendererComponent(IDataModel model, Object value, int row, int column) {
		if (!(value instanceof String)) {
			return super.getModelCellRendererComponent(model, value, row, column);
		}
		String year = (String) value;
		String other = null;

		// In MONTH mode the value "X 3" splits into "X" and "3" and renders as "Mrz X".
		int pos = year.indexOf(' ');
		if (pos != -1) {
			other = year.substring(pos + 1);
			year = year.substring(0, pos);
		}

		String result;
		switch (myType) {
			case YEAR: result = "";  break;
			case MONTH: result = getMonth(other) + " ";  break;
			// Here the whole first part is the number and the year is blanked: "11" renders as
			// "Nov".
			case MONTH_ONLY: result = getMonth(year);  year = ""; break;
			case QUARTER: result = getQuarter(other) + " ";  break;
			case QUARTER_ONLY:  result = getQuarter(year);  year = ""; break;
			default: result = "";
		}
		setText(result + year);

		return getLabel();
	}

	/**
	 * Numbers outside 1 to 12 give "???"; text that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private static String getMonth(String month) {
		switch (Integer.parseInt(month)) {
			case 1: return "Jan";
			case 2: return "Feb";
			case 3: return "Mrz";
			case 4: return "Apr";
			case 5: return "Mai";
			case 6: return "Jun";
			case 7: return "Jul";
			case 8: return "Aug";
			case 9: return "Sep";
			case 10: return "Okt";
			case 11: return "Nov";
			case 12: return "Dez";
			default: return "???";
		}
	}

	/**
	 * Quarters 1 to 4 map to three-month spans; any other number gives "???".
	 */
	private static String getQuarter(String quarter) {
		switch (Integer.parseInt(quarter)) {
			case 1: return "Jan-Marz";
			case 2: return "Apr-Jun";
			case 3: return "Jul-Sep";
			case 4: return "Okt-Dez";
			default: return "???";
		}
	}
}
