package xcnf.exportPackage.renderer;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;

/**
 * This renderer can be used to map values from another view to the exported cell.
 * The Renderer expects a Configuration String of the Form
 * <br><code>conditions {viewName renderedColumn}</code>
 * <br>
 * <code>conditions</code> is a space separated list. Entries containing "=@" are mapping conditions
 * of the form <code>targetColumn=@inputColumn</code>, all other entries are fixed conditions,
 * which are joined with " AND " and used as where clause for the other view.
 * <br>
 * For each row of the other view, the values of the target columns (joined by "/") identify
 * the value of <code>renderedColumn</code>. On export, the values of the input columns of the
 * exported row are used to look up the rendered value.
 */
public class MappingRenderer extends PlainExportRenderer {

	private static final String JOIN_ON = "/";

	protected Map<String, String> mapping;
	private String[] inputColumnNames;
	protected int[] inputColumns;

	private String configurationString;

	private boolean isConfigurationParsed;

	@Override
	public void setConfigurationString(String configurationString) {
		this.configurationString = configurationString;
		isConfigurationParsed = false;
	}

	@Override
	public String renderString(SequentialViewModel model, Object value, int column) {
		if (!initializeRenderer(model)) {
			return "failed to initialize Renderer";
		}

		String rowIdentifier = getRowIdentifier(model, inputColumns);

		String displayString = mapping.get(rowIdentifier);
		return Strings.nullToEmpty(displayString);
	}

	/**
	 * Performs initialization for the Renderer. Parses the configuration only if it has not been parsed yet.
	 *
	 * @param model The Model for that the Renderer shall render.
	 * @return true if the Renderer could be initialized successfully.
	 */
	protected boolean initializeRenderer(SequentialViewModel model) {
		if (!isConfigurationParsed) {
			parseConfigurationString(model.getViewContext());
		}
		if (inputColumns == null) {
			initializeInputColumns(model);
		}
		return true;
	}

	private void parseConfigurationString(ViewContext ctx) {
		inputColumns = null;

		ExtendedConfigurationString parsedConfig = ExtendedConfigurationString.parse(configurationString);
		List<String> fixedConditions = new ArrayList<>();
		List<String> mappingConditions = new ArrayList<>();

		for (String	entry : parsedConfig.getColumnNames() ) {
			if(entry.contains("=@")) {
				mappingConditions.add(entry);
			}
			else {
				fixedConditions.add(entry);
			}
		}

		String configString = parsedConfig.getConfigurationString();
		String[] parts = configString.trim().split(" ", 2);
		String viewName = parts[0];
		String renderedColumn = parts[1];
		ViewModel viewModel = createViewModel(ctx,fixedConditions, viewName);

		initializeMapping(viewModel, renderedColumn, mappingConditions);

		isConfigurationParsed = true;
	}

	private void initializeMapping(ViewModel viewModel, String renderedColumn, List<String> mappingConditions) {
		int renderedColumnIdx = viewModel.findColumn(renderedColumn);
		int[] targetColumn = new int[mappingConditions.size()];
		inputColumnNames = new String[mappingConditions.size()];

		int i = 0;
		Splitter mappingSplitter = Splitter.on("=@").omitEmptyStrings();
		for (String mappingString : mappingConditions) {
			String[] mappings = mappingSplitter.splitToList(mappingString).toArray(new String[0]);
				targetColumn[i] = viewModel.findColumn(mappings[0]);
				inputColumnNames[i] = mappings[1];
				i++;
		}

		mapping = new HashMap<>();

		for (int row = 0; row < viewModel.getRowCount(); row++) {
			String rowIdentifier = getRowIdentifier(viewModel, row, targetColumn);
			String displayedString = Objects.toString(viewModel.getValueAt(row, renderedColumnIdx), "");
			mapping.put(rowIdentifier, displayedString);
		}
	}

	private static ViewModel createViewModel(ViewContext ctx,List<String> fixedConditions, String viewName) {
		ViewModelGenerator<?> viewModelGenerator = ViewModelGenerator.generator(ctx).viewName(viewName);
		if(!fixedConditions.isEmpty()) {
			viewModelGenerator.where(fixedConditions.stream().collect(Collectors.joining(" AND ")));
		}
		return viewModelGenerator.generateViewModel();
	}

	private static String getRowIdentifier(ViewModel viewModel, int row, int[] columns) {
		return Arrays.stream(columns).mapToObj(column -> Objects.toString(viewModel.getValueAt(row, column), "NULL"))
				.collect(Collectors.joining(JOIN_ON));
	}

	protected String getRowIdentifier(SequentialViewModel viewModel, int[] columns) {
		return Arrays.stream(columns).mapToObj(column -> Objects.toString(viewModel.getValueAt(column), "NULL"))
				.collect(Collectors.joining(JOIN_ON));
	}


	private void initializeInputColumns(SequentialViewModel model) {
		inputColumns = new int[inputColumnNames.length];
		for (int i = 0; i < inputColumnNames.length; i++) {
			inputColumns[i] = model.findColumn(inputColumnNames[i]);
		}
	}
}
