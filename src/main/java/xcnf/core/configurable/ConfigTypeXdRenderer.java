/*
 * Builds a JFreeChart renderer for one series from a JSON specification. The specification is
 * loaded into a ConfigurableRendererFactory through this config type, and that factory then
 * creates the renderer.
 */
package xcnf.core.configurable;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.util.Optional;

import org.jfree.chart.renderer.AbstractRenderer;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.diagramm.jfreechart.KurvenSource;
import xcnf.core.diagramm.jfreechart.renderer.ConfigurableRendererFactory;

public final class ConfigTypeXdRenderer extends AbstractConfigType<KurvenSource, ConfigurableFactory, ConfigurableRendererFactory> {

	public ConfigTypeXdRenderer() {
		super(ConfigurableRendererFactory.class);
	}
	
	public static AbstractRenderer initFrom(ViewContext viewContext, String params, int series) throws ConfigTypeException {
		Optional<JsonElement> parsed = Configurables.parseConfigurableSpecification(params);
		// Text that is not a brace-started specification, or that fails to parse, gives no
		// renderer rather than an error.
		if (parsed.isEmpty())
			return null;
		try {
			ConfigurableFactory configurableFactory = ViewContexts.newConfigurableFactoryFrom(viewContext);
			ConfigTypeXdRenderer factory = new ConfigTypeXdRenderer();
			// configure must come before setConfig and getValue; the factory created from the view
			// context is passed as its edit context.
			factory.configure(JsonNull.INSTANCE, null, configurableFactory, null);
			factory.setConfig(parsed.get());
			return factory.getValue().createRenderer(series);
		} catch (ConfigurationException exc) {
			throw new ConfigTypeException("can't instantiate renderer from configuration: " + parsed, exc);
		}
	}
}
