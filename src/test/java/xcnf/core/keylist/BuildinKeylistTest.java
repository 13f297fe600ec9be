/*
 * Builds the AgentType built-in keylist and checks that its view model treats the value column as
 * a String column that passes a known text unchanged through checkValue.
 */
package xcnf.core.keylist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import xcnf.core.view.model.ViewModel;

/** Built-in keylists: fixed rows of a key and its text. */
class BuildinKeylistTest {

    @Test
    void theValueColumnOfABuiltInListIsATextColumnThatTakesItsTexts() throws Exception {
        AgentType agents = new AgentType("SLI_KeyType");
        // init fills the list; getModel and getValueIndex are used only after it.
        agents.init();
        ViewModel model = agents.getModel();
        int value = agents.getValueIndex();

        assertEquals("Dienststelle", agents.getValue(AgentType.DIENSTSTELLE));
        assertEquals(String.class, model.getColumnClass(value));
        assertEquals("Benutzer", model.getColumnDesc(value).checkValue("Benutzer"));
    }
}
