package xcnf.core.view.column.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/** Editing the Double column PRICE, NUMBER(5,2), of the view THING in the table. */
class DoubleEditorTest {

    @Test
    void refusesWhatIsNoNumberOrBreaksTheDecimalRulesAndStoresAValidNumber() throws Exception {
        ViewContext ctx = ThingViews.open("doubleeditor");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        int price = vm.findColumn("PRICE");
        DoubleEditor editor = (DoubleEditor) vm.getEditDesc(price).getEditor();
        editor.getMaskCellEditorComponent(vm, vm.getValueAt(0, price), false, 0, price);
        editor.startCellEditing();

        // the document filter lets no letter in
        editor.textField.setText("");
        editor.textField.replaceSelection("12a");
        assertEquals("", editor.textField.getText());

        // four digits before the comma break NUMBER(5,2)
        editor.textField.setText("1234,5");
        assertEquals("Format entspricht nicht: NUMBER(5,2)", editor.checkValue());

        // as the table does, the value is written when editing stopped
        editor.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent event) {
                vm.setValueAt(editor.getCellEditorValue(), 0, price);
            }

            @Override
            public void editingCanceled(ChangeEvent event) {
            }
        });
        editor.textField.setText("123,45");
        assertTrue(editor.stopCellEditing());
        assertEquals(123.45, vm.getValueAt(0, price));
    }
}
