package xcnf.core.view.column.style;

import java.awt.Color;
import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * Gives the style (colours) of a column's cell in a row; named in TYPE_PARAMS as
 * {@code {s StylerFactoryClass params}}.
 */
public interface Styler {

  public Style styleOf(ViewModel viewModel, int rowIndex);

  /**
   * The colours of a cell: background in the table and in the mask, and an optional foreground.
   */
  public static final class Style {

    private final Color tableBackgroundColor;
    private final Color backgroundColor;
    private final Color foregroundColor;

    public Style(final Color tableBackgroundColor, final Color backgroundColor, final Color foregroundColor) {
      this.tableBackgroundColor = tableBackgroundColor;
      this.backgroundColor = backgroundColor;
      this.foregroundColor = foregroundColor;
    }

    public Color getTableBackgroundColor() {
      return tableBackgroundColor;
    }

    public Color getBackgroundColor() {
      return backgroundColor;
    }

    public Optional<Color> getForegroundColor() {
      return Optional.ofNullable(foregroundColor);
    }
  }
}
