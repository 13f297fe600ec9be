package xcnf.core.view.column.renderer;

import xcnf.core.context.ViewContext;

/**
 * Renderer of multiple choice columns holding Long bitmaps: the symbols of the keylist entries
 * whose key bits are set, separated.
 */
public class MultipleChoiceLongRenderer extends MultipleChoiceRenderer {

  public MultipleChoiceLongRenderer(final ViewContext ctx) {
    super(ctx);
  }

  protected MultipleChoiceLongRenderer(final MultipleChoiceLongRenderer original) {
    super(original);
  }

  @Override
  public CellRenderer makeClone() {
    return new MultipleChoiceLongRenderer(this);
  }
}
