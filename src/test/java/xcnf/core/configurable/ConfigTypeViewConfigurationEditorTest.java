/*
 * Checks that the Swing editor of a ConfigTypeViewConfiguration carries JSON both ways. setConfig
 * fills the first text field found in the editor's component tree. Text typed there comes back
 * through getConfig and into the config type's value.
 */
package xcnf.core.configurable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * The configuration editor of a view configuration shows the configured value and gives back
 * what the user typed.
 */
public class ConfigTypeViewConfigurationEditorTest {

	@Test
	void editorShowsTheConfiguredTitleAndSavesTheEditedOne() throws Exception {
		ConfigTypeViewConfiguration configType = new ConfigTypeViewConfiguration();
		// Null arguments are enough here, because the editor is only driven through setConfig, its
		// Swing component and getConfig.
		ConfigEditor<?> editor = configType.getConfigEditor(null, null);
		editor.setConfig(JsonParser.parseString("{\"exportTitle\": \"Bericht\"}"));

		JTextComponent titleField = findTextComponent(editor.getGuiFactorySwing().getComponent());
		assertEquals("Bericht", titleField.getText());

		titleField.setText("Jahresbericht");

		assertEquals(JsonParser.parseString("{\"exportTitle\": \"Jahresbericht\"}"), editor.getConfig());
		assertEquals("Jahresbericht", configType.getValue().getExportTitle());
	}

	/**
	 * Depth-first search in getComponents order that returns the first JTextComponent, or null
	 * when the tree holds none.
	 */
	private static JTextComponent findTextComponent(Component component) {
		if (component instanceof JTextComponent) {
			return (JTextComponent) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTextComponent found = findTextComponent(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
