package xcnf.core.configurable;

import com.google.gson.JsonNull;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.util.Optional;

import xcnf.basicPackage.IDataModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * Command panels take only an editor context; the runtime context type is Void.
 */
public final class ConfigTypeAbstractCmdPanel
    extends AbstractConfigType<Void, IDataModel, AbstractCmdPanel> {

  public ConfigTypeAbstractCmdPanel() {
    super(AbstractCmdPanel.class);
  }

  /**
   * Returns a new instance of {@link AbstractCmdPanel} corresponding to given configuration.
   *
   * @param params  the serialized <fully-qualified-classname, configuration> pair
   * @param edtCtx  optional editor context
   * @return an optional command panel
   * @throws ConfigTypeException if the parameters couldn't be used to initialize a new command panel
   */
  public static Optional<AbstractCmdPanel> initFrom(String params,
                                                    IDataModel edtCtx)
      throws ConfigTypeException {
    var parsed = Configurables.parseConfigurableSpecification(params);
    if (parsed.isEmpty()) {
      return Optional.empty();
    }
    try {
      // A fresh instance per call, so its memoized editor is built with edtCtx; there is no
      // runtime context, so null is passed.
      var configTypeAbstractCmdPanel = new ConfigTypeAbstractCmdPanel();
      configTypeAbstractCmdPanel.configure(JsonNull.INSTANCE, null, edtCtx, null);
      configTypeAbstractCmdPanel.setConfig(parsed.get());
      return Optional.of(configTypeAbstractCmdPanel.getValue());
    } catch (ConfigurationException exc) {
      // The message holds the raw params string.
      throw new ConfigTypeException("can't instantiate command panel from configuration: " + params, exc);
    }
  }

}
