package xcnf.core.configurable;

import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskPane;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * A factory that attempts to convert a serialized configuration into an
 * {@link xcnf.basicPackage.IMaskPane} instance.
 */
public final class ConfigTypeIMaskPane
    extends AbstractConfigType<ConfigTypeIMaskPane.IMaskPaneContext, XcnfEditContext, IMaskPane> {

  /**
   * Runtime context handed to the mask-pane editor, bundling the data model, view panel and column
   * model of one call.
   */
  public static class IMaskPaneContext {
    public final IDataModel context;
    public final ViewPanel viewPanel;
    public final ViewModel columnModel;

    public IMaskPaneContext(IDataModel context, ViewPanel viewPanel, ViewModel columnModel) {
      this.context = context;
      this.viewPanel = viewPanel;
      this.columnModel = columnModel;
    }
  }

  public ConfigTypeIMaskPane() {
    super(IMaskPane.class);
  }

  /**
   * Returns a new instance of the {@link IMaskPane}. A builder is provided with all the
   * necessary information to build the instance according to the given serialized configuration.
   *
   * @param params  the serialized mask-pane description
   * @param dataModel  the relevant data model
   * @param viewPanel  the relevant view panel
   * @param columnModel  the relevant columnModel
   * @return a mask pane, or <code>null</code> if the given parameters could not be used to
   *     initialize a new instance of the mask pane
   * @throws ConfigTypeException if the mask pane cannot be initialized from the given serialized
   *     configuration
   */
  public static IMaskPane initFrom(String params,
                                   IDataModel dataModel,
                                   ViewPanel viewPanel,
                                   ViewModel columnModel)
      throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(params);
    if (parsed.isEmpty()) {
        return null;
    }
    try {
      var editorContext = new XcnfEditContext(viewPanel.getViewContext());
      // Set before configure so the editor, built during setConfig, sees the data model.
      editorContext.setDataModel(dataModel);

      var maskPaneFactory = new ConfigTypeIMaskPane();
      maskPaneFactory.configure(JsonNull.INSTANCE,
          new IMaskPaneContext(dataModel, viewPanel, columnModel), editorContext, null);
      maskPaneFactory.setConfig(parsed.get());
      var rv = maskPaneFactory.getValue();

      // Ensure the IMaskPane is backwards compatible, providing the required info through an
      // initialization method...
      if (!(rv instanceof Configurable)) {
        rv.setViewPanel(viewPanel);
        rv.setColumnModel(columnModel);
        // Receives the unparsed params string, not the JSON.
        rv.parseParams(params, dataModel);
      }
      return rv;
    } catch (ConfigurationException exc) {
      throw new ConfigTypeException("can't instantiate mask pane from configuration: " + params, exc);
    }
  }

}
