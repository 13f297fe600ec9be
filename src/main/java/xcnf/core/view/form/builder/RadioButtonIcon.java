package xcnf.core.view.form.builder;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JToggleButton;

/**
 * Icon of the radio buttons of a choice field: a circle with a dot when selected.
 */
public class RadioButtonIcon extends CheckBoxIcon {

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int size = getControlSize();
		g.setColor(getBackground());
		g.fillOval(x, y, size - 1, size - 1);
		g.setColor(getBorder());
		g.drawOval(x, y, size - 1, size - 1);
		if (((JToggleButton) c).getModel().isSelected()) {
			g.setColor(getForeground());
			paintSelected(g, x, y);
		}
	}

	@Override
	protected void paintSelected(Graphics g, int x, int y) {
		int size = getControlSize();
		g.fillOval(x + size / 4, y + size / 4, size / 2, size / 2);
	}
}
