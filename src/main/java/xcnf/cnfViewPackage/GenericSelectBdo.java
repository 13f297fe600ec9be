/*
 * Turns the saved selection criteria of one context into a where condition for a view model.
 * getSelectTerm uses the caller's model, or else one generated once per view id and cached. It
 * reloads the criteria rows for the context into a reusable criteria model, resets every column
 * and selector desc and lets each load its value from those rows. Date-group columns still
 * disabled afterwards are connected to their group. It then sets the global ignore-case flag from
 * a $CASE_DIFF row and builds the condition. isCaseSensitive reads myCsm, so it must run after
 * getCriteria. getEmptyModel separately opens a view panel only to take its view model.
 */
package xcnf.cnfViewPackage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.select.Selector;

/**
 * Builds select criteria from saved criteria
 */
public final class GenericSelectBdo
{
    private final ViewContext ctx;
    /**
     * Created on the first getCriteria call, then reused and refreshed for every later context.
     */
    private ICriteriaSaveModel myCsm;
    /**
     * Generated models kept per view id for the life of this object; a model passed in by the
     * caller bypasses the cache and is not stored.
     */
    private final Map<String, ViewModel> modelCache = new HashMap<>();

    public GenericSelectBdo(ViewContext ctx)
    {
        this.ctx = ctx;
    }

    public static ViewModel getEmptyModel(ViewContext ctx, String viewName, String viewTitle, Long contextNr, boolean closePanel) {

        ViewPanel panel = ViewPanelGenerators.generateViewPanel(ctx, viewName, true, viewTitle);

        panel.setContext(contextNr);
        panel.init();
        panel.getSelectDialogPanel(false, true, null);
        ViewModel viewModel = panel.getViewModel();
        if(closePanel)
            panel.close();
        return viewModel;
    }

    public Condition getSelectTerm(String viewID, Long contextID, ViewModel modelEx, final String[] forceConnectColumns) throws IOException
    {
        // get view model
        ViewModel model = Objects.requireNonNullElseGet(
                modelEx,
                () -> modelCache.computeIfAbsent(
                        viewID,
                        key -> ViewModelGenerators.generateViewModel(ctx, viewID, true)
                )
        );

        ICriteriaSaveModel csm = getCriteria(contextID);

        // from saved criteria to active filter
        Selector[] cds = model.getAllColumnDescs();
        for (int k = 0; k < cds.length; k += 1)
        {
            // Cached models keep desc state between calls, so each desc is disabled before
            // loading; otherwise a filter from an earlier context could stay active.
            cds[k].setEnabled(false);
            cds[k].loadSelectValue(csm);

            // check for group
            if (!cds[k].isEnabled() && cds[k] instanceof ColumnDescDateGroup)
            {
                ColumnDescDateGroup columnDesc = (ColumnDescDateGroup)cds[k];
                // With null every unloaded date group is connected; otherwise only columns named
                // in the array, compared ignoring case, so "ORDER_DATE" matches "order_date".
                if (forceConnectColumns != null)
                {
                    // Relies on getColumnDesc(k) describing the same column as cds[k].
                    String columnName = model.getColumnDesc(k).getColumnName();
                    if (Stream.of(forceConnectColumns).anyMatch(columnName::equalsIgnoreCase))
                        columnDesc.connectToGroup();
                }
                else
                {
                    columnDesc.connectToGroup();
                }
            }
        }

        SelectorDesc[] sds = model.getAllSelectorDescs();
        for (SelectorDesc sd : sds)
        {
            sd.setEnabled(false);
            sd.loadSelectValue(csm);
        }

        // Ignore case
        Global.ignoreCase = !isCaseSensitive();

        // create where criteria
        return model.buildWhereUsr(null, false);
    }

    public Condition getSelectTerm(String viewID, Long contextID, ViewModel modelEx) throws IOException
    {
        return getSelectTerm(viewID, contextID, modelEx, null);
    }

    private ICriteriaSaveModel getCriteria(Long contextID) throws IOException
    {
        if (myCsm == null)
            myCsm = (ICriteriaSaveModel)ViewModelGenerators.generateViewModel(ctx, "XCNF_SELECT_CRITERIA", true);
        // Restricts the criteria rows to this context; a null id is concatenated as the text
        // "null".
        myCsm.refresh("context_nr= " + contextID);
        return myCsm;
    }

    private boolean isCaseSensitive()
    {
        // $CASE_DIFF is set -> not ignore case
        final int rows = myCsm.getRowCount();
        for (int k = 0; k < rows; k += 1)
        {
            final String name = ViewModels.getValueAt(myCsm, k, "CRITERIA_NAME", String.class);
            if ("$CASE_DIFF".equals(name))
            {
                final String value = ViewModels.getValueAt(myCsm, k, "CRITERIA_VALUE", String.class);
                // Any value other than null or "false" counts as case-sensitive, e.g. "true" or
                // "1"; with no $CASE_DIFF row the method returns false, so case is ignored.
                return value != null && !"false".equals(value);
            }
        }
        return false;
    }
}
