package xcnf.core.view.column.style;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Colours by name.
 */
public final class Colors {

  private Colors() {
  }

  /**
   * liefert die Farbe zu einem Namen der Konstanten von {@link Color} (z.B. ORANGE) oder einem
   * Hex-Code (z.B. #ffc800); null für null
   */
  public static Color colorOf(final String name) {
    if (name == null) {
      return null;
    }
    final String trimmed = name.trim();
    if (trimmed.startsWith("#") || trimmed.startsWith("0x") || trimmed.startsWith("0X")) {
      return Color.decode(trimmed);
    }
    try {
      final Field field = Color.class.getField(trimmed.toUpperCase(Locale.ROOT));
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == Color.class) {
        return (Color) field.get(null);
      }
    } catch (NoSuchFieldException | IllegalAccessException exc) {
      throw new IllegalArgumentException("unknown color " + name, exc);
    }
    throw new IllegalArgumentException("unknown color " + name);
  }
}
