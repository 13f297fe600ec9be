package xcnf.core.view;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import xcnf.core.Configuration;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.ExtendedJdbcTemplate;

/**
 * ViewDescs are loaded by means of ViewDescHelper.
 */
final class ViewDescHelper {
  /**
   * String to choose the View description.
   */
  private static final String VIEW_DESC_QUERY = "" + "select*from("
      + "select nvl(V.RELEVANT_NR,0),V.VIEW_TITLE,V.SHORT_TITLE,V.VQ2,V.VQ3,V.VQ4,V.VQ5,V.VQ1,V.CONTAINS_WHERE,V.VIEW_ORDER,"
      + "V.PANEL_TYPE,V.PANEL_PARAMS,V.MODEL_TYPE,V.MODEL_PARAMS,V.SEL_PANEL_TYPE,V.SEL_PANEL_PARAMS,V.CMD_PANEL_TYPE,V.CMD_PANEL_PARAMS,"
      + "V.SORT_COLUMN,V.DUP_COLUMNS,"
      // select_first:nvl(SELECT_FIRST,false)
      + "(CASE WHEN NVL(DECODE(V.SELECT_FIRST,'x',-1,V.SELECT_FIRST),0)!=0 THEN(SELECT COUNT(1)FROM DUAL WHERE "
      + "EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=V.VIEW_NAME AND "
      + "NVL(DECODE(C.READABLE,'x',-1,C.READABLE),0)!=0)OR EXISTS("
      // or a column readable by default profile 0
      + "SELECT 1 FROM XCNF_COLUMN_CAP CD WHERE CD.PROFILE_NR=0 AND CD.VIEW_NAME=V.VIEW_NAME AND "
      + "NVL(DECODE(CD.READABLE,'x',-1,CD.READABLE),0)!=0 AND NOT EXISTS("
      + "SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=CD.VIEW_NAME AND "
      // without a profile specific entry for the same column
      + "C.COLUMN_NAME=CD.COLUMN_NAME)))ELSE 0 END" + ")SELECT_FIRST," + "V.KEY_TYPE,"
      + "V.AC_SQL,V.DELETE_ALLOWED,V.AC_TABLE_INDEX,V.AGENT_COLUMN,V.VIEW_TABLE,V.COPY_DESC,V.PASTE_DESC,V.TABBED_PANE,V.DETAIL_TYPE,"
      + "V.CONFIG_TABLE,V.CONFIG_FILTER,V.CONFIG_MASK,V.CONFIG_SELECT," + "V.SELECT_BUTTON,V.EXPORT_BUTTON,V.SAVE_LAYOUT,"
      + "V.SORT_BUTTON,V.UP_DOWN,V.EXPAND_REDUCE,V.INSERT_BUTTON,V.INSERT_COPY,"
      + "V.DELETE_BUTTON,V.REFRESH_BUTTON,V.COPY_BUTTON,V.PASTE_BUTTON,V.SAVE_BUTTON,"
      + "V.SAVE_ACTION,V.CROSS_TABLE,V.COLUMN_OPTIMIZED,V.VALIDATOR,V.VIEW_KEYS,V.UPDATER,"
      + "V.STD_BUTTONS,V.IMPORT_ACTION,V.INSERT_STATEMENTS,V.UPDATE_STATEMENTS,V.DELETE_STATEMENTS,V.SELECT_MAX,V.SELECT_INTERVAL,V.CREATOR,"
      + "V.NEW_CASCADE,V.WRAP_EXPORT,V.M_EXPERT_LEVEL,V.PROPERTIES,V.CONFIGURATION," +
      // various from XCNF_VIEW_CAP
      "A.VIEWABLE,A.EDITABLE,A.ADMIN_RIGHT,A.PRIVILEGED_RIGHT,A.INSERT_RIGHT,"
      // 1 if select right is granted and at least one column would be shown, else 0
      + "(CASE WHEN NVL(DECODE(A.SELECT_RIGHT,'x',-1,A.SELECT_RIGHT),0)!=0 THEN(SELECT COUNT(1) FROM DUAL WHERE "
      // effective selectable: at least one column readable for the profile
      + "EXISTS(SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=V.VIEW_NAME AND "
      + "NVL(DECODE(C.READABLE,'x',-1,C.READABLE),0)!=0)OR EXISTS(" +
      // or a column readable by default profile 0
      "SELECT 1 FROM XCNF_COLUMN_CAP CD WHERE CD.PROFILE_NR = 0 AND CD.VIEW_NAME=V.VIEW_NAME AND "
      + "NVL (DECODE(CD.READABLE,'x',-1,CD.READABLE),0)!=0 AND NOT EXISTS("
      // without a profile specific entry for the same column
      + "SELECT 1 FROM XCNF_COLUMN_CAP C WHERE C.PROFILE_NR=A.PROFILE_NR AND C.VIEW_NAME=CD.VIEW_NAME AND "
      + "C.COLUMN_NAME=CD.COLUMN_NAME)))ELSE 0 END)SELECT_RIGHT," + "A.UPDATE_RIGHT,A.DELETE_RIGHT,A.IMPORT_RIGHT,A.EXPORT_RIGHT,"
      + "A.C_TABLE_RIGHT,A.C_MASK_RIGHT,A.C_SELECT_RIGHT,A.C_FILTER_RIGHT,A.LAYOUT_RIGHT,A.USR_WHERE"
      // add column layout columns of special view to columns to be read
      + Arrays.stream(ViewLayout.COLUMNS).map(column -> "L." + column).collect(Collectors.joining(",", ",", " "))
      // actual from clause
      + "from XCNF_VIEW V,XCNF_VIEW_CAP_V A,XCNF_VIEW_LAYOUT L ";

  private ViewDescHelper() {
  }

  /**
   * Load the configuration like the type of the view, its capabilities and its layout.
   *
   * @param ctx         view context
   * @param viewDesc    the ViewDesc to complete
   */
  static void load(ViewContext ctx, ViewDesc viewDesc) {
    loadLayoutContext(ctx, viewDesc);
  }

  private static void loadLayoutContext(ViewContext ctx, ViewDesc viewDesc) {
    // The requested layout context is tried first. If no row is found, "*" is tried.
    if (loadLayoutContext(ctx, viewDesc, viewDesc.layoutContext)) {
      return;
    }
    // This check keeps "*" from being queried twice when it was already the requested context.
    if (!"*".equals(viewDesc.layoutContext)
        && loadLayoutContext(ctx, viewDesc, "*")) {
      return;
    }
    // Neither context produced a row, so the view name is reported as missing.
    throw new NoSuchElementException(viewDesc.getViewName());
  }

  private static boolean loadLayoutContext(ViewContext ctx, ViewDesc viewDesc, String layoutContext) {
    final String accessProfile = ViewContexts.getAccessProfileFor(ctx);
    // For access profile "0" the bind uses "=?". Any other profile uses "in(0,?)", so default rows
    // still match. Both forms keep one placeholder, so the bind array is the same.
    final boolean isDefaultAccess = "0".equals(accessProfile);
    final String layoutProfile = ViewContexts.getLayoutProfileFor(ctx);
    // The default layout profile is concatenated into the SQL text, not bound.
    final boolean isDefaultLayout = Configuration.DEFAULT_LAYOUT_PROFILE.equals(layoutProfile);

    // ABS(A.PROFILE_NR) desc puts the specific access profile ahead of 0. L.PROFILE_NR desc then
    // picks among layout profiles. The outer "where ROWNUM=1" sits outside the ordered subquery
    // because Oracle assigns ROWNUM before ORDER BY within one query.
    final String sql = VIEW_DESC_QUERY + "where V.VIEW_NAME=? and V.VIEW_NAME=A.VIEW_NAME and A.PROFILE_NR"
        + (isDefaultAccess ? "=?" : " in(0,?)") + " and V.VIEW_NAME=L.VIEW_NAME and L.PROFILE_NR"
        + (isDefaultLayout ? "=?" : " in(" + Configuration.DEFAULT_LAYOUT_PROFILE + ",?)") + " and L.CONTEXT=? "
        + "order by ABS(A.PROFILE_NR)desc,L.PROFILE_NR desc,L.CONTEXT desc)where ROWNUM=1";
    return new ExtendedJdbcTemplate(ctx.getDataSource())
        .queryForOptionalObject(sql, new Object[]{viewDesc.getViewName(), accessProfile, layoutProfile, layoutContext},
            (resulSet, rowNum) -> {
              // JDBC columns are 1-based. Each loader reads its columns and returns the next
              // index, so the call order must match the select list: view columns, then capability
              // columns, then the ViewLayout.COLUMNS layout columns.
              int startColumnIndex = 1;
              startColumnIndex = viewDesc.loadType(startColumnIndex, resulSet);
              startColumnIndex = viewDesc.loadCap(startColumnIndex, resulSet);
              viewDesc.loadLayout(startColumnIndex, resulSet);
              return Boolean.TRUE;
            }).isPresent();
  }
}
