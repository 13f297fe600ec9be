package xcnf.core.view.form.builder;

import java.awt.Component;

import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Manufacturer of a custom component that can be put into a panel as an item.
 */
public interface CustomComponentFactory
{
/**
 * Creates a component to be used as a view of an item.
 * @param panel A current viewer.
 * @param properties A definition of a child component/further layout.
 * @param mode View mode.
 * @return The created component.
 * @see IDataPanel.Mode
 */
  public Component createComponent( ViewPanel panel, String properties, IDataPanel.Mode mode );

}
