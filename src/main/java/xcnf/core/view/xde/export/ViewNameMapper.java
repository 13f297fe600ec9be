/*
 * Translates view names through an optional map; a null map acts as an empty one.
 */
package xcnf.core.view.xde.export;

import java.util.HashMap;
import java.util.Map;

import xcnf.report.helper.IViewTableModel;

class ViewNameMapper {
	private final Map<String, String> viewNameMapping;

	public ViewNameMapper(Map<String, String> viewNameMapping) {
		this.viewNameMapping = viewNameMapping == null ? new HashMap<>() : viewNameMapping;
	}

	public String getViewNameFor(IViewTableModel model) {
		return mapViewName(model.getViewName());
	}

	public String mapViewName(String viewName) {
		final String mappedViewName = viewNameMapping.get(viewName);
		// Names without an entry pass through unchanged, e.g. with {"A":"B"} A becomes B and C
		// stays C.
		return mappedViewName == null ? viewName : mappedViewName;
	}
}
