package xcnf.core.view.column.field;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import xcnf.core.configurable.XJConfigurable;
import xcnf.core.configurable.XcnfEditContext;

/**
 * Mask field of a column holding the JSON configuration of a configurable class: the JSON is shown
 * in a text area, a button opens the configured editor class in a dialog ({@link XJConfigurable}).
 */
public final class ConfigurableField extends AbstractMaskField implements Configurable<Object, XcnfEditContext> {

	private final XJConfigurable configurable = new XJConfigurable(this);

	@Override
	public XJConfigurable getComponent() {
		return configurable;
	}

	@Override
	public void configure(final JsonElement config, final Object context, final XcnfEditContext edtCtx,
			final ConfigEditor<?> configEditor) throws ConfigurationException {
		configurable.configure(config, context, edtCtx, configEditor);
	}

	@Override
	public ConfigEditor<?> getConfigEditor(final Object context, final XcnfEditContext edtCtx) {
		return configurable.getConfigEditor(context, edtCtx);
	}

	/**
	 * The first token of the params names the editor class.
	 */
	public void parseParams(final String params) {
		// The editors of the configurable must exist before the params are applied.
		configurable.getConfigEditor(null, new XcnfEditContext(null));
		configurable.parseParams(params);
	}

	public void closePopup() {
		configurable.hidePopup();
	}

	/**
	 * liefert die Beschriftung der Spalte (Titel des Dialogs)
	 */
	public String getColumnLabel() {
		return getDataModel().getEditDesc(getColumn()).columnLabel;
	}

	@Override
	public int getLines() {
		return configurable.getLines();
	}

	@Override
	public boolean isEditable() {
		return configurable.isEditable();
	}

	@Override
	protected void setEditable(final boolean editable) {
		configurable.setEditable(editable);
	}

	@Override
	protected void updateComponent(final Object value) {
		configurable.setValue(value == null ? "" : value.toString());
	}
}
