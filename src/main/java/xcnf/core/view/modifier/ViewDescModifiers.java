package xcnf.core.view.modifier;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.function.UnaryOperator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;

/**
 * Bietet diverse Implementierungen von {@link ViewDescModifier}-Instanzen
 */
public final class ViewDescModifiers {
  private static final String CLASS_CONFIG_OBJECT = "classConfig";
  private static final String FILTER_DEFINITIONS = "filterDefinitions";

  private ViewDescModifiers() {
  }

  /**
   * Erzeugt einen {@link ViewDescModifier}, der den Filter des SEL-Panels des View Desc mittels der Filterfunktion
   * 'modifyFunction' modifiziert.
   *
   * @param modifyFunction Filterfunktion
   * @return ViewDescModifier
   */
  public static ViewDescModifier filterDefinitionModifier(final UnaryOperator<String> modifyFunction) {
    return (viewContext, viewDesc) -> {
      String modifiedSelPanelParams;
      // Must not be null here, because it is used without a check.
      final String selPanelParams = viewDesc.getSelPanelParams();

      // Beginnt die Konfiguration mit '{', ist sie JSON und die Filterdefinition steht in classConfig,
      // sonst ist sie selbst die Filterdefinition.
      if (selPanelParams.startsWith("{")) {
        // Needs a classConfig object that holds filterDefinitions as a string. Otherwise
        // getAsJsonObject throws, or get returns null.
        final JsonObject jsonConfig = new Gson().fromJson(selPanelParams, JsonObject.class);
        final JsonObject classConfig = jsonConfig.get(CLASS_CONFIG_OBJECT).getAsJsonObject();

        final String modifiedFilterDefinition = modifyFunction.apply(
                classConfig.get(FILTER_DEFINITIONS).getAsString());

        // classConfig is a node of jsonConfig, so overwriting it here changes the tree that is
        // written back below as compact JSON.
        classConfig.addProperty(FILTER_DEFINITIONS, modifiedFilterDefinition);
        modifiedSelPanelParams = jsonConfig.toString();
      } else {
        modifiedSelPanelParams = modifyFunction.apply(selPanelParams);
      }
      viewDesc.setSelPanelParams(modifiedSelPanelParams);
    };
  }
}
