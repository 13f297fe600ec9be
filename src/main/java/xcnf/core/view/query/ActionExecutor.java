package xcnf.core.view.query;

import com.google.common.base.Strings;

import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.model.ViewModel;

/**
 * Runs the statements a view wants run around its query: the XCNF_PROPERTY rows named
 * BEFORE_QUERY and AFTER_QUERY of a view that has the QUERY property.
 */
public final class ActionExecutor
{
    static final String BEFORE_ACTION = "BEFORE_QUERY";
    static final String AFTER_ACTION = "AFTER_QUERY";

    private static final ActionExecutor NONE = new ActionExecutor(null, null, null);

    private final ViewContext viewContext;
    private final String beforeAction;
    private final String afterAction;

    private ActionExecutor(ViewContext viewContext, String beforeAction, String afterAction)
    {
        this.viewContext = viewContext;
        this.beforeAction = beforeAction;
        this.afterAction = afterAction;
    }

    /**
     * @param viewModel the model whose query is about to run
     * @return the executor of that view's actions
     * @throws SQLException if the actions cannot be read
     */
    public static ActionExecutor of(ViewModel viewModel) throws SQLException
    {
        ViewDesc viewDesc = viewModel.getViewDesc();
        if (viewDesc == null || !viewDesc.hasProperty(ViewProperties.ViewPropertyKey.QUERY)) {
            return NONE;
        }
        ViewContext ctx = viewModel.getViewContext();
        return new ActionExecutor(ctx,
                ViewProperties.loadProperty(ctx.getDataSource(), viewDesc.getViewName(), BEFORE_ACTION),
                ViewProperties.loadProperty(ctx.getDataSource(), viewDesc.getViewName(), AFTER_ACTION));
    }

    public void executeBeforeAction() throws SQLException
    {
        execute(beforeAction);
    }

    public void executeAfterAction() throws SQLException
    {
        execute(afterAction);
    }

    private void execute(String action) throws SQLException
    {
        if (!Strings.isNullOrEmpty(action)) {
            SqlExecutor.executeCmd(viewContext, action);
        }
    }
}
