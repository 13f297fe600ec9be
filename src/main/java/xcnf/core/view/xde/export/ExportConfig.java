package xcnf.core.view.xde.export;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an XML view-data export writes: all columns of the view, and the detail views of the links
 * added by name. A link without a config of its own is not exported.
 */
public class ExportConfig {

	private final String name;

	private final Map<String, ExportConfig> links = new LinkedHashMap<>();

	public ExportConfig(String name) {
		this.name = name;
	}

	public void addLinks(ExportConfig... linkConfigs) {
		for (ExportConfig linkConfig : linkConfigs) {
			links.put(linkConfig.name, linkConfig);
		}
	}

	public boolean isExportColumn(String columnName) {
		return true;
	}

	public ExportConfig getLinkExportConfig(String linkName) {
		return links.get(linkName);
	}
}
