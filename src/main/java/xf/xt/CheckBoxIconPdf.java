/*
 * Draws a 46-pixel PDF check box: a black two-pixel frame, an interior filled with the background
 * color and, when the button is selected, a thick dark gray check mark.
 */
package xf.xt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JToggleButton;

import xcnf.core.view.form.builder.CheckBoxIcon;

final class CheckBoxIconPdf extends CheckBoxIcon {

	public CheckBoxIconPdf() {
		super();
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int size = getControlSize();

		// Version for Pdf
		g.setColor(Color.BLACK);
		g.fillRect(x,y,size,size);
		g.setColor(getBackground());
		g.fillRect(x+2,y+2,size-4,size-4);
		g.setColor(Color.GRAY.darker());

		if ( ((JToggleButton)c).getModel().isSelected() )
			paintSelected(g,x,y);
	}

	@Override
	protected void paintSelected(Graphics g, int x, int y) {
		int size = getControlSize();
		int offx = 6;
		int offy = 14;
		int border = 6;
		int max = 20;
		// Each stroke is twelve lines stacked one pixel apart; the first runs from (x+6, y+14+i)
		// to (x+20, y+28+i), the second from (x+40, y+6+i) to the same end point.
		for ( int i=0; i<12; ++i )
			g.drawLine(x+border,y+offy+i,x+max,y+size-border-12+i);
		offx = size-border;
		for ( int i=0; i<12; ++i )
			g.drawLine(x+size-border,y+offy-8+i,x+max,y+size-border-12+i);
	}

	@Override
	protected int getControlSize() {
		return 46;
	}
}
