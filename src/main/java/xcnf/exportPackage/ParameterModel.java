/*
 * View model of export parameter rows that limits deletion. A row can be deleted only if it
 * belongs to the current layout profile and is not the row named default of the export profile.
 * The export profile is taken from the variable exportProfile, or "0" when unset. Each delete is
 * saved at once.
 */
package xcnf.exportPackage;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public final class ParameterModel extends SimpleViewModel {
  private static final long serialVersionUID = 1L;
  private String ep;

  @Deprecated(since = "11.1", forRemoval = true)
  public ParameterModel() {
    this(null);
  }

  @ConfigurableConstructor
  public ParameterModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
    super(viewContext);
  }

  @Override
  public void configure() {
    // configure must run before canDelete, which compares against ep.
    ep = getViewContext().getInstance(VariableManager.class).getValue("exportProfile");
    if (ep == null) {
      ep = "0";
    }
  }

  @Override
  public boolean canDelete(int rowIndex) {
    final String profileNr = ViewModels.getValueAt(this, rowIndex, "PROFILE_NR").toString();
    if (!profileNr.equals(ViewContexts.getLayoutProfileFor(getViewContext()))) {
      return false;
    }
    final String name = ViewModels.getValueAt(this, rowIndex, "NAME", String.class);
    // e.g. with no exportProfile variable, the "default" row of profile "0" can't be deleted.
    if ("default".equals(name) && profileNr.equals(ep)) {
      return false;
    }
    return super.canDelete(rowIndex);
  }

  @Override
  protected void afterDeleteHook() {
    try {
      save(true);
    } catch (Exception exc) {
      // Checked exceptions from save are rethrown unchecked, so a failed save aborts the delete
      // flow.
      throw new IllegalStateException(exc);
    }
  }
}
