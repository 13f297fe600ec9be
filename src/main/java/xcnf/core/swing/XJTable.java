/*
 * A table whose row height follows its font: one line of a sample text plus a text field's margins
 * and border.
 */
package xcnf.core.swing;

import java.awt.Font;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

public class XJTable extends JTable
{
	private static final long serialVersionUID = 1L;

	public XJTable()
	{
		this(null);
	}

	public XJTable(TableModel tableModel)
	{
		super(tableModel);
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		// Without a text field border from the look and feel, only the font changes and the row
		// height stays as it was.
		final Border b = UIManager.getBorder("TextField.border");
		if (b == null) {
			return;
		}
		final Insets margin = UIManager.getInsets("TextField.margin");
		final Insets tfBorder = b.getBorderInsets(null);
		// box must be big enough for the following test
		final String sampleText = "\"_abcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00fcABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00dc'\u00a7$\u20ac@\u00df?#`\u00b41234567890!^\u00b0\u00b2\u00b3{}[]()/\\|";
		// Identity transform, without antialiasing or fractional metrics.
		final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), false, false);
		// The sum is rounded up; for example a 15.2 line with margins 1+1 and border 2+2 gives
		// 21.2, which becomes 22.
		final int rowHeigth = (int) Math.ceil((double) font.getLineMetrics(sampleText, FRC).getHeight()
								+ margin.top + margin.bottom + tfBorder.bottom + tfBorder.top);
		setRowHeight(rowHeigth);
	}
}
