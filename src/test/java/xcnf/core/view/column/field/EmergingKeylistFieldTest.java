package xcnf.core.view.column.field;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.model.filter.FilterModel;

/** The combo box field of a keylist column: it offers the keylist's texts and shows the text of a key. */
class EmergingKeylistFieldTest {

    @Test
    void aKeyOfferedOnlyAfterTheFieldWasMadeIsShownOnceTheListIsReRead() throws Exception {
        ViewContext ctx = ThingViews.open("emergingreread");
        Keylist colours = ctx.getInstance(KeylistManager.class).getKeylist("SL_COLOUR");
        FilterModel list = (FilterModel) colours.getModel();
        int onlyRed = list.addSelector(colours.getKeyIndex(), 6, null); // a row's filter: only Red
        list.enableSelector(onlyRed, 1);
        list.evaluate(-1, -1);
        EmergingKeylistField<Object> field = new EmergingKeylistField<>(colours, true);

        list.removeSelector(onlyRed); // the next row has no filter
        list.evaluate(-1, -1);
        field.filterComboBox();
        field.updateComponent(2);

        assertEquals(5, field.getComponent().getItemCount());
        assertEquals("Green", String.valueOf(field.getComponent().getSelectedItem()));
    }
}
