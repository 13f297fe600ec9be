/*
 * Acts as the factory and shared context handed to nested configurable editors, carrying the view
 * context used to load classes, the field being edited and a data model. instantiate loads a class
 * by name through ViewContexts and, when the result is Configurable, configures it at once with
 * the given config and contexts.
 */
package xcnf.core.configurable;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.field.ConfigurableField;

/**
 * The context object used for configuring any {@link Configurable}
 */
public final class XcnfEditContext implements ConfigurableFactory {

	private final ViewContext viewContext;
	/**
	 * Set by XJConfigurable.configure before its editors are built; null until then.
	 */
	private ConfigurableField editingField;

	private IDataModel dataModel;

	public XcnfEditContext(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	/**
	 * Reflective loading failures are wrapped in ConfigurationException. Objects that are not
	 * Configurable are returned unconfigured, and configure receives a null config editor.
	 */
	@Override
	public Object instantiate(String classname, JsonElement config, Object runtimeContext, Object editContext) throws ConfigurationException {
		Object newInstance;
		try {
			newInstance = ViewContexts.newInstanceOf(getViewContext(), classname, Object.class);
		} catch (final InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
			throw new ConfigurationException(failure);
		}
		if (newInstance instanceof Configurable) {
			final Configurable<Object, Object> configurableInstance = (Configurable<Object, Object>) newInstance;
			configurableInstance.configure(config, runtimeContext, editContext, null);
		}
		return newInstance;
	}

	public ViewContext getViewContext() {
		return viewContext;
	}

	public ConfigurableField getEditingField() {
		return editingField;
	}

	public void setEditingField(ConfigurableField editingField) {
		this.editingField = editingField;
	}

	public IDataModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(IDataModel dataModel) {
		this.dataModel = dataModel;
	}
}
