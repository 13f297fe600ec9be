/*
 * Labels each date with the start of its period as dd.mm.yyyy text, obtained from a database
 * function; parsing and per-date caching come from MpNrColumn.
 */
package xcnf.exportPackage;

import java.sql.SQLException;
import java.util.Date;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class MpAnfangColumn extends MpNrColumn {

  public MpAnfangColumn() {
    super("$MpAnfangColumn");
  }

  @Override
  protected String getLabel(ViewContext ctx, Date date) {
    String now = myDateCd.storeValue(date);
    // The date goes in as its stored SQL literal inside a dual subselect, so the function can
    // refer to it as now.
    String sql = "select to_char(zeitraum_pkg.f_messjahr_periode_beginn (now," + myPeriode + "),'dd.mm.yyyy') from (select " + now + " as now from dual)";
    try {
      return SqlExecutor.<String>selectOptionalValue(ctx.getDataSource(), sql, String.class).orElse(null);
    } catch (SQLException exc) {
      Global.err(ctx, "can't select periode anfang", exc);
      // SQL errors are logged and shown as "***err"; an empty result gives null.
      return "***err";
    }
  }

}
