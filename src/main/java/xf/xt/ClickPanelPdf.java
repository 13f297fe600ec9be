/*
 * Click panel variant for PDF output that gives its toggle button its own icon: radio buttons get
 * the standard radio icon, all other buttons the PDF check box icon.
 */
package xf.xt;

import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

import xcnf.core.view.form.builder.ClickPanel;
import xcnf.core.view.form.builder.RadioButtonIcon;
import xcnf.report.pdf.EmptBorder;

public final class ClickPanelPdf extends ClickPanel {
	private static final long serialVersionUID = 1L;
	public ClickPanelPdf(JToggleButton toggleButton) {
		super(toggleButton);
	}
	@Override
	protected void build(JToggleButton toggleButton) {

		this.toggleButton     = toggleButton;
		if ( toggleButton instanceof JRadioButton ) {
			myCbi = new RadioButtonIcon();
			toggleButton.setBorder(LineBorder.createBlackLineBorder());
		} else
			myCbi = new CheckBoxIconPdf();
		toggleButton.setIcon(myCbi);
		// The button copies the panel's background color, which is also passed to the padding
		// border.
		toggleButton.setBackground(getBackground());
		toggleButton.setBorder(new EmptBorder(10,8,10,4,getBackground()));
		add(toggleButton);
		addActionListener();
	}
}
