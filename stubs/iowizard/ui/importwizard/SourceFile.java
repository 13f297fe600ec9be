/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A delimited text file read whole: an optional header line and the data rows. Fields may be
 * quoted with double quotes ("" inside quotes is one quote). The text is read as UTF-8, or as
 * windows-1252 if it is no valid UTF-8.
 */
final class SourceFile {

	final String[] fieldNames;
	final List<String[]> rows;

	private SourceFile(String[] fieldNames, List<String[]> rows) {
		this.fieldNames = fieldNames;
		this.rows = rows;
	}

	static SourceFile read(Path path, char separator, boolean header) throws IOException {
		String text = decode(Files.readAllBytes(path));
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		List<String[]> records = parse(text, separator);
		int fieldCount = records.stream().mapToInt(record -> record.length).max().orElse(0);
		String[] names = new String[fieldCount];
		String[] headerRecord = header && !records.isEmpty() ? records.remove(0) : new String[0];
		for (int index = 0; index < fieldCount; index++) {
			names[index] = index < headerRecord.length && !headerRecord[index].trim().isEmpty()
					? headerRecord[index].trim() : "Feld " + (index + 1);
		}
		return new SourceFile(names, records);
	}

	private static String decode(byte[] bytes) {
		try {
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException exc) {
			return new String(bytes, Charset.forName("windows-1252"));
		}
	}

	/**
	 * Splits the text into records of fields; empty lines are skipped.
	 */
	static List<String[]> parse(String text, char separator) {
		List<String[]> records = new ArrayList<>();
		List<String> fields = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean lineHasContent = false;
		for (int index = 0; index < text.length(); index++) {
			char c = text.charAt(index);
			if (quoted) {
				if (c == '"') {
					if (index + 1 < text.length() && text.charAt(index + 1) == '"') {
						field.append('"');
						index++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == '"' && field.length() == 0) {
				quoted = true;
				lineHasContent = true;
			} else if (c == separator) {
				fields.add(field.toString());
				field.setLength(0);
				lineHasContent = true;
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && index + 1 < text.length() && text.charAt(index + 1) == '\n') {
					index++;
				}
				if (lineHasContent || field.length() > 0) {
					fields.add(field.toString());
					records.add(fields.toArray(new String[0]));
				}
				fields.clear();
				field.setLength(0);
				lineHasContent = false;
			} else {
				field.append(c);
				lineHasContent = true;
			}
		}
		if (lineHasContent || field.length() > 0) {
			fields.add(field.toString());
			records.add(fields.toArray(new String[0]));
		}
		return records;
	}
}
