/*
 * Multiplies numeric cell values by a factor that the inherited mapping finds for the row's
 * input-column values.
 */
package xcnf.exportPackage.renderer;

import com.google.common.primitives.Doubles;

import java.util.Objects;

import xcnf.core.view.model.SequentialViewModel;

public final class ScalingRenderer extends MappingRenderer {

	@Override
	public String renderString(SequentialViewModel model, Object value, int column) {
		if(!initializeRenderer(model)) {
			return "failed to initialize Renderer";
		}
		// Values that are not numbers, including null, render as empty.
		if(!(value instanceof Number)) {
			return "";
		}

		String rowIdentifier = getRowIdentifier(model, inputColumns);

		String mappedScaleFactor = mapping.get(rowIdentifier);

		// A missing or unparsable factor leaves the value unchanged. For example, factor "2.5" and
		// value 4 give "10.0".
		Double scaleFactor = mappedScaleFactor == null ? null : Doubles.tryParse(mappedScaleFactor);

		if(scaleFactor == null) {
			return Objects.toString(value, "");
		}
		else {
			return Double.toString(scaleFactor * ((Number)value).doubleValue());
		}
	}

	@Override
	public boolean isNumber() {
		return true;
	}
}
