/*
 * Checks that search criteria reach the rows a refresh reads. The criteria can sit on column
 * descriptors, on a search link or on the view's own selectors. Each test opens its own database
 * through ThingViews.open, which holds bolt and anchor. It may add definition rows with
 * ThingViews.sql before generating the THING model. Then it either hands a column's where term to
 * refresh, or sets and enables criteria and refreshes with null. One test instead reads the date
 * interval SelectAnalyzer derives from the criteria.
 */
package xcnf.core.view.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.xselectPackage.DateSelect;
import xcnf.xselectPackage.KeyListSelector;
import xcnf.xselectPackage.LinkSelectorDesc;
import xcnf.xselectPackage.SelectAnalyzer;

/** The search criterion of a column reaches the query of the view. */
class DateValueSearchTest {

    @Test
    void aDateRangeCriterionSelectsTheRowsInTheRange() throws Exception {
        ViewContext ctx = ThingViews.open("datesearch");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        AbstractColumnDesc due = vm.getColumnDesc(vm.findColumn("DUE"));
        // as the search mask stores a range: the texts of both bounds
        DateValue range = new DateValue();
        range.setVon("01.01.2025 00:00:00");
        range.setBis("31.12.2025 23:59:59");
        due.selectValue = range;

        // anchor's DUE of 2025-07-15 lies in the range and bolt's 2024-03-01 does not, so one row
        // remains.
        vm.refresh(due.getWhereTerm());

        assertEquals(1, vm.getRowCount());
        assertEquals("anchor", vm.getValueAt(0, vm.findColumn("NAME")));
    }

    /** The interval a diagram reads from the criteria: a relative bound becomes a date. */
    @Test
    void aRelativeFromBoundIsResolvedToADate() throws Exception {
        ViewContext ctx = ThingViews.open("relativedate");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        AbstractColumnDesc due = vm.getColumnDesc(vm.findColumn("DUE"));
        DateValue range = new DateValue();
        // Only a relative from bound is set; unlike the range test, the criterion is enabled,
        // since no where term is passed anywhere here.
        range.setVon("-1d");
        due.selectValue = range;
        due.selectEnabled = true;

        DateSelect.Result res = new DateSelect.Result();
        // hasDateInterval fills res from the criteria of the listed columns and returns whether it
        // found an interval.
        assertTrue(SelectAnalyzer.hasDateInterval(vm, new int[] {vm.findColumn("DUE")}, res));
        // the text of a date, as the diagram parses it, not the SQL expression
        XCNFSettings.getDateTimeFormat().parse(res.datumVon);
    }

    /** A criterion on a search link whose where template names a master column (no DB_COLUMN set). */
    @Test
    void aLinkCriterionWithAWhereTemplateSelectsTheMatchingMasterRows() throws Exception {
        ViewContext ctx = ThingViews.open("linktemplate");
        // The link COLOUR from THING to COLOURS is marked as a search link, and its where template
        // compares the master column PRICE.
        ThingViews.sql(ctx, "insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW,SELECT_LINK,WHERE_TEMPLATE)"
                + " values('THING','COLOUR','COLOURS','x','@PRICE > 100')");
        // COLOUR_ID of THING is paired with ID of COLOURS as the key of the link.
        ThingViews.sql(ctx, "insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK)"
                + " values('THING','COLOUR','COLOUR_ID','ID','x')");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        ViewModel colours = ViewModelGenerator.generator(ctx).viewName("COLOURS").generateViewModel();
        AbstractColumnDesc text = colours.getColumnDesc(colours.findColumn("TEXT"));
        // % matches every colour text, so the detail criterion lets each colour through and only
        // the template narrows the rows.
        text.selectValue = "%";
        text.setEnabled(true);
        // ThingViews defines no links, so the only link of THING is the COLOUR link inserted
        // above, hence index 0.
        vm.addLinkSelectorDesc(new LinkSelectorDesc(vm, LinkDesc.makeLinkDescs(ctx, "THING")[0], colours));

        vm.refresh(null);

        // PRICE > 100 holds for anchor (250) but not for bolt (12.5).
        assertEquals(1, vm.getRowCount());
        assertEquals("anchor", vm.getValueAt(0, vm.findColumn("NAME")));
    }

    @Test
    void theCriterionOfABooleanColumnSelectsTheStoredFalseOrTrueRows() throws Exception {
        ViewContext ctx = ThingViews.open("booleansearch");
        // DONE is added to the table, the query, the column definition and its rights, with SQL
        // type BOOLEAN and result index 5 after the five existing columns.
        ThingViews.sql(ctx, "alter table T_THING add DONE boolean");
        // (ID = 1) makes bolt true and anchor false.
        ThingViews.sql(ctx, "update T_THING set DONE = (ID = 1)");
        ThingViews.sql(ctx, "update XCNF_VIEW set VQ1='select ID,NAME,COLOUR_ID,PRICE,DUE,DONE from T_THING'"
                + " where VIEW_NAME='THING'");
        ThingViews.sql(ctx, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_LABEL,DATA_TYPE,SQL_TYPE,RS_INDEX,"
                + "MASK_POSITION) values('THING','DONE','DONE','Boolean',?,5,5)", Types.BOOLEAN);
        ThingViews.sql(ctx, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,READABLE,VIEWABLE,EDITABLE,"
                + "WRITEABLE) values('THING','DONE',0,'x','x',2,2)");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        AbstractColumnDesc done = vm.getColumnDesc(vm.findColumn("DONE"));
        done.selectEnabled = true;

        // Each refresh takes the new where term alone: FALSE gives only anchor, and TRUE
        // afterwards gives only bolt.
        done.selectValue = Boolean.FALSE;
        vm.refresh(done.getWhereTerm());
        assertEquals(1, vm.getRowCount());
        assertEquals("anchor", vm.getValueAt(0, vm.findColumn("NAME")));

        done.selectValue = Boolean.TRUE;
        vm.refresh(done.getWhereTerm());
        assertEquals(1, vm.getRowCount());
        assertEquals("bolt", vm.getValueAt(0, vm.findColumn("NAME")));
    }

    /** A criterion of the view's own search fields (XCNF_SELECT): the typed value takes the template's '@'. */
    @Test
    void aSelectorCriterionSelectsTheRowsWithTheTypedValue() throws Exception {
        ViewContext ctx = ThingViews.open("selectorsearch");
        ThingViews.sql(ctx, "insert into XCNF_SELECT(VIEW_NAME,CRITERIA_NAME,SQL_TEMPLATE,SELECT_ENABLED)"
                + " values('THING','BY_NAME','NAME @','x')");
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        // THING has no selectors besides the one inserted above, so it is the first.
        SelectorDesc byName = vm.getAllSelectorDescs()[0];
        // The value anchor in place of @ matches only the row with that name.
        byName.selectValue = "anchor";
        byName.setEnabled(true);

        vm.refresh(null);

        assertEquals(1, vm.getRowCount());
        assertEquals("anchor", vm.getValueAt(0, vm.findColumn("NAME")));
    }

    /** A keylist criterion of the view's own search fields, over a keylist whose keys are texts. */
    @Test
    void aKeylistSelectorCriterionSelectsTheRowsWithTheChosenKey() throws Exception {
        ViewContext ctx = ThingViews.open("keylistselectorsearch");
        // A second keylist over COLOURS whose key and value are both TEXT, so a chosen key is the
        // colour's name.
        ThingViews.sql(ctx, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,ON_DEMAND)"
                + " values('SL_COLOUR_TEXT','COLOURS','TEXT','TEXT','0')");
        // The selector class comes as SELECTOR_TYPE and the keylist name as its params; the
        // template maps the chosen text to colour IDs through a subquery.
        ThingViews.sql(ctx, "insert into XCNF_SELECT(VIEW_NAME,CRITERIA_NAME,SELECTOR_TYPE,SELECTOR_PARAMS,SQL_TEMPLATE,"
                + "SELECT_ENABLED) values('THING','BY_COLOUR',?,'SL_COLOUR_TEXT','COLOUR_ID in (select ID from T_COLOUR"
                + " where TEXT @)','x')", KeyListSelector.class.getName());
        ViewModel vm = ViewModelGenerator.generator(ctx).viewName("THING").generateViewModel();
        SelectorDesc byColour = vm.getAllSelectorDescs()[0];
        // Blue is colour 4, which only anchor has.
        byColour.selectValue = "Blue";
        byColour.setEnabled(true);

        vm.refresh(null);

        assertEquals(1, vm.getRowCount());
        assertEquals("anchor", vm.getValueAt(0, vm.findColumn("NAME")));
    }
}
