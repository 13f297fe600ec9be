package xcnf.core.swing;

import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;
import javax.swing.ToolTipManager;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;

/**
 * A toggle button whose tooltip is the column's tool tip, looked up once on the first hover (see
 * {@link XJLabel}).
 */
public class XJToggleTipButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	private EditDesc editDesc;
	private String fetchedToolTipText;

	public XJToggleTipButton() {
		super();
	}

	/**
	 * The column whose tool tip is shown; null leaves the tooltip as set by setToolTipText.
	 */
	public void setEditDesc(EditDesc editDesc) {
		this.editDesc = editDesc;
		fetchedToolTipText = null;
		if (editDesc != null) {
			ToolTipManager.sharedInstance().registerComponent(this);
		}
	}

	@Override
	public String getToolTipText(MouseEvent evt) {
		if (fetchedToolTipText != null) return fetchedToolTipText;
		if (editDesc != null && editDesc.viewName != null && editDesc.columnName != null) {
			fetchedToolTipText = AbstractColumnDesc.getToolTip(editDesc.getViewContext(), editDesc.viewName,
					editDesc.columnName);
			return fetchedToolTipText;
		}
		return super.getToolTipText(evt);
	}
}
