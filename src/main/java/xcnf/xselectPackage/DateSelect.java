/*
 * Checks and converts the from ("von") and to ("bis") bounds of a date selection. A bound is a
 * variable starting with a sign, a Messjahr starting with 'm' or 'M', a bare Kalenderjahr with no
 * '.' or ',', or a full date. The year forms are only accepted for the from side. checkSyntax
 * returns null or an error message, convert4Dialog expands a from year into both bounds, and
 * convert2Select then builds the terms. Inclusiveness travels through the static myIncluded flag,
 * so it must be read right after the term that set it.
 */
package xcnf.xselectPackage;

import java.sql.SQLException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.DateParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Loggers;
import xcnf.core.util.Messjahr;
import xcnf.core.util.Strings;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.DateValue;

public final class DateSelect {
  private static final Logger LOGGER = LoggerFactory.getLogger(DateSelect.class);
  private static final String INVALID_SELECTION_FORMAT = "ungültiges Selektions-Format";
  private static final DateParser PARSER = new DateParser(false);
  /**
   * Inclusive flag of the bound last handled by convert2SelectTerm, shared by all callers; it is
   * false only after a leading '>' (from) or '<' (to) in a variable.
   */
  private static boolean myIncluded;

  private DateSelect(){}

  /**
   * Returns null when sel is null or well formed, otherwise an error message. Example: "2023" as
   * from value has no '.' or ',' and is checked as a calendar year, while "01.01.2023" goes to
   * checkDatum.
   */
  public static String checkSyntax(String sel, boolean von) {
    if (sel == null) {
      return null;
    }
    String trimmedSel = sel.trim();

    // if variable => have a look if well formed
    if (trimmedSel.startsWith("-") || trimmedSel.startsWith("+")) {
      return checkVariable(trimmedSel, von);
    }

    // check: if first date => contains no '.' or ',' => Kalenderjahr
    if (von && isMessjahr(trimmedSel)) {
      return checkMessjahr(trimmedSel);
    }
    if (von) {
      int pos = trimmedSel.indexOf('.');
      if (pos == -1) {
        pos = trimmedSel.indexOf(',');
      }
      if (pos == -1) {
        return checkKalenderjahr(trimmedSel);
      }
    }

    // if date => have a look if well formed
    return checkDatum(trimmedSel, von);
  }

  /**
   * Skips a leading '>' on the from side or '<' on the to side; any other first symbol stays in
   * the stream and is checked by PARSER as part of the variable.
   */
  private static String checkVariable(String sel, boolean von) {
    Stream stream = new Stream("dp");
    stream.parse(sel);
    Symbol sym = stream.getResetSym();
    if (von) {
      if (sym.getType() == Symbol.GREATER_SYM) {
        stream.nextSymbol();
      }
    } else {
      if (sym.getType() == Symbol.LESS_SYM) {
        stream.nextSymbol();
      }
    } // else: if the 1. check to false => assume variable
    try {
      PARSER.parseCheck(stream);
    } catch (LexException exc) {
      LOGGER.debug("", exc);
      return "ungültige Datums-Variable";
    }
    return null;
  }

  private static String checkMessjahr(String sel) {
    return checkIntegerWithSize(sel, 5, 3);
  }

  private static String checkKalenderjahr(String sel) {
    if (!sel.isEmpty() && !Character.isDigit(sel.charAt(0))) {
      return INVALID_SELECTION_FORMAT;
    }
    return checkIntegerWithSize(sel, 4, 2);
  }

  /**
   * Accepts exactly allowedSize or alternativeAllowedSize characters whose part after the first
   * character parses as an int. Example: "M2023" has 5 chars, "2023" parses, so null is returned.
   */
  private static String checkIntegerWithSize(String toCheck, int allowedSize, int alternativeAllowedSize) {
    int length = toCheck.length();
    if (length != allowedSize && length != alternativeAllowedSize) {
      return INVALID_SELECTION_FORMAT;
    }
    try {
      Integer.parseInt(toCheck.substring(1));
      return null;
    } catch (NumberFormatException ignored) {
      Loggers.logIgnoredThrowable(LOGGER, ignored);
      return INVALID_SELECTION_FORMAT;
    }
  }

  /**
   * On the to side, a value that passes as a Messjahr or Kalenderjahr is an error, since only the
   * from side may name a whole year; the parseDate result is not used here.
   */
  private static String checkDatum(String sel, boolean von) {
    if (von) {
      ColumnDescDate.parseDate(sel);
    } else {
      String res = checkMessjahr(sel);
      if (res == null) {
        return INVALID_SELECTION_FORMAT;
      }

      res = checkKalenderjahr(sel);
      if (res == null) {
        return INVALID_SELECTION_FORMAT;
      }

      ColumnDescDate.parseDate(sel);
    }
    return null;
  }

  /**
   * Rewrites the chosen bound in place. Variables are left as they are, and anything else is
   * replaced by the parseDate result. A null dateValue or bound is ignored; the trimmed bound must
   * not be empty, because its first char is read.
   */
  public static void convert4Dialog(DateValue dateValue, boolean von) {
    if (dateValue == null) {
      return;
    }
    String sel = von ? dateValue.getVon() : dateValue.getBis();
    if (sel == null) {
      return;
    }
    sel = sel.trim();
    switch (sel.charAt(0)) {
    case '<':
    case '+':
    case '-':
    case '>':
      break;
    default:
      // check: if first date => contains no '.' or ',' => Kalenderjahr
      if (von && isMessjahr(sel)) {
        convertMessjahr(dateValue, von);
        return;
      }
      if (von) {
        int pos = sel.indexOf('.');
        if (pos == -1) {
          pos = sel.indexOf(',');
        }
        if (pos == -1) {
          convertKalenderjahr(dateValue, von);
          return;
        }
      }

      convertDatum(dateValue, von);
      break;
    }
  }

  /**
   * Short years map into 1945..2044: "m23" gives 2023, "m98" gives 1998, and "m2023" is kept. The
   * end date is moved back 1000 ms, so bis is the last second before Messjahr's end.
   */
  private static void convertMessjahr(DateValue dateValue, boolean von) {
    if (!von) {
      return;
    }
    String sel = dateValue.getVon();
    int messjahr = Integer.parseInt(sel.substring(1));
    if (sel.length() < 5) {
      if (messjahr < 45) {
        messjahr += 2000;
      } else {
        messjahr += 1900;
      }
    }
    Date[] dates = Messjahr.getDates(messjahr);
    dates[1] = new Date(dates[1].getTime() - 1000);
    dateValue.setVon(ColumnDescDate.formatDateValue(dates[0]));
    dateValue.setBis(ColumnDescDate.formatDateValue(dates[1]));
  }

  /**
   * Same short-year rule, but the whole string is parsed: "23" yields von "01.01.2023 00:00:00"
   * and bis "31.12.2023 23:59:59".
   */
  private static void convertKalenderjahr(DateValue dateValue, boolean von) {
    if (!(von && (dateValue.getVon() != null))) {
      return;
    }
    String sel = dateValue.getVon();
    int kalenderjahr = Integer.parseInt(sel);
    if (sel.length() < 4) {
      if (kalenderjahr < 45) {
        kalenderjahr += 2000;
      } else {
        kalenderjahr += 1900;
      }
    }

    dateValue.setVon("01.01." + kalenderjahr + " 00:00:00");
    dateValue.setBis("31.12." + kalenderjahr + " 23:59:59");
  }

  private static void convertDatum(DateValue dateValue, boolean von) {
    if (von) {
      dateValue.setVon(ColumnDescDate.parseDate(dateValue.getVon()));
    } else {
      dateValue.setBis(ColumnDescDate.parseDate(dateValue.getBis()));
    }
  }

  public static void convert2Select(ViewContext ctx, DateValue value, boolean sqlTerm, Result res) {
    // beginning_date
    res.datumVon = convert2SelectTerm(ctx, value.getVon(), true, sqlTerm);
    // Each convert2SelectTerm call overwrites myIncluded, so each flag is copied straight after
    // its own term.
    res.vonIncluded = myIncluded;
    // ending_date
    res.datumBis = convert2SelectTerm(ctx, value.getBis(), false, sqlTerm);
    res.bisIncluded = myIncluded;
  }

  /**
   * The value is taken as a from bound with no to bound, so a year expands into both bounds, while
   * a plain date leaves datumBis null.
   */
  public static void convert2Select(ViewContext ctx, String value, boolean sqlTerm, Result res) {
    DateValue dateValue = new DateValue();
    dateValue.setVon(value);
    dateValue.setBis(null);
    convert4Dialog(dateValue, true);
    convert2Select(ctx, dateValue, sqlTerm, res);
  }

  /** Creates an sql expression for the given from/to date string. */
  /* package */
  static String convert2SelectTerm(ViewContext ctx, String sel, boolean von, boolean sqlTerm) {
    // Reset first, so a null bound and a plain date always report an inclusive bound.
    myIncluded = true;
    if (sel == null) {
      return null;
    }
    sel = sel.trim();
    switch (sel.charAt(0)) {
    case '<':
    case '+':
    case '-':
    case '>':
      return resolveVariable(ctx, sel, von, sqlTerm);
    default:
      // Single quotes are doubled; "01.01.2023 00:00:00" becomes to_date('01.01.2023
      // 00:00:00','dd.mm.yyyy hh24:mi:ss').
      return sqlTerm ? "to_date('" + sel.replace("'", "''") + "','dd.mm.yyyy hh24:mi:ss')" : sel;
    }
  }

  /* package */
  static String resolveVariable(ViewContext ctx, String variable, boolean von, boolean sqlTerm) {
    Stream dateValueStream = new Stream("dp");
    dateValueStream.parse(variable);
    Symbol sym = dateValueStream.getResetSym();
    if (von) {
      if (sym.getType() == Symbol.GREATER_SYM) {
        // remember: not included in beginning_date
        myIncluded = false;
        dateValueStream.nextSymbol();
      } else {
        // if the 1. check to false => assume variable
        myIncluded = true;
      }
    } else {
      if (sym.getType() == Symbol.LESS_SYM) {
        // remember: not included in ending_date
        myIncluded = false;
        dateValueStream.nextSymbol();
      } else {
        // if the 1. check to false => assume variable
        myIncluded = true;
      }
    }
    try {
      StringBuilder dateValue = new StringBuilder();
      PARSER.parse(dateValueStream, dateValue);
      // daysOfMonth difficult => parse and format
      return sqlTerm ? dateValue.toString() : SqlExecutor
          .selectSingleValue(ctx, "select to_char(" + dateValue + ",?) from dual", String.class,
              "dd.mm.yyyy hh24:mi:ss");
    } catch (LexException | SQLException exc) {
      LOGGER.debug("", exc);
    }
    return null;
  }

  /** check. if boundary included in last resolved variable recently */
  /* package */
  static boolean isIncluded() {
    return myIncluded;
  }

  /** Just checked whether the given String rather looks like a range or not. */
  public static boolean isRange(String sel) {
    if ((sel == null) || sel.isEmpty()) {
      return false;
    }

    if (isMessjahr(sel)) {
      return checkMessjahr(sel) == null;
    }

    // "2023" counts as a range, "01.01.2023" does not, since its length is neither 4 nor 2.
    if (Character.isDigit(sel.charAt(0))) {
      return checkKalenderjahr(sel) == null;
    }
    return false;
  }

  private static final boolean isMessjahr(String selectValue) {
    return Strings.startsWithIgnoreCase(selectValue, "m");
  }

  /**
   * Filled by convert2Select; a term is null when its bound is null or could not be resolved.
   */
  public static final class Result {
    public String datumVon;

    public boolean vonIncluded;

    public String datumBis;

    public boolean bisIncluded;
  }
}
