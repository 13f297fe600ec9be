package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.util.Utilities;

/**
 * Rundet den übergebenen Double auf die übergebene Anzahl Stellen nach dem Komma
 * (siehe Utilities.roundDoubleStr()) und ersetzt einen Punkt als Dezimaltrennzeichen
 * durch ein Komma.
 */
public final class RoundedDoubleRenderer extends XcnfDefaultRenderer {

  /**
   * Logger.
   */
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Anzahl Stellen nach dem Komma.
   */
  private int decPlaces;

  /**
   * Setzt die Art der Rundung. Wenn param kein gültiger Integerwert ist, wird Default (2) verwendet.
   *
   * @param params Anzahl Stellen nach dem Komma.
   */
  public RoundedDoubleRenderer(final String params) {
    // With two or more tokens the second is used, and later ones are ignored. Blank params throw
    // NoSuchElementException here.
    StringTokenizer tokenizer = new StringTokenizer(params);
    String nachKomma = tokenizer.nextToken();
    if (tokenizer.hasMoreTokens()) {
      nachKomma = tokenizer.nextToken();
    }

    try {
      decPlaces = Integer.parseInt(nachKomma);
    } catch (NumberFormatException exc) {
      logger.debug("", exc);
      // A non-integer count falls back to two decimal places.
      decPlaces = 2;
    }

  }

  protected RoundedDoubleRenderer(final RoundedDoubleRenderer original) {
    super(original);
    decPlaces = original.decPlaces;
  }

  @Override
  public CellRenderer makeClone() {
    return new RoundedDoubleRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model, final Object value,
                                                 final int row, final int column) {
    final String text;
    if (value == null) {
      text = "";
    } else if (value instanceof Double) {
      // Only Double is rounded, and its '.' becomes ',' (a result of "3.14" shows as "3,14").
      // Float and other numbers keep their toString form.
      text = Utilities.roundDoubleStr((Double) value, decPlaces).replace('.', ',');
    } else {
      text = value.toString();
    }

    setText(text);
    return getLabel();
  }
}
