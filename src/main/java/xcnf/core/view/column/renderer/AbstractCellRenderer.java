/*
 * Base class for the cell renderers that holds the ViewContext. The copy constructor carries the
 * context from the original to the new instance, and subclasses copy their own state on top of it.
 */
package xcnf.core.view.column.renderer;

import java.util.Objects;

import xcnf.core.context.ViewContext;

abstract public class AbstractCellRenderer
  implements CellRenderer
{
  private ViewContext viewContext;

  protected AbstractCellRenderer()
  {
  }

  /**
   * This copy constructor is what makeClone implementations call. A null original throws
   * NullPointerException before anything is copied.
   */
  protected AbstractCellRenderer(AbstractCellRenderer p_original)
  {
    super();
    this.setViewContext(Objects.requireNonNull(p_original, "original must not be null").getViewContext());
  }

  public final ViewContext getViewContext()
  {
    return viewContext;
  }

  public final void setViewContext(final ViewContext p_viewContext)
  {
    viewContext = p_viewContext;
  }
}
