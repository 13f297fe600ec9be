/*
 * Drives KeylistEditor and MultipleChoiceKeylistEditor through a KeylistField the way a mask does:
 * a click starts editing, text is typed, processDefault filters the list and stopEdt(true)
 * commits. Each test opens its own THING context through ThingViews, generates the view model and
 * reads COLOUR_ID in row 0 to see which key was stored. fieldOf sets model, editor and row in that
 * order before any typing. Refusals come back as a message string from checkValue or as a
 * JOptionPane, which a Swing Timer closes.
 */
package xcnf.core.keylist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** Picking a value from a keylist in the mask field of a keylist column. */
class KeylistEditorTest {

    /** The mask field of COLOUR_ID in the first row (bolt, Red) with the editor, as a mask shows it. */
    private static KeylistField fieldOf(ViewModel vm, KeylistEditor<?> editor) {
        // The column index is found by name, so the helper does not depend on the view's column
        // order.
        int column = vm.findColumn("COLOUR_ID");
        KeylistField field = (KeylistField) vm.getColumnDesc(column).createDataField();
        field.setModel(vm, column);
        field.setEditor(editor);
        // Loads row 0 into the field, so its text is set before the tests check it or type.
        field.loadValue(0);
        return field;
    }

    @Test
    void theListOfAViewKeylistFiltersAsTheUserTypesAndThePickedKeyIsStored() throws Exception {
        ViewContext ctx = ThingViews.open("keylistpick");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        // The editor comes from the column's edit description, the one the view configured for
        // COLOUR_ID.
        KeylistEditor<?> editor = (KeylistEditor<?>) vm.getEditDesc(vm.findColumn("COLOUR_ID")).getEditor();
        KeylistField field = fieldOf(vm, editor);
        assertEquals("Red", field.getTextField().getText());

        // The event is null; only the call itself is needed.
        field.mouseReleased(null); // a click starts editing and opens the list
        field.getTextField().setText("Gr");
        // processDefault applies the typed prefix "Gr" to the list.
        editor.processDefault(null);
        // Green and Grey are left (sorted by text), the first is selected
        assertEquals("Green", editor.getKeylistList().getSelectedValue());
        // stopEdt(true) commits the selected entry, writing its key into the model.
        editor.stopEdt(true);

        // Key 2 is Green, the same key the colon test reads back with getValue(2).
        assertEquals(2, vm.getValueAt(0, vm.findColumn("COLOUR_ID")));
        assertEquals("Green", field.getTextField().getText());
    }

    @Test
    void aBuiltInListGivesTheKeyOfItsValueAndRefusesOtherTexts() throws Exception {
        ViewContext ctx = ThingViews.open("keylistbuiltin");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        // The editor here is built directly for the built-in list SLI_ExpertLevel instead of being
        // taken from the column, yet it writes into COLOUR_ID.
        KeylistEditor<?> editor = (KeylistEditor<?>) new KeylistEditor<>().getEditor(ctx, "SLI_ExpertLevel");
        KeylistField field = fieldOf(vm, editor);
        field.mouseReleased(null);

        field.getTextField().setText("Purple");
        // checkValue returns the refusal as a message string instead of throwing.
        assertEquals("'Purple' ist kein Wert der Liste SLI_ExpertLevel", editor.checkValue());

        // The prefix "St" leaves the entry whose key, 4, is stored below.
        field.getTextField().setText("St");
        editor.processDefault(null);
        editor.stopEdt(true);

        assertEquals(4, vm.getValueAt(0, vm.findColumn("COLOUR_ID")));
    }

    @Test
    void aTypedTextThatIsNoValueOfTheListIsRefusedWithAMessageAndTheKeyKept() throws Exception {
        ViewContext ctx = ThingViews.open("keylistrefuse");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        KeylistEditor<?> editor = (KeylistEditor<?>) vm.getEditDesc(vm.findColumn("COLOUR_ID")).getEditor();
        KeylistField field = fieldOf(vm, editor);
        field.mouseReleased(null);
        field.getTextField().setText("Purple");
        editor.processDefault(null); // nothing but the blank entry is left in the list

        List<Object> messages = new ArrayList<>();
        // A refused text brings up an option-pane dialog during stopEdt; this timer looks every 50
        // ms for it, records its message and disposes it so stopEdt can return.
        Timer answer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                // Only a showing dialog whose first content component is a JOptionPane counts;
                // other windows are left alone.
                if (window.isShowing() && window instanceof JDialog
                        && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    messages.add(pane.getMessage());
                    window.dispose();
                }
            }
        });
        answer.start();
        try {
            editor.stopEdt(true); // Enter
        } finally {
            // Stopped in finally so the timer cannot close dialogs of later tests even if stopEdt
            // throws.
            answer.stop();
            EditorControl.cancelEditing(); // Escape, as the refused text stays in the field
        }

        assertEquals(List.of("'Purple' ist kein Wert der Liste SL_COLOUR"), messages);
        // The refused text leaves key 1, row 0's Red, in the model.
        assertEquals(1, vm.getValueAt(0, vm.findColumn("COLOUR_ID")));
    }

    @Test
    void theMultipleChoiceEditorStoresThePickOfAFieldOutsideAPanel() throws Exception {
        ViewContext ctx = ThingViews.open("keylistmulti");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        // The multiple-choice editor is built here without any panel; the pick "Gr" still stores
        // key 2, as with the plain editor.
        KeylistEditor<?> editor = (KeylistEditor<?>) new MultipleChoiceKeylistEditor().getEditor(ctx, "SL_COLOUR");
        KeylistField field = fieldOf(vm, editor);
        field.mouseReleased(null);

        field.getTextField().setText("Gr");
        editor.processDefault(null);
        editor.stopEdt(true);

        assertEquals(2, vm.getValueAt(0, vm.findColumn("COLOUR_ID")));
    }

    @Test
    void theKeylistNameMayBeFollowedDirectlyByTheColon() throws Exception {
        ViewContext ctx = ThingViews.open("keylistcolon");

        // No blank between the list name and the colon; the editor still resolves SL_COLOUR, whose
        // key 2 is Green.
        KeylistEditor<?> editor = (KeylistEditor<?>) new KeylistEditor<>().getEditor(ctx, "SL_COLOUR: TEXT NAME");

        assertEquals("Green", editor.getKeylist().getValue(2));
    }
}
