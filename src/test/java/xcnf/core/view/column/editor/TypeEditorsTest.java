/*
 * Sets up a TYPES view with one column per editor kind and checks that each editor writes what the
 * user enters into row 0. database() creates the table and its configuration once in a shared
 * context, and each test then generates its own model. Text editors are driven through typeIn,
 * which sets the field text and stops editing. Dialog editors go through inDialog, where a Swing
 * timer finds the showing JDialog and lets a callback act in it. Both use start, which binds the
 * editor to row 0 and registers a listener that copies the editor value into the model when
 * editing stops, as a table would.
 */
package xcnf.core.view.column.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.sql.Types;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IMaskField;
import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The mask fields of the view TYPES are edited with the editors of their column types (upper and
 * lower text, boolean, password, large text, colour); the value the user enters reaches the row.
 */
class TypeEditorsTest {

    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        ctx = ThingViews.open("typeeditors");
        sql("create table T_TYPES(ID number primary key, UP varchar2(20), LOW varchar2(20), FLAG varchar2(1),"
                + " PWD varchar2(200), NOTE varchar2(400), RGB varchar2(20))");
        // FLAG and PWD start null, so the checkbox click and the typed password are the only
        // sources of their values, and RGB '0 0 0' differs from the colour picked later.
        sql("insert into T_TYPES values(1,'A','b',null,null,'short','0 0 0')");
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)", "TYPES", "TYPES",
                "select ID,UP,LOW,FLAG,PWD,NOTE,RGB from T_TYPES", "ID", "1 0 1 - - T_TYPES 1 0 7 0 1 2 3 4 5 6");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values('TYPES',0,'x','x','x','x','x','x')");
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('TYPES',0,'*')");
        column("ID", "Long", 0, null, null);
        column("UP", "String", 1, UpperTextEditor.class.getName(), null);
        column("LOW", "String", 2, LowerTextEditor.class.getName(), null);
        column("FLAG", "Boolean", 3, null, null);
        column("PWD", "Password", 4, PasswordEditor.class.getName(), null);
        column("NOTE", "String", 5, LargeTextEditor.class.getName(), "5 30");
        column("RGB", "String", 6, ColorEditor.class.getName(), null);
    }

    @Test
    void upperAndLowerTextReachTheRowInTheirCase() throws Exception {
        ViewModel vm = model();
        // Both editors get the same mixed-case input, so the result shows the conversion each one
        // applies.
        assertEquals("NEW TEXT", typeIn(vm, "UP", "New Text"));
        assertEquals("new text", typeIn(vm, "LOW", "New Text"));
    }

    @Test
    void aClickOnTheBooleanBoxReachesTheRow() throws Exception {
        ViewModel vm = model();
        int flag = vm.findColumn("FLAG");
        // The field is wired like a form field: model and column, then the editor, then row 0 is
        // loaded so the click has a row to write to.
        IMaskField field = vm.getEditDesc(flag).createDataField();
        field.setModel(vm, flag);
        field.setEditor(vm.getEditDesc(flag).getEditor());
        field.loadValue(0);
        ((AbstractButton) field).doClick();
        assertEquals(Boolean.TRUE, vm.getValueAt(0, flag));
    }

    @Test
    void thePasswordReachesTheRowEncoded() throws Exception {
        ViewModel vm = model();
        // The row must not hold the plain text; passwordMatches checks the stored string against
        // the input.
        String stored = (String) typeIn(vm, "PWD", "geheim");
        assertTrue(XCNFPasswordEncoder.passwordMatches("geheim", stored));
    }

    @Test
    void theTextOfTheLargeTextDialogReachesTheRow() throws Exception {
        ViewModel vm = model();
        // leave is false, so the dialog's OK alone must bring the text into the row.
        assertEquals("a long\nnote", inDialog(vm, "NOTE", false, dialog -> {
            DialogAnswers.find(dialog, JTextArea.class).setText("a long\nnote");
            DialogAnswers.button(dialog, "OK").doClick();
        }));
    }

    @Test
    void theColourPickedInTheChooserReachesTheRow() throws Exception {
        ViewModel vm = model();
        // leave is true, so after the chooser closes stopCellEditing writes the colour, stored as
        // red, green and blue separated by spaces.
        assertEquals("255 200 0", inDialog(vm, "RGB", true, dialog -> {
            JColorChooser chooser = DialogAnswers.find(dialog, JColorChooser.class);
            // Without a chooser nothing is set and the dialog is only hidden, so the assertion
            // fails instead of the test waiting.
            if (chooser != null) {
                chooser.setColor(new Color(255, 200, 0));
                DialogAnswers.button(dialog, UIManager.getString("ColorChooser.okText")).doClick();
            }
        }));
    }

    /**
     * Each test gets its own model from the shared context, so values written in one test stay in
     * that test's model.
     */
    private static ViewModel model() throws Exception {
        return ViewModelGenerator.generator(ctx).viewName("TYPES").generateViewModel();
    }

    /** Types the text into the mask field of the column and leaves it; returns the row's value. */
    private static Object typeIn(ViewModel vm, String columnName, String text) {
        int column = vm.findColumn(columnName);
        AbstractBasicTextEditor<?> editor = start(vm, column);
        editor.textField.setText(text);
        // stopCellEditing must accept the text; the listener from start then writes the editor
        // value to row 0.
        assertTrue(editor.stopCellEditing());
        return vm.getValueAt(0, column);
    }

    /** Starts editing the column, lets the user act in the dialog it opens, leaves the field if asked; returns the row's value. */
    private static Object inDialog(ViewModel vm, String columnName, boolean leave, Consumer<Window> user) {
        int column = vm.findColumn(columnName);
        AbstractBasicTextEditor<?> editor = start(vm, column);
        // The row value is read right after startCellEditing returns, so the dialog it opens has
        // to be served from this timer, which checks every 100 ms.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    // Stopped before the callback so that a later tick cannot act on the same
                    // dialog.
                    timer.stop();
                    try {
                        user.accept(window);
                    } finally {
                        window.setVisible(false); // never left open, whatever the user did
                    }
                }
            }
        });
        timer.start();
        try {
            editor.startCellEditing();
        } finally {
            // Ends polling also if no dialog appeared or startCellEditing threw.
            timer.stop();
        }
        if (leave) {
            assertTrue(editor.stopCellEditing());
        }
        return vm.getValueAt(0, column);
    }

    private static AbstractBasicTextEditor<?> start(ViewModel vm, int column) {
        AbstractBasicTextEditor<?> editor = (AbstractBasicTextEditor<?>) vm.getEditDesc(column).getEditor();
        // Binds the editor to row 0 and that row's current value before editing starts.
        editor.getMaskCellEditorComponent(vm, vm.getValueAt(0, column), false, 0, column);
        // Stands in for the table: on editingStopped the editor value goes to row 0, and a cancel
        // writes nothing.
        editor.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent event) {
                vm.setValueAt(editor.getCellEditorValue(), 0, column);
            }

            @Override
            public void editingCanceled(ChangeEvent event) {
            }
        });
        return editor;
    }

    private static void column(String name, String type, int index, String editorType, String editorParams)
            throws Exception {
        // Only Long is NUMERIC; Boolean, Password and the text columns are VARCHAR, like the
        // varchar2 columns of T_TYPES.
        int sqlType = "Long".equals(type) ? Types.NUMERIC : Types.VARCHAR;
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,EDITOR_TYPE,"
                + "EDITOR_PARAMS,SQL_TYPE,RS_INDEX,MASK_POSITION) values('TYPES',?,?,?,?,?,?,?,?)",
                name, name, type, editorType, editorParams, sqlType, index, index);
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values('TYPES',?,0,'x','x',2,2)", name);
    }

    private static void sql(String sql, Object... args) throws Exception {
        ThingViews.sql(ctx, sql, args);
    }
}
