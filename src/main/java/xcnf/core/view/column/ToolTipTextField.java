package xcnf.core.view.column;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import xcnf.basicPackage.IMaskField;

/**
 * The text field inside a composed mask field: its tooltip is the one of the mask field that owns
 * it.
 */
public class ToolTipTextField extends JTextField {

  private static final long serialVersionUID = 1L;

  private final IMaskField owner;

  public ToolTipTextField(final IMaskField owner) {
    this.owner = owner;
    // registers the field with the tooltip manager
    setToolTipText("");
  }

  @Override
  public String getToolTipText(final MouseEvent event) {
    if (owner instanceof JComponent) {
      final JComponent ownerComponent = (JComponent) owner;
      return ownerComponent.getToolTipText(SwingUtilities.convertMouseEvent(this, event, ownerComponent));
    }
    return super.getToolTipText(event);
  }
}
