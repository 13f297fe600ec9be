package xcnf.core.keylist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** Picking a value from a keylist in the mask field of a keylist column. */
class KeylistEditorTest {

    /** The mask field of COLOUR_ID in the first row (bolt, Red) with the editor, as a mask shows it. */
    private static KeylistField fieldOf(ViewModel vm, KeylistEditor<?> editor) {
        int column = vm.findColumn("COLOUR_ID");
        KeylistField field = (KeylistField) vm.getColumnDesc(column).createDataField();
        field.setModel(vm, column);
        field.setEditor(editor);
        field.loadValue(0);
        return field;
    }

    @Test
    void theListOfAViewKeylistFiltersAsTheUserTypesAndThePickedKeyIsStored() throws Exception {
        ViewContext ctx = ThingViews.open("keylistpick");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        KeylistEditor<?> editor = (KeylistEditor<?>) vm.getEditDesc(vm.findColumn("COLOUR_ID")).getEditor();
        KeylistField field = fieldOf(vm, editor);
        assertEquals("Red", field.getTextField().getText());

        field.mouseReleased(null); // a click starts editing and opens the list
        field.getTextField().setText("Gr");
        editor.processDefault(null);
        // Green and Grey are left (sorted by text), the first is selected
        assertEquals("Green", editor.getKeylistList().getSelectedValue());
        editor.stopEdt(true);

        assertEquals(2, vm.getValueAt(0, vm.findColumn("COLOUR_ID")));
        assertEquals("Green", field.getTextField().getText());
    }

    @Test
    void aBuiltInListGivesTheKeyOfItsValueAndRefusesOtherTexts() throws Exception {
        ViewContext ctx = ThingViews.open("keylistbuiltin");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        KeylistEditor<?> editor = (KeylistEditor<?>) new KeylistEditor<>().getEditor(ctx, "SLI_ExpertLevel");
        KeylistField field = fieldOf(vm, editor);
        field.mouseReleased(null);

        field.getTextField().setText("Purple");
        assertEquals("'Purple' ist kein Wert der Liste SLI_ExpertLevel", editor.checkValue());

        field.getTextField().setText("St");
        editor.processDefault(null);
        editor.stopEdt(true);

        assertEquals(4, vm.getValueAt(0, vm.findColumn("COLOUR_ID")));
    }

    @Test
    void theKeylistNameMayBeFollowedDirectlyByTheColon() throws Exception {
        ViewContext ctx = ThingViews.open("keylistcolon");

        KeylistEditor<?> editor = (KeylistEditor<?>) new KeylistEditor<>().getEditor(ctx, "SL_COLOUR: TEXT NAME");

        assertEquals("Green", editor.getKeylist().getValue(2));
    }
}
