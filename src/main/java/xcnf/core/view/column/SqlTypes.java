package xcnf.core.view.column;

import java.sql.JDBCType;

/**
 * Names of the SQL types ({@link java.sql.Types}) for messages.
 */
final class SqlTypes {

  private SqlTypes() {
  }

  /**
   * liefert den Namen des SQL-Typs, z.B. "VARCHAR" für 12; eine unbekannte Nummer als Zahl
   */
  static String typeName(final int sqlType) {
    try {
      return JDBCType.valueOf(sqlType).getName();
    } catch (IllegalArgumentException unknownType) {
      return Integer.toString(sqlType);
    }
  }
}
