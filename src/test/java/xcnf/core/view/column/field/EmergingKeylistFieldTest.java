/*
 * Tests the combo box field of a keylist column in two cases. The first builds the field while the
 * keylist SL_COLOUR is narrowed by a selector, then removes the selector, re-reads the list and
 * shows key 2, which must now be offered. The second gives COLOUR_ID of THING an
 * EmergingKeylistEditor through JSON editor params, shows the field in a frame, turns editability
 * off and on, and presses the combo box arrow on the event thread.
 */
package xcnf.core.view.column.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;

/** The combo box field of a keylist column: it offers the keylist's texts and shows the text of a key. */
class EmergingKeylistFieldTest {

    @Test
    void aKeyOfferedOnlyAfterTheFieldWasMadeIsShownOnceTheListIsReRead() throws Exception {
        ViewContext ctx = ThingViews.open("emergingreread");
        Keylist colours = ctx.getInstance(KeylistManager.class).getKeylist("SL_COLOUR");
        FilterModel list = (FilterModel) colours.getModel();
        // The selector narrows the keylist model to one entry, and the field below is built from
        // this narrowed list.
        int onlyRed = list.addSelector(colours.getKeyIndex(), 6, null); // a row's filter: only Red
        list.enableSelector(onlyRed, 1);
        list.evaluate(-1, -1);
        EmergingKeylistField<Object> field = new EmergingKeylistField<>(colours, true);

        // Removing the selector and evaluating again brings back every entry, but the field sees
        // them only after filterComboBox re-reads the list.
        list.removeSelector(onlyRed); // the next row has no filter
        list.evaluate(-1, -1);
        field.filterComboBox();
        // The assertions expect key 2 to show as Green.
        field.updateComponent(2);

        // Five items means the full keylist without the selector is offered.
        assertEquals(5, field.getComponent().getItemCount());
        assertEquals("Green", String.valueOf(field.getComponent().getSelectedItem()));
    }

    @Test
    void theArrowButtonOpensTheListAgainWhenTheFieldIsEditableAgain() throws Exception {
        ViewContext ctx = ThingViews.open("emergingarrow");
        ThingViews.sql(ctx, "update XCNF_COLUMN set DATA_TYPE='EmergingKeylist', EDITOR_TYPE=null, EDITOR_PARAMS=?"
                + " where VIEW_NAME='THING' and COLUMN_NAME='COLOUR_ID'",
                "{\"className\":\"xcnf.core.view.column.editor.EmergingKeylistEditor\",\"classConfig\":{\"keylistName\":\"SL_COLOUR\"}}");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        int column = vm.findColumn("COLOUR_ID");
        EmergingKeylistField<?> field = (EmergingKeylistField<?>) vm.getColumnDesc(column).createDataField();
        field.setModel(vm, column);
        field.setEditor(vm.getEditDesc(column).getEditor());
        field.loadValue(0);
        // The frame makes the combo box showing, which its popup needs in order to become visible.
        JFrame frame = new JFrame();
        frame.add(field.getComponent());
        frame.pack();
        frame.setVisible(true);
        try {
            field.setEditable(false); // a read-only row
            field.setEditable(true); // an editable row again
            // The arrow is taken as the first button among the combo box's children.
            AbstractButton arrow = (AbstractButton) Arrays.stream(field.getComponent().getComponents())
                    .filter(AbstractButton.class::isInstance).findFirst().orElseThrow();
            // The press is dispatched on the event thread and waited for, so the popup state is
            // settled when it is checked.
            SwingUtilities.invokeAndWait(() -> arrow.dispatchEvent(new MouseEvent(arrow, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));

            assertTrue(field.getComponent().isPopupVisible());
        } finally {
            frame.dispose();
        }
    }
}
