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
      if (res == null) {
        return "***err";
      }
      //go one day earlier
      Calendar cal = Calendar.getInstance();
      cal.setTime(res);
      // one calendar day back, so the label shows the last day inside the
      // period rather than the returned end value.
      cal.add(Calendar.DAY_OF_MONTH, -1);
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
