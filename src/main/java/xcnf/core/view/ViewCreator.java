package xcnf.core.view;

import xcnf.core.context.ViewContext;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanel;

/**
 * Interface for classes for creation of {@link xcnf.core.view.panel.ViewPanel}.
 */
public interface ViewCreator {
  /**
   * @param context                   {@link ViewContext}.
   * @param fullyQualifiedClassString fully qualified name of the Bean.
   * @return instance of {@link xcnf.core.view.panel.ViewPanel}.
   */
  ViewPanel makeOrFindViewPanel(ViewContext context, String fullyQualifiedClassString);

  /**
   * Creates a <code>ViewPanel</code> for a table page.
   *
   * @param parameter view parameter
   * @return instance of {@link ViewPanel}.
   * @see #createViewFrame(ViewContext, xcnf.core.view.ViewParameter)
   */
  ViewPanel createViewPanel(ViewContext context, ViewParameter parameter);

  /**
   * Create a ViewFrame for viewing an Swing-component.
   *
   * @param parameter parameter for configuration of the view frame and content.
   * @return instance of {@link ViewFrame}.
   */
  ViewFrame createViewFrame(ViewContext context, ViewParameter parameter);
}
