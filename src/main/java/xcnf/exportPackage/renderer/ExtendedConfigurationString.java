package xcnf.exportPackage.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * here a String like "([0-9A-Za-z_@= ]+) \{(.*)\}" is parsed into two String groups..
 * the first catch group represents a space seperated list of column names..
 * the second catch group represents a configuration string, which could be used to create a renderer
 **/
final class ExtendedConfigurationString {
	private static final Pattern CONFIGURATION_STRING_PATTERN = Pattern.compile("([0-9A-Za-z_@= ]+) \\{(.*)\\}");

	private static final Pattern COLUMN_NAMES_SPLIT_PATTERN = Pattern.compile("[ ]+");

	private final List<String> columnNames;
	private final String configurationString;

	private ExtendedConfigurationString(List<String> columnNames, String configurationString) {
		super();
		this.columnNames = List.copyOf(columnNames);
		this.configurationString = configurationString;
	}

	/**
	 * @param configurationString - String to parse like "([0-9A-Za-z_@= ]+) \{(.*)\}";
	 *                            if it does not match, it is used unchanged as
	 *                            configuration string without column names
	 * @return {@link ExtendedConfigurationString} object containing certain
	 *         configuration Data.
	 **/
	static ExtendedConfigurationString parse(String configurationString) {

		// create a matcher from pattern and our input
		String trimmedString = configurationString.trim();
		Matcher matcher = CONFIGURATION_STRING_PATTERN.matcher(trimmedString);

		if (!matcher.matches()) {
			return new ExtendedConfigurationString(new ArrayList<>(), configurationString);
		}

		String columnNames = matcher.group(1);
		String configString = matcher.group(2);

		return new ExtendedConfigurationString(
				COLUMN_NAMES_SPLIT_PATTERN.splitAsStream(columnNames).collect(Collectors.toList()), configString);
	}

	String getConfigurationString() {
		return configurationString;
	}

	List<String> getColumnNames() {
		return columnNames;
	}

}
