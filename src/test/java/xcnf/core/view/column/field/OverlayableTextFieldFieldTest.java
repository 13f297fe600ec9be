/*
 * Checks the String column NAME of THING after its data size is lowered to 6. Input longer than
 * that is cut to six characters and marked with one overlay, and stopping the edit writes the cut
 * text to row 0 and removes the overlay. The field is built from the column description, wired to
 * model, column and editor, and loaded with row 0, whose NAME is bolt.
 */
package xcnf.core.view.column.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** The mask field of a String column, edited with its default overlayable text editor. */
class OverlayableTextFieldFieldTest {

    @Test
    void inputBeyondTheDataSizeIsCutAndMarkedAndTheTextReachesTheModel() throws Exception {
        ViewContext ctx = ThingViews.open("overlaytext");
        ThingViews.sql(ctx, "update XCNF_COLUMN set DATA_SIZE=6 where VIEW_NAME='THING' and COLUMN_NAME='NAME'");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        int name = vm.findColumn("NAME");
        OverlayableTextComponentField<?> field = (OverlayableTextComponentField<?>) vm.getColumnDesc(name).createDataField();
        field.setModel(vm, name);
        field.setEditor(vm.getEditDesc(name).getEditor());
        field.loadValue(0);
        JTextComponent text = (JTextComponent) field.getOverlayable().getActualComponent();
        assertEquals("bolt", text.getText());

        field.doEdit();
        text.setText("");
        // washers! has eight characters; the field keeps the first six and adds the overlay.
        text.replaceSelection("washers!");

        assertEquals("washer", text.getText());
        assertEquals(1, field.getOverlayable().getOverlayComponents().length);

        assertTrue(vm.getEditDesc(name).getEditor().stopCellEditing());
        assertEquals("washer", vm.getValueAt(0, name));
        assertEquals(0, field.getOverlayable().getOverlayComponents().length);
    }
}
