package xcnf.core.view.form.builder;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Edits the text of a label of the mask designer. The new text goes into the item row of the
 * label's node, which then updates the label.
 */
class RdEditor {

	private final RdLabel label;

	private final RdTableLayout layout;

	/**
	 * @param label the label to edit
	 * @param layout the designer's layout the label is placed in
	 */
	RdEditor(RdLabel label, RdTableLayout layout) {
		this.label = label;
		this.layout = layout;
	}

	/**
	 * Asks for the new text; cancelling leaves the label as it is.
	 */
	void startEditing() {
		String text = JOptionPane.showInputDialog(label, "Text", label.getText());
		if (text == null) {
			return;
		}
		RdItemPanel itemPanel = (RdItemPanel) SwingUtilities.getAncestorOfClass(RdItemPanel.class, label);
		RdTableNode node = itemPanel != null ? itemPanel.getNode() : null;
		if (node == null) {
			label.setText(text);
			return;
		}
		ViewModel itemModel = node.getItemModel();
		int row = node.getItemRow(true);
		ViewModels.setValueAt(itemModel, text, row, getColumnName());
		try {
			node.update();
		} catch (IOException exc) {
			Global.err(node.getOptions().context, "can't update label", exc);
		}
		layout.repaintGui();
	}

	/**
	 * @return the item model column holding the label's text
	 */
	String getColumnName() {
		return "L_TEXT";
	}
}
