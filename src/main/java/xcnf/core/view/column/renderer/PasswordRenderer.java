package xcnf.core.view.column.renderer;

public final class PasswordRenderer extends CellRendererAdapter {

  /**
   * The constant mask is shown for every value, null included, so the length of the content never
   * shows.
   */
  private static final String MASK = "********";

  public PasswordRenderer() {
    // NOP
  }

  private PasswordRenderer(final PasswordRenderer original) {
    super(original);
  }

  @Override
  public final PasswordRenderer makeClone() {
    return new PasswordRenderer(this);
  }

  /**
   * {@inheritDoc}
   * <p>
   * Always returns "********" ignoring the actual content of a column.
   */
  @Override
  protected String valueToText(final Object value) {
    return MASK;
  }
}
