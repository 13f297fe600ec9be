/*
 * Builds a small region hierarchy and a trip table in the keylisttree database, defines view TRIPS
 * with a Treelist column over keylist SL_REGION, and then works the tree dialog that the column's
 * editor opens. The dialog is answered by a Swing Timer that polls the open windows every 100 ms.
 * Once it finds the dialog holding a KeylistTree, it selects Europe, types a filter, records the
 * children that remain, picks one and clicks OK, all while startCellEditing is in progress. A cell
 * editor listener copies the chosen value back into the view model, and the test checks both the
 * filtered children and that value.
 */
package xcnf.core.view.panel.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.exportPackage.DialogAnswers;

/**
 * The tree of a keylist in the tree dialog of a Treelist column: the filter typed on an entry
 * leaves only the matching children of that entry, and the picked child becomes the value.
 */
class KeylistTreeFilterTest {

    /**
     * Set once in database; the helpers view, column and sql all write through it.
     */
    private static ViewContext ctx;

    @BeforeAll
    static void database() throws Exception {
        ctx = ThingViews.open("keylisttree");
        sql("create table T_REGION(ID number primary key, PARENT_ID number, TEXT varchar2(20))");
        // Europe (1) has three children, France, Spain and Sweden; Asia (5) is a second root with
        // none.
        sql("insert into T_REGION values(1,null,'Europe'),(2,1,'France'),(3,1,'Spain'),(4,1,'Sweden'),(5,null,'Asia')");
        sql("create table T_TRIP(ID number primary key, REGION_ID number)");
        // The only trip points at Asia, so the value starts at 5 and the pick must change it.
        sql("insert into T_TRIP values(1,5)");
        view("REGIONS", "select ID,PARENT_ID,TEXT from T_REGION");
        view("TRIPS", "select ID,REGION_ID from T_TRIP");
        column("REGIONS", "ID", "Integer", 0, null, null, null);
        column("REGIONS", "PARENT_ID", "Integer", 1, null, null, null);
        column("REGIONS", "TEXT", "String", 2, null, null, null);
        // The keylist maps the ID of REGIONS to its TEXT.
        sql("insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,ON_DEMAND) values('SL_REGION','REGIONS','ID','TEXT','0')");
        column("TRIPS", "ID", "Long", 0, null, null, null);
        // A Treelist column edited by TreeEditor; its params name the keylist and the parent
        // column PARENT_ID, followed by two numbers passed as they stand.
        column("TRIPS", "REGION_ID", "Treelist", 1, "SL_REGION", TreeEditor.class.getName(), "SL_REGION PARENT_ID 200 300");
    }

    @Test
    void filterLeavesTheMatchingChildrenOfTheEntry() throws Exception {
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("TRIPS").generateViewModel();
        int column = vm.findColumn("REGION_ID");
        List<String> shown = new ArrayList<>();
        BasicTextEditor editor = (BasicTextEditor) vm.getEditDesc(column).getEditor();
        // Prepares the editor with row 0's current value before editing starts.
        editor.getMaskCellEditorComponent(vm, vm.getValueAt(0, column), false, 0, column);
        // Without this listener the picked value would stay in the editor; editingStopped writes
        // it to row 0 of the model.
        editor.addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent event) {
                vm.setValueAt(editor.getCellEditorValue(), 0, column);
            }

            @Override
            public void editingCanceled(ChangeEvent event) {
            }
        });
        // The timer is stopped as soon as the dialog is found, so its answer runs only once.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                // Takes only a showing JDialog that contains a KeylistTree; every other window is
                // skipped.
                if (window instanceof JDialog && window.isShowing() && DialogAnswers.find(window, KeylistTree.class) != null) {
                    timer.stop();
                    KeylistTree tree = DialogAnswers.find(window, KeylistTree.class);
                    // Child 0 of the root is taken to be Europe, the first root row.
                    TreeNode europe = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
                    tree.setSelectionPath(new TreePath(((KeylistTreeNode) europe).getPath()));
                    // the user types "s" into the filter and presses Enter
                    JTextField text = DialogAnswers.find(window, JTextField.class);
                    text.setText("s");
                    // postActionEvent fires the field's action listeners as Enter does, so the
                    // filter is applied before the children are read.
                    text.postActionEvent();
                    // Reads the children Europe has after filtering; France has no s, so Spain and
                    // Sweden are expected to remain.
                    for (int i = 0; i < europe.getChildCount(); i++) {
                        shown.add(europe.getChildAt(i).toString());
                    }
                    // Child 1 after filtering is Sweden, ID 4, which is the value asserted below.
                    tree.setSelectionPath(new TreePath(((KeylistTreeNode) europe.getChildAt(1)).getPath()));
                    DialogAnswers.button(window, Labels.okLabel()).doClick();
                }
            }
        });
        timer.start();
        try {
            // Opens the tree dialog; the timer answers it while this call is running.
            editor.startCellEditing();
        } finally {
            // Stops the timer even if no dialog appeared, so that it does not keep polling after
            // the test.
            timer.stop();
        }

        assertEquals(List.of("Spain", "Sweden"), shown);
        assertEquals(4, ((Number) vm.getValueAt(0, column)).intValue());
    }

    private static void view(String name, String query) throws Exception {
        // ID is used as the order column; rights go to profile 0, with a layout row for context *.
        sql("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_ORDER,VIEW_KEYS) values(?,?,?,?,?)",
                name, name, query, "ID", "1 0 1 - - T_" + name + " 1 0 1 0");
        sql("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,"
                + "UPDATE_RIGHT,DELETE_RIGHT) values(?,0,'x','x','x','x','x','x')", name);
        sql("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')", name);
    }

    private static void column(String view, String name, String type, int index, String typeParams,
            String editorType, String editorParams) throws Exception {
        // SQL_TYPE is VARCHAR for String columns and NUMERIC for every other type; index sets both
        // the result set position and the mask position.
        sql("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,TYPE_PARAMS,EDITOR_TYPE,"
                + "EDITOR_PARAMS,SQL_TYPE,RS_INDEX,MASK_POSITION) values(?,?,?,?,?,?,?,?,?,?)",
                view, name, name, type, typeParams, editorType, editorParams,
                "String".equals(type) ? Types.VARCHAR : Types.NUMERIC, index, index);
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,WRITEABLE)"
                + " values(?,?,0,'x','x',2,2)", view, name);
    }

    /**
     * Runs through ctx, so database() must set ctx before its first call.
     */
    private static void sql(String sql, Object... args) throws Exception {
        ThingViews.sql(ctx, sql, args);
    }
}
