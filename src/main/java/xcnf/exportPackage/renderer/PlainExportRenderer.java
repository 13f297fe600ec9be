/*
 * Base class with defaults for export renderers: configuration is ignored, values are not numbers,
 * there is no data format, and the colours and alignment are fixed codes.
 */
package xcnf.exportPackage.renderer;

import java.awt.Color;

import xcnf.core.util.XColourUtils;
import xcnf.core.view.model.SequentialViewModel;

public abstract class PlainExportRenderer implements IExportRenderer {
	/**
	 * Subclasses that need a configuration override this; here the string is discarded.
	 */
	@Override
	public void setConfigurationString(String configurationString) {
	}

	@Override
	public boolean isNumber() {
		return false;
	}

	@Override
	public String getDataFormat(SequentialViewModel model, Object value, int column, boolean xlsx) {
		return null;
	}

	@Override
	public Color getBackground(SequentialViewModel model, Object value, int column) {
		return XColourUtils.getColor(0);
	}

	@Override
	public Color getForeground(SequentialViewModel model, Object value, int column) {
		return XColourUtils.getColor(2);
	}

	@Override
	public int getAlignment(SequentialViewModel model, Object value, int column) {
		return 4;
	}
}
