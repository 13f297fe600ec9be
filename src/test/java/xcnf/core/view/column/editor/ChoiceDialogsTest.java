/*
 * Drives the choice editors of the PICK view without a person. One shared context is set up once
 * with ThingViews plus the FLAGS, NODES and PICK definitions, and each test generates a new PICK
 * model. The edit helper opens a column editor on row 0 and waits on a Swing timer for the dialog.
 * A callback then changes the dialog's table or tree, the helper clicks OK and returns the row's
 * new value. Tests share one database, but each changes only row 0 of its own model, which no test
 * saves.
 */
package xcnf.core.view.column.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.sql.Types;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.tree.KeylistTree;
import xcnf.core.view.table.ViewTable;
import xcnf.exportPackage.DialogAnswers;

/**
 * The multiple choice, ordered choice and tree choice dialogs of the view PICK, and the keylist
 * choice dialog of a search field: the user ticks or picks entries of a keylist, presses OK, and
 * the value reaches the row.
 */
class ChoiceDialogsTest {

    /**
     * Shared by every test and every static helper; set once in database().
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        ctx = ThingViews.open("choicedialogs");
        // Keys 1, 2, 4 and 8 are powers of two, so each sum of distinct keys stands for one set of
        // rows; OK is 0 only for b.
        sql("create table T_FLAG(ID number primary key, TEXT varchar2(20), OK number)");
        sql("insert into T_FLAG values(1,'a',1)");
        sql("insert into T_FLAG values(2,'b',0)");
        sql("insert into T_FLAG values(4,'c',1)");
        sql("insert into T_FLAG values(8,'d',1)");
        view("FLAGS", "select ID,TEXT,OK from T_FLAG", "ID");
        column("FLAGS", "ID", "Integer", 0, null, null, null);
        column("FLAGS", "TEXT", "String", 1, null, null, null);
        column("FLAGS", "OK", "Boolean", 2, null, null, null);
        sql("insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,ON_DEMAND) values('SL_FLAG','FLAGS','ID','TEXT','0')");

        sql("create table T_NODE(ID number primary key, PARENT_ID number, TEXT varchar2(20))");
        // Europe is the root with children France and Spain; Paris sits under France.
        sql("insert into T_NODE values(1,null,'Europe')");
        sql("insert into T_NODE values(2,1,'France')");
        sql("insert into T_NODE values(3,2,'Paris')");
        sql("insert into T_NODE values(4,1,'Spain')");
        view("NODES", "select ID,PARENT_ID,TEXT from T_NODE", "ID");
        column("NODES", "ID", "Integer", 0, null, null, null);
        column("NODES", "PARENT_ID", "Integer", 1, null, null, null);
        column("NODES", "TEXT", "String", 2, null, null, null);
        sql("insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,ON_DEMAND) values('SL_NODE','NODES','ID','TEXT','0')");

        sql("create table T_PICK(ID number primary key, FLAGS number, SEQ varchar2(40), NODE_ID number, HIGH varchar2(40), VALID_SEQ varchar2(40))");
        // Row 1 starts with FLAGS 5 (keys 1 and 4), SEQ 'b a' and node France (2).
        sql("insert into T_PICK values(1,5,'b a',2,null,null)");
        view("PICK", "select ID,FLAGS,SEQ,NODE_ID,HIGH,VALID_SEQ from T_PICK", "ID");
        column("PICK", "ID", "Long", 0, null, null, null);
        column("PICK", "FLAGS", "MultipleChoice", 1, "SL_FLAG ID TEXT", MultipleChoiceEditor.class.getName(), "SL_FLAG");
        column("PICK", "SEQ", "OrderedChoice", 2, "SL_FLAG", ChoiceEditor.class.getName(), "SL_FLAG -");
        column("PICK", "NODE_ID", "Treelist", 3, "SL_NODE", TreeEditor.class.getName(), "SL_NODE PARENT_ID 200 300");
        // HIGH's editor params carry a filter over SL_FLAG; the filtered test shows it passes only
        // c and d.
        column("PICK", "HIGH", "OrderedChoice", 4, "SL_FLAG", ChoiceEditor.class.getName(), "SL_FLAG : { 1 [ 12 & ID ] } - -");
        // VALID_SEQ's editor params name the column OK; the valid-entries test shows only rows
        // with OK 1 are offered.
        column("PICK", "VALID_SEQ", "OrderedChoice", 5, "SL_FLAG", ChoiceEditor.class.getName(), "SL_FLAG - - OK");
    }

    @Test
    void multipleChoiceStoresTheSumOfTheTickedKeys() throws Exception {
        ViewModel vm = model();
        int flags = vm.findColumn("FLAGS");
        // Ticking keys 4 and 8 and unticking 1 and 2 turns the starting 5 into 4 + 8 = 12.
        assertEquals(12, edit(vm, flags, ChoiceDialog.class, dialog -> {
            ViewModel choices = ((ChoiceDialog) dialog).myChoiceTable.getModel();
            for (int row = 0; row < choices.getRowCount(); row++) {
                Number key = (Number) choices.getValueAt(row, ChoiceBaseModel.KEY);
                choices.setValueAt(key.intValue() >= 4, row, ChoiceBaseModel.SEL);
            }
        }));
    }

    @Test
    void orderedChoiceStoresTheTickedEntriesInTheirOrder() throws Exception {
        ViewModel vm = model();
        int seq = vm.findColumn("SEQ");
        // The row starts with b a; ticking d adds it after the entries already ticked, giving b a
        // d.
        assertEquals("b a d", edit(vm, seq, ChoiceDialog.class, dialog -> {
            ViewModel choices = ((ChoiceDialog) dialog).myChoiceTable.getModel();
            for (int row = 0; row < choices.getRowCount(); row++) {
                if ("d".equals(choices.getValueAt(row, ChoiceBaseModel.SYMBOL))) {
                    choices.setValueAt(true, row, ChoiceBaseModel.SEL);
                }
            }
        }));
    }

    @Test
    void orderedChoiceWithAValidColumnOffersOnlyTheValidEntries() throws Exception {
        ViewModel vm = model();
        int validSeq = vm.findColumn("VALID_SEQ");
        // b has OK 0 and is not offered, so ticking all entries gives a c d.
        assertEquals("a c d", edit(vm, validSeq, ChoiceDialog.class, ChoiceDialogsTest::tickAll));
    }

    @Test
    void filteredChoiceOffersOnlyTheKeylistRowsThatPassTheFilter() throws Exception {
        ViewModel vm = model();
        int high = vm.findColumn("HIGH");
        // Of the four entries only c and d are offered, so ticking all gives c d.
        assertEquals("c d", edit(vm, high, ChoiceDialog.class, ChoiceDialogsTest::tickAll));
    }

    private static void tickAll(Window dialog) {
        ViewModel choices = ((ChoiceDialog) dialog).myChoiceTable.getModel();
        for (int row = 0; row < choices.getRowCount(); row++) {
            choices.setValueAt(true, row, ChoiceBaseModel.SEL);
        }
    }

    @Test
    void treeChoiceStoresTheKeyOfThePickedNode() throws Exception {
        ViewModel vm = model();
        int node = vm.findColumn("NODE_ID");
        // setValue(3) picks Paris on the tree found in the dialog; OK stores its key 3, read as
        // Number.
        assertEquals(3, ((Number) edit(vm, node, TreeDialog.class,
                dialog -> ((KeylistTree) DialogAnswers.find(dialog, JTree.class)).setValue(3))).intValue());
    }

    @Test
    void keylistChoiceOfTheSearchFormGivesTheTickedKeys() throws Exception {
        ViewModel vm = model();
        int seq = vm.findColumn("SEQ");
        // Keys 1 (a) and 8 (d) are ticked when the dialog opens.
        vm.setValueAt("1 or 8", 0, seq); // the criterion so far: keys 1 or 8
        // A separate editor like a search field's, set up with the keylist name alone.
        KeylistChoiceEditor editor = new KeylistChoiceEditor(ctx, new JTextField(20), false);
        editor.parseParams("SL_FLAG");
        // selectMode is true; ticking b and d and unticking a gives keys 2 and 8, joined as 2 or
        // 8.
        assertEquals("2 or 8", edit(editor, vm, seq, true, KeylistChoiceDialog.class, dialog -> {
            ViewModel choices = DialogAnswers.find(dialog, ViewTable.class).getModel();
            for (int row = 0; row < choices.getRowCount(); row++) {
                String text = (String) choices.getValueAt(row, KeylistChoiceModel.VALUE);
                choices.setValueAt("b".equals(text) || "d".equals(text), row, KeylistChoiceModel.SEL);
            }
        }));
    }

    private static ViewModel model() throws Exception {
        return ViewModelGenerator.generator(ctx).viewName("PICK").generateViewModel();
    }

    /** Opens the editor of the column on row 0, lets the user act in the dialog, presses OK; returns the row's value. */
    private static Object edit(ViewModel vm, int column, Class<? extends Window> dialogType, Consumer<Window> user) {
        // Takes the column's own editor from its edit descriptor; the cast is needed because the
        // helper drives BasicTextEditor methods.
        return edit((BasicTextEditor<?>) vm.getEditDesc(column).getEditor(), vm, column, false, dialogType, user);
    }

    private static Object edit(BasicTextEditor<?> editor, ViewModel vm, int column, boolean selectMode,
            Class<? extends Window> dialogType, Consumer<Window> user) {
        // Prepares the editor with row 0's current value, so the dialog opens on it.
        editor.getMaskCellEditorComponent(vm, vm.getValueAt(0, column), selectMode, 0, column);
        // Pressing OK stops editing and this listener copies the editor's value into row 0; a
        // cancel leaves the row as it was.
        editor.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent event) {
                vm.setValueAt(editor.getCellEditorValue(), 0, column);
            }

            @Override
            public void editingCanceled(ChangeEvent event) {
            }
        });
        // Polls every 100 ms on the event thread for a showing window of the wanted type, because
        // the dialog appears while startCellEditing is running.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (dialogType.isInstance(window) && window.isShowing()) {
                    // Stopping first keeps a later tick from acting on the same dialog again.
                    timer.stop();
                    try {
                        user.accept(window);
                    } finally {
                        // OK is pressed in finally, so the dialog closes even when the callback
                        // throws.
                        DialogAnswers.button(window, Labels.okLabel()).doClick();
                    }
                }
            }
        });
        timer.start();
        try {
            // The row is read only after this returns, so the helper relies on it returning once
            // the dialog has closed.
            editor.startCellEditing();
        } finally {
            // Stops the timer also when no dialog appeared or editing threw.
            timer.stop();
        }
        return vm.getValueAt(0, column);
    }

    private static void view(String name, String query, String order) throws Exception {
        // VIEW_KEYS embeds the table name as T_ plus the view name, so each view's table must
        // follow that naming.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)",
                name, name, query, order, "1 0 1 - - T_" + name + " 1 0 1 0");
        // Profile 0 gets every right on the view, and a layout row for context *.
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
    }

    private static void column(String view, String name, String type, int index, String typeParams,
            String editorType, String editorParams) throws Exception {
        // String and OrderedChoice map to VARCHAR, as SEQ, HIGH and VALID_SEQ store texts; every
        // other type, MultipleChoice and Treelist included, maps to NUMERIC.
        int sqlType = "String".equals(type) || "OrderedChoice".equals(type) ? Types.VARCHAR : Types.NUMERIC;
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,TYPE_PARAMS,EDITOR_TYPE,"
                + "EDITOR_PARAMS,SQL_TYPE,RS_INDEX,MASK_POSITION) values(?,?,?,?,?,?,?,?,?,?)",
                view, name, name, type, typeParams, editorType, editorParams, sqlType, index, index);
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values(?,?,0,'x','x',2,2)", view, name);
    }

    private static void sql(String sql, Object... args) throws Exception {
        // Runs against the shared context, so database() must have set it first.
        ThingViews.sql(ctx, sql, args);
    }
}
