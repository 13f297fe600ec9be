/*
 * A link select pane that, when rebuilt, takes itself out of its host panel. It puts back a
 * wrapper holding the new content, with an XtNegButton on the east side and the stored border,
 * under the stored css constraint.
 */
package xcnf.core.view.form.builder;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.xselectPackage.TmpLinkSelectPane;

final class XtLinkSelectPane extends TmpLinkSelectPane {
	private static final long serialVersionUID = 1L;

	private final JPanel myPanel;
	private final String myCss;
	private final Border myBorder;

	XtLinkSelectPane(final JPanel panel, final Border border, final String css) {
		myPanel = panel;
		myBorder = border;
		myCss = css;
	}

	@Override
	public void rebuild(final JPanel newPanel) {
		myPanel.remove(this);
		setBorder(null);
		// Like the link pane, the new content asks for a size of only 1x1, so it does not size its
		// cell.
		newPanel.setPreferredSize(new Dimension(1, 1));

		final JPanel linkSelectPanel = new JPanel();
		linkSelectPanel.setLayout(new BorderLayout());
		linkSelectPanel.add(newPanel);
		final XtNegButton myButton = new XtNegButton();
		// The button is bound to this pane, so toggling it switches the pane's type.
		myButton.init(this);
		linkSelectPanel.add(myButton, "East");
		if (myBorder != null)
			linkSelectPanel.setBorder(myBorder);
		myPanel.add(linkSelectPanel, myCss);
	}

}
