/*
 * Builds the view model that lists a view's tab panes from XCNF_TAB, ordered by pane position. It
 * keeps only rows that match the view name and master key and that pass a status-bit test. It also
 * drops link panes whose detail view the context's access profile may not view.
 */
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;

public final class TabModelGenerators {

	private TabModelGenerators() {
	}

	public static ViewModel createCnfTabModel(final ViewContext ctx, String viewName, int masterKey,
			boolean useSelectStatus, int selectStatus, int maskStatus) {
		ViewModelGenerator<?> generator = ViewModelGenerator.generator(ctx).viewName("XCNF_TAB");
		String sel = useSelectStatus ? "bitand(nvl(status,0)," + selectStatus + ")=0"
				: "bitand(nvl(status,0)," + maskStatus + ")=0";
		// quotes are doubled so the view name stays a single SQL literal
		generator.andWhere("VIEW_NAME='" + (viewName == null ? null : viewName.replace("'", "''")) + "'");
		generator.andWhere("FILTER_VALUE=" + masterKey);
		generator.andWhere(sel);
		// Non-link panes make the subquery empty, so nvl gives 1 and the row is kept. A link pane
		// is kept when its viewable value is 'x' or 1, and dropped when that value is null or 0.
		String whereTerm = "1=nvl((select decode(c.viewable,'x',1,nvl(c.viewable,0)) from xcnf_view_cap_v c,xcnf_link l where l.master_view=t.view_name and c.view_name=l.detail_view"
				+ " and c.profile_nr=" + ViewContexts.getAccessProfileFor(ctx)
				+ " and t.pane_type='xcnf.panePackage.LinkPane' and t.pane_params=l.link_name),1)";
		generator.andWhere(whereTerm);
		generator.addOrderBy("PANE_POSITION");

		return generator.generateViewModel();
	}

}
