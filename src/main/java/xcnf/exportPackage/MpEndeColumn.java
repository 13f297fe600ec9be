package xcnf.exportPackage;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class MpEndeColumn extends MpNrColumn {

  public MpEndeColumn() {
    super("$MpEndeColumn");
  }

  @Override
  protected String getLabel(ViewContext ctx, Date date) {
    String now = myDateCd.storeValue(date);
    String sql = "select zeitraum_pkg.f_messjahr_periode_ende (now," + myPeriode + ") from (select " + now + " as now from dual)";
    try {
      Date res = SqlExecutor.<Date>selectOptionalValue(ctx.getDataSource(), sql, Date.class).orElse(null);
      //go one day earlier
      Calendar cal = Calendar.getInstance();
      cal.setTime(res);
      // 86400000 ms is 24 * 60 * 60 * 1000, one day, so the label shows the last day inside the
      // period rather than the returned end value.
      long millis = cal.getTimeInMillis() - 86400000;
      cal.setTimeInMillis(millis);
      res = cal.getTime();
      //format value
      myDateCd.setDateOnly(true);
      String text = myDateCd.formatValue(res);
      myDateCd.setDateOnly(false);
      return text;
    } catch (SQLException exc) {
      Global.err(ctx, "can't select periode ende", exc);
      return "***err";
    }
  }

}
