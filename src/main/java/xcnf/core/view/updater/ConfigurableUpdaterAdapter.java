package xcnf.core.view.updater;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import xcnf.core.context.ViewContext;

/**
 * An {@link UpdaterAdapter} configured from JSON through its annotated fields.
 */
public abstract class ConfigurableUpdaterAdapter extends UpdaterAdapter
        implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
}
