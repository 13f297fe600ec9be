/*
 * Forwards view-model calls to a backing IViewModelX that is fixed at construction. The backing
 * model is also exposed as a configurable field, so an editor can choose any implementing class as
 * the delegate. Subclasses override only the behaviour they change.
 */
package xcnf.core.view.model;

import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContext;

public abstract class ConfigurableForwardingViewModel extends ForwardingViewModel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	/**
	 * One constant serves as both the editor label and the toString key, so the two stay
	 * identical.
	 */
	protected static final String DELEGATE_CONFIGURABLE_PARAMETER = "delegate";

	@ConfigurableField(editor = EditorSubclass.class, label = DELEGATE_CONFIGURABLE_PARAMETER, description = "The backing ViewModel used as delegate if its behaviour is not overridden.")
	@EditorSubclass.EdOptsSubclass(iface = IViewModelX.class, shortenClassNames = false)
	private final IViewModelX delegate;

	/**
	 * Constructor.
	 */
	protected ConfigurableForwardingViewModel(IViewModelX delegate) {
		super();
		this.delegate = delegate;
	}

	@Override
	protected final IViewModelX delegate() {
		return delegate;
	}

	@Override
	public String toString() {
		return MoreObjects
				.toStringHelper(this)
				.add(DELEGATE_CONFIGURABLE_PARAMETER, delegate)
				.toString();
	}
}
