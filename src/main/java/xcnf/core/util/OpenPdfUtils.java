package xcnf.core.util;

import com.google.common.primitives.Ints;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class OpenPdfUtils {

	/**
	 * "Off" is the standard off state of a PDF checkbox.
	 */
	private static final String UNCHECKED_CHECKBOX = "Off";
	private static final String CHECKED_CHECKBOX = "Yes";
	/**
	 * Checkbox field names of the form "name#value" stand for one bit of an integer column, for
	 * example "OPTIONS#4" for bit 4.
	 */
	private static final char CHECKBOX_NAME_VALUE_SEPERATOR = '#';

	private OpenPdfUtils() {
	}

	/**
	 *
	 * @param name         Prefix for the name of the new (empty PDF document)
	 * @param pdfVorlage   The PDF template
	 * @throws IOException
	 */
	public static void printEmtpyPdf(final String name, final URL pdfVorlage) throws IOException {
		// Creating file for export
		final File file = File.createTempFile(name, ".pdf");
		// Opening original PDF and destination stream
		try (
				final PdfReader reader = new PdfReader(pdfVorlage);
				final OutputStream outStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()));) {
			// Stamper for creating template
			final PdfStamper stamper = new PdfStamper(reader, outStream);
			// Closing the stamper writes the document, so it must close before the output stream
			// and before the file is opened.
			stamper.close();
		}
		// Open the created file
		Desktop.getDesktop().open(file);
	}

	/**
	 * Maps one row in the FORM-fields of the PDF template
	 *
	 * @param model
	 * @param row
	 * @param pdfVorlage      The PDF to fill in
	 * @param pdfDest         The destination where the filled PDF should be
	 *                        exported
	 * @param openPdfConfig   Configuration corresponding to the PDF template
	 * @throws IOException
	 */
	public static void maskToPdf(final ViewModel model, final int row, final PdfFormConfiguration openPdfConfig,
			final URL pdfVorlage,
			final File pdfDest) throws IOException {
		// Opening original PDF and destination stream
		try (
				final PdfReader reader = new PdfReader(pdfVorlage);
				final OutputStream outStream = new BufferedOutputStream(Files.newOutputStream(pdfDest.toPath()));) {
			// Stamper for overwriting form-fields in PDF
			final PdfStamper stamper = new PdfStamper(reader, outStream);
			// Obtaining existing fields of the reader (PDF)
			final AcroFields form = stamper.getAcroFields();
			final Map<String, AcroFields.Item> allFields = form.getAllFields();
			for (final String fieldKey : allFields.keySet()) {
				String fieldValue = "";
				String pdfFieldName = fieldKey;
				// If checkBox: split the load into get pdfFieldName and fieldValue
				if (fieldKey.indexOf(CHECKBOX_NAME_VALUE_SEPERATOR) >= 0) {
					// "OPTIONS#4" splits into ["OPTIONS", "4"]; the configuration is looked up
					// with the upper-cased PDF name.
					final String[] checkFieldArray = StringUtils.split(fieldKey, CHECKBOX_NAME_VALUE_SEPERATOR);
					pdfFieldName = checkFieldArray[0];
					fieldValue = checkFieldArray[1];
				}
				final String xcnfFieldName = openPdfConfig.getXcnfFieldName(pdfFieldName.toUpperCase());
				// Model values to write into the PDF fields
				if (!openPdfConfig.isColumnExportable(model, row, xcnfFieldName)) {
					continue;
				}
				final Object maskValue = ViewModels.getValueAtQuietly(model, row, xcnfFieldName);
				// The type is read with the full field key, which still contains any "#value"
				// suffix.
				switch (form.getFieldType(fieldKey)) {
				// Possible FieldTypes are defined in AcroFields
				// eg. AcroFields.FIELD_TYPE_NONE = 0;
				case AcroFields.FIELD_TYPE_PUSHBUTTON:
					// Button		|
				case AcroFields.FIELD_TYPE_SIGNATURE:
					// Signature	|
				case AcroFields.FIELD_TYPE_LIST:
					// list		| ignore
				case AcroFields.FIELD_TYPE_NONE:
					// None 		|
					break;
				case AcroFields.FIELD_TYPE_CHECKBOX:
					setPdfCheckBox(form, pdfFieldName, fieldValue, maskValue,
							openPdfConfig.getCheckboxExportValue());
					break;
				case AcroFields.FIELD_TYPE_RADIOBUTTON:
					// radio button
					form.setField(pdfFieldName, maskValue == null ? "" : maskValue.toString());
					break;
				case AcroFields.FIELD_TYPE_TEXT:
					// text
					form.setField(pdfFieldName,
							ViewModels.findColumnDesc(model, xcnfFieldName).getRenderedValue(model, row, maskValue));
					break;
				case AcroFields.FIELD_TYPE_COMBO:
					// combo
					form.setField(pdfFieldName, maskValue == null ? "" : maskValue.toString());
					break;
				}
			}
			stamper.close();
		}
	}

	private static void setPdfCheckBox(final AcroFields form, String fieldName, final String fieldValue,
			final Object maskValue, final String checkboxExportValue) throws IOException {
		// An Integer column needs a "#value" suffix on the field name; without one fieldValue is
		// "" and parseInt throws. With mask 6, "X#4" is checked because 6 & 4 = 4, while "X#1"
		// gives 0 and is left as it is in the template rather than set to Off.
		if (maskValue instanceof Integer) {
			final int valueMask = (Integer) maskValue;
			final int valuePdf = Integer.parseInt(fieldValue);
			if ((valueMask & valuePdf) != 0) { // evaluate whether bit is set
				fieldName = fieldName + CHECKBOX_NAME_VALUE_SEPERATOR + valuePdf;
				form.setField(fieldName, checkboxExportValue);
			}
		} else if (maskValue instanceof Boolean) {
			// Boolean and String columns always set the box to either the export value or Off;
			// other value types leave the field unchanged.
			final String valueMask = (Boolean) maskValue ? checkboxExportValue : UNCHECKED_CHECKBOX;
			form.setField(fieldName, valueMask);
		} else if (maskValue instanceof String) {
			final String checkValue = maskValue.equals(checkboxExportValue)
					? checkboxExportValue
					: UNCHECKED_CHECKBOX;
			form.setField(fieldName, checkValue);
		}
	}

	/**
	 * Create a row of FORM fields values in full size and reverse XCNF
	 * FieldName
	 *
	 * @param openPdfConfig
	 * @param pdfFilePath
	 * @return map of XCNF field names to the values read from the PDF
	 * @throws IOException
	 */

	public static Map<String, String> createAllXcnfFieldsMap(final PdfFormConfiguration openPdfConfig,
			final String pdfFilePath) throws IOException {
		// The reader is closed once the map is built; the map holds only strings.
		try (
				final PdfReader reader = new PdfReader(pdfFilePath);) {
			return createAllXcnfFieldsMap(openPdfConfig, reader);
		}
	}

	private static Map<String, String> createAllXcnfFieldsMap(final PdfFormConfiguration openPdfConfig,
			final PdfReader reader) {
		// get allFieldsMap (values from PDF) and allXcnfFieldsMap (values and
		// fieldNames raw for import into model)
		final Map<String, String> allXcnfFields = new HashMap<>();
		final AcroFields form = reader.getAcroFields();
		final Map<String, AcroFields.Item> allFields = form.getAllFields();
		for (final String fieldKey : allFields.keySet()) {
			final String rawFieldValue = form.getField(fieldKey);
			final boolean isCheckbox = fieldKey.indexOf(CHECKBOX_NAME_VALUE_SEPERATOR) >= 0;
			String fieldValue;
			String pdfFieldName;
			if (isCheckbox) {
				// A "name#value" box counts as checked only when its value is "Yes"; unchecked
				// boxes contribute nothing.
				if (!CHECKED_CHECKBOX.equals(rawFieldValue)) {
					continue;
				}
				final String[] checkFieldArray = StringUtils.split(fieldKey, CHECKBOX_NAME_VALUE_SEPERATOR);
				pdfFieldName = checkFieldArray[0];
				fieldValue = checkFieldArray[1];
			} else {
				fieldValue = rawFieldValue;
				pdfFieldName = fieldKey;
			}
			// As in export, the PDF name is upper-cased before lookup; the XCNF name is also
			// upper-cased after lookup.
			final String xcnfFieldName = openPdfConfig.getXcnfFieldName(pdfFieldName.toUpperCase()).toUpperCase();
			if (isCheckbox) {
				// checked bits of one field are summed up
				allXcnfFields.merge(xcnfFieldName, fieldValue,
						(oldValue, value) -> Integer.toString(sumOfStringValues(oldValue, value)));
			} else {
				// A later field mapping to the same XCNF name overwrites the earlier one.
				allXcnfFields.put(xcnfFieldName, fieldValue);
			}
		}
		return allXcnfFields;
	}

	private static int sumOfStringValues(final String... values) {
		return Arrays.stream(values).mapToInt(OpenPdfUtils::parseStringToInt).sum();
	}

	private static int parseStringToInt(final String text) {
		// Ints.tryParse returns null for non-numeric or out-of-range text, which becomes a
		// NumberFormatException.
		return Optional.ofNullable(text)
				.map(Ints::tryParse)
				.orElseThrow(NumberFormatException::new);
	}

	/**
	 *
	 * @param model
	 * @param row                         row for changes to write into
	 * @param openPdfConfig               configuration
	 * @param allXcnfFields               changes to write into (XCNF)
	 * @param tracker                     progress tracker for messages
	 * @throws IOException
	 */
	public static void writeInModel(final ViewModel model, final int row, final PdfFormConfiguration openPdfConfig,
			final Map<String, String> allXcnfFields,
			final ProgressTracker tracker) throws IOException {

		// All keys must match the row before any value is written; on mismatch the method throws
		// and the model is left unchanged.
		if (!openPdfConfig.allKeysMatched(model, row, allXcnfFields, tracker)) {
			tracker.issue("Einlesen abgebrochen");
			throw new IOException("Schlüssel stimmen nicht überein. Einlesen wurde abgebrochen.");
		}
		tracker.info("Schlüssel stimmen überein");

		for (final Map.Entry<String, String> entry : allXcnfFields.entrySet()) {
			final String xcnfFieldName = entry.getKey().toUpperCase();
			String fieldValue = entry.getValue();
			if (!openPdfConfig.isColumnImportable(model, xcnfFieldName)) {
				continue;
			}
			// An empty PDF field clears the column instead of storing an empty string.
			if (fieldValue.isEmpty()) {
				fieldValue = null;
			}
			final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(model, xcnfFieldName);
			final Object mappedValue = openPdfConfig.mapColumnForImport(xcnfFieldName, columnDesc, fieldValue);
			ViewModels.setValueAt(model,
					ViewModels.findColumnDesc(model, xcnfFieldName).loadInitialValue(mappedValue),
					row, xcnfFieldName);
		}
	}
}
