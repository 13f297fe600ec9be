package xcnf.core.configurable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonPrimitive;

import org.junit.jupiter.api.Test;

/** A column name editor gives back a loaded name that matches none of its suggestions. */
public class EditorColumnNameTest {

	@Test
	void keepsALoadedNameWithoutSuggestion() {
		EditorColumnName editor = new EditorColumnName(null, "");
		editor.getGuiFactorySwing().getComponent();
		editor.setConfig(new JsonPrimitive("ORDER_ID"));

		assertEquals("ORDER_ID", editor.getConfig().getAsString());
	}
}
