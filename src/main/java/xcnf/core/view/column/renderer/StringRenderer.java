package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.basicPackage.IDataModel;

public final class StringRenderer extends XcnfDefaultRenderer {

  /**
   * Pattern or null if whole value is allowed.
   */
  private final Pattern pattern;

  /**
   * If a pattern is given, the first match of it within the value is displayed, or an empty String if there is none.
   * 
   * @param regexp
   *          Pattern or null if whole value is taken.
   */
  public StringRenderer(final String regexp) {
    // A null regexp shows the whole value. An invalid regexp throws PatternSyntaxException here.
    this.pattern = null != regexp ? Pattern.compile(regexp) : null;
  }

  protected StringRenderer(final StringRenderer original) {
    super(original);
    // The compiled Pattern is immutable and shared with the clone.
    pattern = original.pattern;
  }

  @Override
  public CellRenderer makeClone() {
    return new StringRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(final IDataModel model,
                                                 final Object value,
                                                 final int row,
                                                 final int column) {
    String text = Objects.toString(value, "");
    if (pattern != null) {
      Matcher matcher = pattern.matcher(text);
      // find() takes the first match anywhere, not a full match: \d+ on "ab12cd34" shows "12". No
      // match gives empty text. Null is matched as empty text.
      text = matcher.find() ? matcher.group() : "";
    }
    setText(text);
    return getLabel();
  }
}
