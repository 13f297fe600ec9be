/*
 * KeylistRenderer variant whose keylist tokens become Long keys. A non-numeric token makes
 * Long.valueOf throw NumberFormatException.
 */
package xcnf.core.view.column.renderer;

public final class KeylistLongRenderer
  extends KeylistRenderer
{
  public KeylistLongRenderer()
  {
    super();
  }

  protected KeylistLongRenderer(KeylistLongRenderer p_original)
  {
    super(p_original);
  }

  @Override
  public CellRenderer makeClone()
  {
    return new KeylistLongRenderer(this);
  }

  @Override
  protected Long getKey(final String p_token)
  {
    return Long.valueOf(p_token);
  }
}
