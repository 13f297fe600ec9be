/*
 * Declares a diagram view model that adds nothing to SimpleViewModel. The Configurable library
 * builds it through the constructor taking the runtime ViewContext; the deprecated no-argument
 * constructor passes null.
 */
package xcnf.core.diagramm;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;

public final class XDiagrammViewModel extends SimpleViewModel {

  private static final long serialVersionUID = 1L;

  /**
   * @deprecated Will be removed in a future version.
   */
  @Deprecated(since = "11.1", forRemoval = true)
  public XDiagrammViewModel() {
    this(null);
  }

  @ConfigurableConstructor
  public XDiagrammViewModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
    super(viewContext);
  }

}
