/*
 * Writes single values into an xlsx workbook, one sheet at a time, and then saves the whole
 * workbook to writePath. openSheet must come before addValue, because addValue creates its rows on
 * the sheet that openSheet last created. addValue picks the cell kind from the runtime type of the
 * value, the INTERNAL/EXTERNAL valueType and the requested excelType. The add methods then build
 * cells whose styles are cached by wrap flag and alignment. The style cache lives as long as the
 * writer and is shared by every sheet, while the row cache is reset for each new sheet.
 * writeAndClose ends the writer's use.
 */
package xcnf.exportPackage;

import com.google.common.base.Strings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.model.ViewModel;

public final class XlsxWriter
{
	private static final Logger logger = LoggerFactory.getLogger(XlsxWriter.class);

	public static final int EXCEL_COLUMN_EXPORT_LIMIT = 16384;

	public static final int INTERNAL = 1;
	public static final int EXTERNAL = 2;

	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 3;

	public static final int NUMBER = 1;
	public static final int DATE = 2;
	public static final int STRING = 4;
	public static final int BOOLEAN = 8;

	private final SXSSFWorkbook myXlsxWorkbook;

	private SXSSFSheet myXlsxSheet;

	/** The alignment of current value. */
	private int myAlignment = LEFT;

	/** key value store with the computacated XSSFCellStyle information. */
	private final Map<String, CellStyle> styleMap = new HashMap<>();

	/** A mapping of the offset to already instanced rows for this sheet. */
	private final Map<Integer, SXSSFRow> rowMap = new HashMap<>();

	/** The path/file to write to. */
	private final Path writePath;

	public XlsxWriter(Path writePath)
	{
		this(writePath, true);
	}

	XlsxWriter(Path writePath, boolean enableStreaming)
	{
		this.writePath = writePath;
		// The default SXSSF workbook keeps a window of recent rows in memory and flushes older
		// ones to temporary files. A window of -1 keeps every row in memory, so earlier rows stay
		// reachable.
		this.myXlsxWorkbook = enableStreaming ? new SXSSFWorkbook() : new SXSSFWorkbook(-1);
	}

	public void writeAndClose() throws IOException
	{
		// The workbook is written even if it has no sheets. The finally block disposes the
		// temporary row files and closes the workbook whether or not the write succeeds, so the
		// writer cannot be used again.
		try(var writeStr = new BufferedOutputStream( Files.newOutputStream(writePath) ))
		{
			myXlsxWorkbook.write(writeStr);
		}
		finally
		{
			myXlsxWorkbook.dispose();
			myXlsxWorkbook.close();
		}
	}

	public void openSheet(String sheetName)
	{
		// Without a name, the sheet takes the file name of writePath, including its extension. The
		// row cache is cleared because its row offsets belong to the previous sheet.
		myXlsxSheet = myXlsxWorkbook.createSheet((sheetName != null ? sheetName : writePath.getFileName().toString()));
		rowMap.clear();
	}

	void addValue(Object value, int valueType, int alignment, int excelType, int dstRow, int dstColumn)
	{
		addValue(null, -1, -1, value, valueType, alignment, excelType, dstRow, dstColumn);
	}

	public void addValue(ViewModel model, int row, int column, Object value, int valueType, int alignment, int excelType, int dstRow, int dstColumn)
	{
		// Each dstRow is created once per sheet, so later values for the same row add cells to it
		// instead of creating the row again.
		var excelRow = rowMap.computeIfAbsent(dstRow, key -> myXlsxSheet.createRow(dstRow));

		myAlignment = alignment;

		AbstractColumnDesc columnDesc = null;

		if(model != null)
			columnDesc = model.getColumnDesc(column);

		// A ValueAdapter carries its own column description, which replaces the one taken from the
		// model.
		if(value instanceof ValueAdapter)
		{
			columnDesc = ((ValueAdapter)value).getColumnDesc();
			value = ((ValueAdapter)value).getValue();
		}

		if(value instanceof Date)
		{
			// When a Date arrives with a column description, that description must be a
			// ColumnDescDate because of this cast.
			final boolean dateOnly = (columnDesc != null && ((ColumnDescDate) columnDesc).isDateOnly());

			// INTERNAL dates become numeric cells with a date format. Other value types render the
			// date as text through the column description, or through toString when there is none.
			if(valueType == INTERNAL)
			{
				if(dateOnly)
					addDateOnly((Date)value, excelRow, dstColumn);
				else
					addDate((Date)value, excelRow, dstColumn);
			}
			else
			{
				if(columnDesc != null)
				{
					String renderedValue = columnDesc.getRenderedValue(model, row, value);

					addText(renderedValue, excelRow, dstColumn);
				}
				else
				{
					addText(value.toString(), excelRow, dstColumn);
				}
			}
		}
		else if(value instanceof Boolean)
		{
			// true is written as 1.0 under NUMBER or "1" under STRING, and false as 0.0 or "0".
			// Any excelType other than NUMBER, STRING or BOOLEAN writes no cell at all.
			switch (excelType)
			{
				case NUMBER -> {
					var doubleValue = ((Boolean) value).booleanValue() ? Double.valueOf("1") : Double.valueOf("0");

					addNumber(doubleValue, excelRow, dstColumn);
				}
				case STRING -> {
					String text = ((Boolean) value).booleanValue() ? "1" : "0";

					addText(text, excelRow, dstColumn);
				}
				case BOOLEAN -> addBoolean((Boolean) value, excelRow, dstColumn);
			}
		}
		else if(value != null)
		{
			if(valueType == INTERNAL)
			{
				if(excelType == NUMBER)
				{
					// A non-Double value is parsed from its text, for example "3,5" becomes 3.5
					// and Integer 42 becomes 42.0. Text that cannot be parsed throws
					// NumberFormatException out of addValue.
					if(!(value instanceof Double))
					{
						// convert a decimal comma to a point before parsing
						value = Double.valueOf(value.toString().replace(',', '.'));
					}
					addNumber((Number)value, excelRow, dstColumn);
				}
				else
				{
					addText(value.toString(), excelRow, dstColumn);
				}
			}
			else
			{
				if(columnDesc != null)
				{
					boolean rend = true;

					// A String value under a non-string column description is taken as already
					// rendered and is not rendered a second time.
					if(!(columnDesc instanceof ColumnDescString) && value instanceof String)
						rend = false;

					// bei ColumnDescString entfällt die Prüfung ob String-Value
					String renderedValue = rend ? columnDesc.getRenderedValue(model, row, value) : value.toString();

					if(excelType == NUMBER)
					{
						try
						{
							// A decimal comma is accepted, for example "1234,5" becomes 1234.5. A
							// grouped value such as "1.234,5" turns into "1.234.5", fails to parse
							// and is written as text.
							var numberValue = Double.valueOf(renderedValue.replace(',', '.'));

							addNumber(numberValue, excelRow, dstColumn);
						}
						catch(NumberFormatException exc)
						{
							logger.debug("", exc);

							addText(renderedValue, excelRow, dstColumn);
						}
					}
					else
					{
						addText(renderedValue, excelRow, dstColumn);
					}

				}
				else
				{
					addText(value.toString(), excelRow, dstColumn);
				}
			}
		}
		else if(columnDesc != null)
		{
			// For a null value, the column description renders it, and a null result is written as
			// an empty string.
			var renderedValue = Strings.nullToEmpty( columnDesc.getRenderedValue(model, row, value) );

			if(excelType == NUMBER)
			{
				try
				{
					var numberValue = Double.valueOf(renderedValue.replace(',', '.'));

					addNumber(numberValue, excelRow, dstColumn);
				}
				catch(NumberFormatException exc)
				{
					logger.debug("", exc);

					addText(renderedValue, excelRow, dstColumn);
				}
			}
			else
			{
				addText(renderedValue, excelRow, dstColumn);
			}
		}
		else
		{
			// A null value without a column description still creates an empty text cell, so the
			// cell carries the border style.
			addText("", excelRow, dstColumn);
		}
	}

	private void addLabel(String labelText, SXSSFRow row, int column)
	{
		SXSSFCell cell = row.createCell(column, CellType.STRING);

		// Text containing a line break gets the wrapping style, so the line breaks show in the
		// cell.
		cell.setCellStyle(getCellStyle(labelText.indexOf('\n') != -1));

		cell.setCellValue(labelText);
	}

	private void addNumber(Number numberValue, SXSSFRow row, int column)
	{
		SXSSFCell cell = row.createCell(column, CellType.NUMERIC);

		cell.setCellStyle(getCellStyle(false));

		// The cast requires a Double. Every caller in this class passes one, converting first
		// where needed.
		cell.setCellValue(((Double) numberValue).doubleValue());
	}

	private void addDate(Date dateValue, SXSSFRow row, int column)
	{
		SXSSFCell cell = row.createCell(column, CellType.NUMERIC);

		cell.setCellStyle(getDateCellStyle(false));

		cell.setCellValue(dateValue);
	}

	private void addDateOnly(Date dateValue, SXSSFRow row, int column)
	{
		SXSSFCell cell = row.createCell(column, CellType.NUMERIC);

		cell.setCellStyle(getDateCellStyle(true));

		cell.setCellValue(dateValue);
	}

	private static HorizontalAlignment getAlign(int align)
	{
		return switch(align)
		{
			case RIGHT  -> HorizontalAlignment.RIGHT;
			case CENTER -> HorizontalAlignment.CENTER;
			default -> HorizontalAlignment.LEFT;
		};
	}

	/**
	 * small method to cache the current <code>CellStyle</code> of the addLabel/addNumber methods.
	 */
	private CellStyle getCellStyle(boolean wrap)
	{
		// The key holds only the wrap flag and the alignment, for example "0/2" for wrapped,
		// right-aligned text.
		final var key = (wrap ? "0" : "1")+"/"+ myAlignment;

		var style = styleMap.get(key);

		if(style == null)
		{
			style = createStyle(wrap);

			// Alignment 0 keeps the default alignment. Any value other than RIGHT or CENTER maps
			// to LEFT.
			if(myAlignment != 0)
				style.setAlignment(getAlign(myAlignment));

			styleMap.put(key, style);
		}

		return style;
	}

	private CellStyle createStyle(boolean wrap)
	{
		final var style = myXlsxWorkbook.createCellStyle();

		style.setBorderTop(BorderStyle.DOTTED);
		style.setBorderLeft(BorderStyle.DOTTED);
		style.setBorderRight(BorderStyle.DOTTED);
		style.setBorderBottom(BorderStyle.DOTTED);

		if(wrap)
			style.setWrapText(true);

		return style;
	}

	/**
	 * small method to cache the current <code>CellStyle</code> of the addDate methods.
	 */
	private CellStyle getDateCellStyle(boolean dateOnly)
	{
		// The "d" prefix keeps date keys apart from the plain keys, which start with "0" or "1".
		final var key = (dateOnly ? "d0" : "d1")+"/"+ myAlignment;

		var style = styleMap.get(key);

		if(style == null)
		{
			style = createStyle(false);

			final var dataFormat = myXlsxWorkbook.createDataFormat();

			// getFormat returns the index of an existing format string or registers it, so
			// repeated calls do not add duplicate formats.
			final var index = (dateOnly ? dataFormat.getFormat("dd.MM yyyy") : dataFormat.getFormat("dd.MM yyyy hh:mm:ss"));

			style.setDataFormat(index);

			if(myAlignment != 0)
				style.setAlignment(getAlign(myAlignment));

			styleMap.put(key, style);
		}

		return style;
	}

	/**
	 * handler to wite a <code>String</code> value to the excelsheet at location (row, column).
	 *
	 * @param labelText The value to write as <code>String</code>.
	 * @param row The row of the excelsheet to write.
	 * @param column The column of the excelsheet to write.
	 */
	private void addText(String labelText, SXSSFRow row, int column)
	{
		addLabel(labelText, row, column);
	}

	private void addBoolean(Boolean value, SXSSFRow row, int column)
	{
		SXSSFCell cell = row.createCell(column, CellType.BOOLEAN);

		cell.setCellStyle(getCellStyle(false));

		// A null Boolean is written as false.
		cell.setCellValue(value != null && value.booleanValue());
	}
}
