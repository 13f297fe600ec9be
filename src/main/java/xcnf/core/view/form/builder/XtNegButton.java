package xcnf.core.view.form.builder;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JToggleButton;

import xcnf.core.view.column.editor.EditorControl;
import xcnf.xselectPackage.ISelectPane;

/**
 * Toggle shown beside a link select pane. It shows "-" while the pane is switched to type 2 and
 * "+" while it is type 1.
 */
final class XtNegButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	/** Set while the toggle is put back, so that change does not try to end the edit again. */
	private boolean reverting;

	void init(final ISelectPane tmpLinkSelectPane) {

		// Avoid too thick a border.
		setMargin(new Insets(1, 1, 1, 1));

		// Layout.
		setFocusPainted(false);
		// The fixed width is 22; a height of 1 leaves the height to the layout.
		setPreferredSize(new Dimension(22, 1));
		setText("+");

		// Now add the item listener.
		addItemListener(event -> {
			// Nothing is switched unless the current cell edit can be ended.
			if (reverting)
				return;
			if (!EditorControl.stopEditing()) {
				// Keep the button in line with the pane.
				final boolean paneShown = tmpLinkSelectPane.getType() == ISelectPane.LINK_NEGATIV;
				if (isSelected() != paneShown) {
					reverting = true;
					setSelected(paneShown);
					reverting = false;
				}
				return;
			}
			if (event.getStateChange() == ItemEvent.SELECTED) {
				// Link click: active
				// Button.
				if (!isSelected())
					setSelected(true);
				setText("-");
				// Pane inactive: show.
				if (tmpLinkSelectPane.getType() != ISelectPane.LINK_NEGATIV) {
					// switchType is called only when the pane is not already in the wanted type,
					// so repeated events do not flip it back.
					tmpLinkSelectPane.switchType();
				}
			} else {
				// Link click: inactive
				// Button.
				setText("+");
				// Pane active: hide.
				if (tmpLinkSelectPane.getType() != ISelectPane.LINK_POSITIV) {
					tmpLinkSelectPane.switchType();
				}
			}
		});
	}
}
