package xcnf.exportPackage;

import com.google.common.base.Strings;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IExportModel;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescRoundedDouble;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Writes one model per sheet into a single streaming workbook. Several sheets can share one
 * instance by calling setSheetName, setParameter and setModel before each export; the file is only
 * written when the last-sheet flag is set.
 */
public final class XlsxExport
{
	private static final Logger logger = LoggerFactory.getLogger(XlsxExport.class);

	private static final int ROW_LOG_INTERVAL = 1000;

	/** A pattern that matches common forbidden Chars in names used for sheets. */
	private static final Pattern FORBIDDENCHARS_REGEXP = Pattern.compile("[\\\\/\\*\\[\\]:\\?]");

	private final SXSSFWorkbook myXlsxWorkbook = new SXSSFWorkbook();

	/**
	 * Both date formats are registered once per workbook; getDateCellStyle only reuses their
	 * indices.
	 */
	private final short dateOnlyIndex = myXlsxWorkbook.createDataFormat().getFormat("dd.MM.yyyy");
	private final short dateTimeIndex = myXlsxWorkbook.createDataFormat().getFormat("dd.MM.yyyy, hh:mm:ss");
	/**
	 * -1 means the current value has no format of its own, and getCellStyle then leaves the
	 * style's data format unchanged.
	 */
	private short myDataFormatIndex = -1;

	/** key value store with the computacated XSSFCellStyle information. */
	private final Map<String, XSSFCellStyle> myStyleTable = new HashMap<>();

	/** The target name of the sheet. */
	private String mySheetName;
	/** First sheet indicates the start of the export has to be reported. */
	private boolean myFirstSheet = true;
	/** Last sheet indicates the stream and document have to be closed properly. */
	private boolean myLastSheet = true;

	/** The document holding the configuration parameter. */
	private ViewModel parameterModel;

	/** The model to export. */
	private IExportModel myModel;

	/** The foreground color to use for values with no own color given. */
	private Color foreground;

	/** The background color to use for values with no own color given. */
	private Color background;

	/** The alignment of current value. */
	private int myAlignment;

	/** The Path, where a xlsx file was written to. */
	private final Path exportPath;

	private final ProgressTracker tracker;

	XlsxExport(Path exportPath, ProgressTracker tracker)
	{
		this.exportPath = exportPath;
		this.tracker = tracker;
	}

	public boolean export() throws IOException
	{
		// Without setSheetName the sheet takes the export file's name.
		final var xlsxSheet = mySheetName != null ? myXlsxWorkbook.createSheet(mySheetName) : myXlsxWorkbook.createSheet(exportPath.getFileName().toString());

		final int columnCount = myModel.getColumnCount();

		int rowCount;

		if(columnCount > XlsxWriter.EXCEL_COLUMN_EXPORT_LIMIT)
			tracker.info("Auf Grund einer Beschränkung von Excel werden nur die ersten " + XlsxWriter.EXCEL_COLUMN_EXPORT_LIMIT + " Spalten exportiert!");

		printColumnNames(xlsxSheet);

		int allCount = 0;
		int count = 0;

		// Rewinds so the row loop starts at the first record, even if the model was read before.
		myModel.rewind();

		if(myFirstSheet)
			tracker.info("Export-Start...");
		
		tracker.issue("Erzeuge Tabellenblatt "+Strings.nullToEmpty(mySheetName)+"...");

		// Row 0 holds the headers from printColumnNames, so data starts at row 1.
		rowCount = 1;

		// export value by value
		while(myModel.hasMore())
		{
			SXSSFRow row = xlsxSheet.createRow(rowCount++);

			for(int k = 0; k < Math.min(columnCount, XlsxWriter.EXCEL_COLUMN_EXPORT_LIMIT); k++)
				writeValue(row, k);

			allCount++;
			count++;

			// Logs progress every 1000 rows; allCount keeps the running total for the message.
			if(count >= ROW_LOG_INTERVAL)
			{
				tracker.info("Zeile " + allCount + "...");
				count = 0;
			}

			myModel.next();
		}

		// Earlier sheets stay in the workbook until the last sheet writes the file. dispose runs
		// in finally so the temporary files backing the streamed rows are removed even when
		// writing fails.
		if(myLastSheet)
		{
			// last sheet? so write the file
			try
			(
				final var str = new BufferedOutputStream(Files.newOutputStream( exportPath ));
			)
			{
				myXlsxWorkbook.write(str);
			}
			finally
			{
				myXlsxWorkbook.dispose();
			}
		}

		tracker.info("Tabellenblattende");

		if(myLastSheet)
			tracker.issue("Exportende");

		return false;
	}


	/**
	 * initializes the <code>myDataFormatIndex</code> with the data format
	 * of the current value of the exported model.
	 */
	private void initalizeFormat()
	{
		final String format = myModel.getDataFormat(true);

		// Looked up again for every value, because the model's format can change per cell.
		this.myDataFormatIndex = format != null ? myXlsxWorkbook.createDataFormat().getFormat(format) : -1;
	}

	/**
	 * writes the label text to the specified position, using the current model
	 * information for style.
	 *
	 * @param value label text.
	 * @param row The current moving row.
	 * @param column The column location.
	 */
	private void writeLabel(final String value, final SXSSFRow row, int column)
	{
		final SXSSFCell cell = row.createCell(column, CellType.STRING);

		// Wrapping is only turned on when the text holds a line break; otherwise Excel shows it on
		// one line.
		cell.setCellStyle(getCellStyle(value.indexOf('\n') != -1));

		cell.setCellValue(value);
	}

	/**
	 * writes the given number value to the specified position, using the current model
	 * information for style.
	 *
	 * @param value number value.
	 * @param row The current moving row.
	 * @param column The column location.
	 */
	private void writeNumber(final Number value, final SXSSFRow row, int column)
	{
		final SXSSFCell cell = row.createCell(column, CellType.NUMERIC);

		cell.setCellStyle(getCellStyle(false));

		cell.setCellValue(value.doubleValue());
	}

	/**
	 * writes the given date (with time) to the specified position, using the current model
	 * information for style.
	 *
	 * @param value date value.
	 * @param row The current moving row.
	 * @param column The column location.
	 */
	private void writeDate(final Date value, final SXSSFRow row, int column)
	{
		final SXSSFCell cell = row.createCell(column, CellType.NUMERIC);

		cell.setCellStyle(getDateCellStyle(false));

		// The date is stored as a numeric cell; only the style's date format makes Excel show it
		// as a date.
		cell.setCellValue(value);
	}

	/**
	 * writes the given date (without time) to the specified position, using the current model
	 * information for style.
	 *
	 * @param value date value.
	 * @param row The current moving row.
	 * @param column The column location.
	 */
	private void writeDateOnly(final Date value, final SXSSFRow row, int column)
	{
		final SXSSFCell cell = row.createCell(column, CellType.NUMERIC);

		cell.setCellStyle(getDateCellStyle(true));

		cell.setCellValue(value);
	}

	/**
	 * writes the given boolean value to the specified position, using the current model
	 * information for style.
	 *
	 * @param value boolean value.
	 * @param row The current moving row.
	 * @param column The column location.
	 */
	private void writeBoolean(final Boolean value, final SXSSFRow row, int column)
	{
		final SXSSFCell cell = row.createCell(column, CellType.BOOLEAN);

		cell.setCellStyle(getCellStyle(false));

		cell.setCellValue(value != null && value.booleanValue());
	}

	private void writeBlank(final SXSSFRow row, int column)
	{
		final SXSSFCell cell = row.createCell(column, CellType.BLANK);

		cell.setCellStyle(getCellStyle(false));
	}

	/**
	 * small method to cache the current <code>CellStyle</code> of the writeLabel/writeNumber methods.
	 */
	private CellStyle getCellStyle(final boolean wrap)
	{
		// Every field that affects the style is part of the key, so each combination builds one
		// shared style. Excel files allow only a limited number of cell styles. Example: a
		// non-wrapped value with alignment 2 and format index 164 gives a key of the form
		// "1/<background>/<foreground>/2/164".
		final String key = (wrap ? "0" : "1")+"/"+ background + "/"+ foreground +"/"+ myAlignment +"/"+ myDataFormatIndex;

		return myStyleTable.computeIfAbsent(key, missingKey ->
		{
			XSSFCellStyle style = createDefaultStyle();

			style.setWrapText(wrap);

			// Black is the default font color, so no font is created for it.
			if(foreground != null && !foreground.equals(Color.BLACK))
			{
				final XSSFFont f = myXlsxWorkbook.getXSSFWorkbook().createFont();

				f.setColor(new XSSFColor(foreground.equals(Color.WHITE) ? new Color(254,255,255) : foreground, myXlsxWorkbook.getXSSFWorkbook().getStylesSource().getIndexedColors()));

				style.setFont(f);
			}

			if (myDataFormatIndex != -1)
				style.setDataFormat(myDataFormatIndex);

			return style;
		});
	}

	private XSSFCellStyle createDefaultStyle()
	{
		var style = myXlsxWorkbook.getXSSFWorkbook().createCellStyle();

		style.setBorderTop(BorderStyle.DOTTED);
		style.setBorderLeft(BorderStyle.DOTTED);
		style.setBorderRight(BorderStyle.DOTTED);
		style.setBorderBottom(BorderStyle.DOTTED);

		// writeValue replaces a missing background with white, so every data cell gets a solid
		// fill.
		if(background != null)
		{
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			style.setFillForegroundColor(new XSSFColor(background, myXlsxWorkbook.getXSSFWorkbook().getStylesSource().getIndexedColors()));
		}

		// 0 keeps Excel's default alignment.
		if (myAlignment != 0)
			style.setAlignment(alignToXlsx(myAlignment));

		return style;
	}

	/**
	 * generates and caches a <code>XSSFCellStyle</code> with the
	 * informations supplied by the contexted model.
	 *
	 * @param dateOnly If <code>true</code>, only the date will be written;
	 *     otherwise the date and time.
	 * @return The generated <code>XSSFCellStyle</code> from the current
	 *     the foreground/background class fields and the alignement of the
	 *     current value.
	 */
	private XSSFCellStyle getDateCellStyle(final boolean dateOnly)
	{
		// The "d" prefix keeps date keys apart from getCellStyle keys in the same map. The format
		// index is left out because it is fixed by dateOnly.
		final String key = (dateOnly ? "d0" : "d1")+"/"+ background + "/"+ foreground +"/"+ myAlignment;

		return myStyleTable.computeIfAbsent(key, missingKey ->
		{
			final XSSFCellStyle style = createDefaultStyle();

			style.setDataFormat( (dateOnly ? dateOnlyIndex : dateTimeIndex) );

			if(!Color.BLACK.equals(foreground))
			{
				final XSSFFont f = myXlsxWorkbook.getXSSFWorkbook().createFont();

				f.setColor(new XSSFColor(foreground, myXlsxWorkbook.getXSSFWorkbook().getStylesSource().getIndexedColors()));

				style.setFont(f);
			}

			return style;
		});
	}

	/**
	 * translates the "namedstyle" of aligment to the a correct enum constant of the
	 * <code>POI</code> class HorizontalAlignment.
	 *
	 * @param align The align constant (1 for center, 2 for right, otherwise left).
	 * @return A corresponding value of enum <code>HorizontalAlignment</code>.
	 */
	static HorizontalAlignment alignToXlsx(final int align)
	{
		// These codes differ from XlsxWriter's constants, where 1 is LEFT and 3 is CENTER, so the
		// two kinds of value must not be mixed.
		switch (align)
		{
			case 1:
				return HorizontalAlignment.CENTER;
			case 2:
				return HorizontalAlignment.RIGHT;
			default:
				return HorizontalAlignment.LEFT;
		}
	}

	/**
	 * prints the column names.
	 *
	 * @param sheet The current sheet to print in.
	 */
	private void printColumnNames(final SXSSFSheet sheet)
	{
		int columnIndex;

		// Created once per sheet and shared by all header cells.
		CellStyle format = myXlsxWorkbook.createCellStyle();
		CellStyle wrapFormat = myXlsxWorkbook.createCellStyle();

		wrapFormat.setWrapText(true);

		SXSSFRow row = sheet.createRow(0);

		// Only the first columns up to Excel's limit get a header, as export() writes only those.
		int columnCount = Math.min(myModel.getColumnCount(), XlsxWriter.EXCEL_COLUMN_EXPORT_LIMIT);

		for (columnIndex = 0; columnIndex < columnCount; columnIndex++)
		{
			AbstractColumnDesc columnDesc = myModel.getColumnDesc(columnIndex);

			SXSSFCell cell = row.createCell(columnIndex, CellType.STRING);

			// If the TXT_XCNF parameter is true, the internal column names are written with no
			// style and columns keep their default width. A missing or null parameter counts as
			// false.
			if(Objects.requireNonNullElse(ViewModels.<Boolean>getValueAt(parameterModel, 0, "TXT_XCNF", Boolean.class), Boolean.FALSE))
			{
				cell.setCellValue(columnDesc.columnName);
			}
			else
			{
				String columnLabel = myModel.getColumnHeader(columnIndex);

				columnLabel = Utilities.convertLabel(columnLabel, true);

				cell.setCellStyle((columnLabel.indexOf('\n') != -1 ? wrapFormat : format));

				cell.setCellValue(columnLabel);

				int width = getColWidthForXlsx(columnDesc);

				sheet.setColumnWidth(columnIndex, width);
			}
		}
	}

	/**
	 * sets the telling sheet name.
	 *
	 * @param sheetName The name to used in an excelsheet.
	 * @param firstSheet Indicator that this is the first sheet ever.
	 * @param lastSheet Indicator that this is the last sheet ever.
	 */
	void setSheetName(String sheetName, boolean firstSheet, boolean lastSheet)
	{
		// Excel forbids \ / * [ ] : ? in sheet names, and each one becomes "_". For example,
		// "A/B:C" becomes "A_B_C". sheetName must not be null.
		this.mySheetName = FORBIDDENCHARS_REGEXP.matcher(sheetName).replaceAll("_");
		this.myFirstSheet = firstSheet;
		this.myLastSheet = lastSheet;
	}

	void setParameter(ViewModel model)
	{
		this.parameterModel = model;
	}

	void setModel(IExportModel model)
	{
		this.myModel = model;
	}

	/**
	 * handler for the writing of <code>ColumnDesc</code> values
	 * of type <code>Date</code> to the excel spreadsheet document.
	 *
	 * @param row The excel row.
	 * @param column The column index.
	 * @param value The displayed (string representation) of the date to write.
	 * @param columnDesc The columnDescription of the written value.
	 */
	private void writeDateValue(final SXSSFRow row, int column, final String value, final AbstractColumnDesc columnDesc)
	{
		try
		{
			// If the text can't be turned back into a date, it is written as a text cell instead.
			var date = (Date) columnDesc.silentlyLoadInitialValue(value);

			// The cast holds because writeValue only calls this for ColumnDescDate.
			if (((ColumnDescDate)columnDesc).isDateOnly())
				writeDateOnly(date, row, column);
			else
				writeDate(date, row, column);
		}
		catch (ParseException exc)
		{
			logger.debug("", exc);

			writeLabel(value, row, column);
		}
	}

	/**
	 * writes the given boolean value depending of the export settings either
	 * as numerical(0/1) or "text" to the excelsheet.
	 *
	 * @param row The excel row.
	 * @param column The column index.
	 */
	private void writeBooleanValue(final SXSSFRow row, int column)
	{
		// Uses the original value, not its display string. A null value gives a blank cell,
		// display mode 2 gives a real boolean cell, and any other mode gives 1 or 0 as a number.
		Boolean value = (Boolean) myModel.getColumnDesc(column).loadValue(myModel.getOriginalValue(column));

		if (value == null)
			writeBlank(row, column);
		else if (myModel.getValDisplay(column) == 2)
			writeBoolean(value, row, column);
		else
			if (value.booleanValue())
				writeNumber(Double.valueOf("1"), row, column);
			else
				writeNumber(Double.valueOf("0"), row, column);
	}

	/**
	 * Writes a number to the excelsheet.
	 *
	 * @param row The excel row.
	 * @param column The column index.
	 * @param value The displayed (string representation) of the number to write.
	 * @param columnDesc The columnDescription of the written value.
	 */
	private void writeNumberValue(final SXSSFRow row, int column, final String value, final AbstractColumnDesc columnDesc)
	{
		Number doubleValue = null;

		// typeParams is used as a DecimalFormat pattern. If the pattern is invalid or parsing
		// fails, the plain parse below is tried.
		if (!(columnDesc instanceof ColumnDescRoundedDouble) && columnDesc.typeParams != null)
		{
			try
			{
				NumberFormat numberFormat = new DecimalFormat(columnDesc.typeParams);

				if (!value.isEmpty())
					doubleValue = numberFormat.parse(value);
			}
			catch (ParseException | IllegalArgumentException exc)
			{
				// das ganze textuelle Format muss im <code>columnDesc.typeParams</code> stehen für die Erkennung
				logger.debug("Parsing via typeParams failed", exc);
			}
		}

		try
		{
			// A decimal comma is read as a point, so "3,5" becomes 3.5. "1.234,5" becomes
			// "1.234.5", fails, and is written as text, as is an empty string.
			if (doubleValue == null)
				doubleValue = Double.valueOf(value.replace(',', '.'));

			writeNumber(doubleValue, row, column);
		}
		catch (NumberFormatException exc)
		{
			logger.debug("", exc);

			writeLabel(value, row, column);
		}
	}

	/**
	 * The central method, delegating all values to their concrete value handler.
	 *
	 * @param row The excel row.
	 * @param column The column index.
	 */
	private final void writeValue(SXSSFRow row, int column)
	{
		AbstractColumnDesc columnDesc = myModel.getColumnDesc(column);

		Object value = myModel.getValueAt(column);

		// Colors, alignment and format are stored in fields that the style methods read. They must
		// be set before any write call, and a missing color is replaced by black or white.
		foreground = Objects.requireNonNullElse(myModel.getForeGround(), Color.BLACK);
		background = Objects.requireNonNullElse(myModel.getBackGround(), Color.WHITE);
		myAlignment = myModel.getAlignment();

		initalizeFormat();

		// A null value becomes "".
		final String stringValue = Objects.toString(value, "");

		// delegate by typeof(value)
		if (columnDesc instanceof ColumnDescDate)
			writeDateValue(row, column, stringValue, columnDesc);
		else if (columnDesc instanceof ColumnDescBoolean)
			writeBooleanValue(row, column);
		else if (myModel.isNumber(column))
			writeNumberValue(row, column, stringValue, columnDesc);
		else // Fallback ALL
			writeLabel(stringValue, row, column);
	}

	/**
	 * devide the width of a specifid column about approx. 6,8.
	 *
	 * @param columnDesc The column description of the column to export.
	 */
	private static int getColWidthForXlsx(final AbstractColumnDesc columnDesc)
	{
		// An export width of 0 falls back to the column width, which is at least 7. For example, a
		// column width of 68 gives 68 / 6.8 = 10, so 10 * 260 = 2600. A column width of 5 uses 7,
		// giving 1, so 260. The result is capped at 255 * 256, the widest column a sheet allows.
		int width = (int) (((columnDesc.columnExportWidth > 0 ? columnDesc.columnExportWidth : Math.max(7, columnDesc.columnWidth)) / 6.8));

		return Math.min(width * 260, 255 * 256);
	}
}
