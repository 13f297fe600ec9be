/*
 * Configures THING through TYPE_PARAMS: PRICE gets a NumberFormatRenderer with pattern #,##0.000
 * and locale en, and NAME gets a styler that DearStylerFactory builds from the colour name
 * magenta. The test generates and starts a panel, then renders single cells through the table's
 * own prepareRenderer to read their text and foreground. DearStylerFactory colours a row when its
 * PRICE is above 100, so anchor at 250 is magenta and bolt at 12.5 is not.
 */
package xcnf.core.view.column.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ThingViews;
import xcnf.core.view.column.style.AbstractStyler;
import xcnf.core.view.column.style.Colors;
import xcnf.core.view.column.style.Styler;
import xcnf.core.view.column.style.StylerFactory;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * The view THING names in TYPE_PARAMS a renderer with a number format for PRICE and a styler for
 * NAME; the table shows the price formatted and the name of a dear thing in the styler's colour.
 */
class TypeParamsRendererTest {

    /** Colours the text of the row whose PRICE exceeds 100 with the colour named in the params. */
    public static final class DearStylerFactory implements StylerFactory {

        @Override
        public Styler newStylerOf(String columnName, String params) {
            // The params of the {s ...} entry, here magenta, are turned into a colour once per
            // styler.
            Color colour = Colors.colorOf(params);
            // The styler is bound to PRICE, so getCellValue reads the price even though the styler
            // colours NAME.
            return new AbstractStyler("PRICE") {
                @Override
                public Style styleOf(xcnf.core.view.model.ViewModel viewModel, int rowIndex) {
                    boolean dear = ((Number) getCellValue(viewModel, rowIndex)).doubleValue() > 100;
                    // Only the third style value is set, and the test checks it as the foreground;
                    // a row at 100 or below gets no colour.
                    return new Style(null, null, dear ? colour : null);
                }
            };
        }
    }

    @Test
    void theTableShowsThePriceFormattedAndTheDearNameColoured() throws Exception {
        ViewContext ctx = ThingViews.open("typeparamsrenderer");
        ThingViews.sql(ctx, "update XCNF_COLUMN set TYPE_PARAMS=? where VIEW_NAME='THING' and COLUMN_NAME='PRICE'",
                "{r " + NumberFormatRenderer.class.getName() + " #,##0.000 en}");
        ThingViews.sql(ctx, "update XCNF_COLUMN set TYPE_PARAMS=? where VIEW_NAME='THING' and COLUMN_NAME='NAME'",
                "{s " + DearStylerFactory.class.getName() + " magenta}");
        ThingViews.sql(ctx, "update XCNF_VIEW_LAYOUT set COLUMN_LAYOUT='NAME 0 100 PRICE 1 80' where VIEW_NAME='THING'");

        ViewPanel panel = ViewPanelGenerator.generator(ctx).viewName("THING").generateViewPanel();
        panel.init();
        panel.start();
        JTable table = panel.getJTable();
        int anchor = ViewModels.findRowByValue(panel.getViewModel(), "NAME", "anchor");
        int bolt = ViewModels.findRowByValue(panel.getViewModel(), "NAME", "bolt");

        // With locale en and three decimals, 250 shows as 250.000 and 12.5 as 12.500.
        assertEquals("250.000", cell(table, anchor, "PRICE").getText());
        assertEquals("12.500", cell(table, bolt, "PRICE").getText());
        assertEquals(Color.MAGENTA, cell(table, anchor, "NAME").getForeground());
        assertEquals("anchor", cell(table, anchor, "NAME").getText());
    }

    private static JLabel cell(JTable table, int row, String columnName) {
        int column = table.getColumnModel().getColumnIndex(columnName);
        // prepareRenderer applies the renderer and the styler as in painting; the cast to JLabel
        // holds for the renderers used here.
        Component component = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
        return (JLabel) component;
    }
}
