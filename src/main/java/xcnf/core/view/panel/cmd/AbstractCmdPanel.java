package xcnf.core.view.panel.cmd;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.basicPackage.IDataModel;
import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.awt.VerticalFlowLayoutCmdLeft;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.Functions;
import xcnf.core.view.panel.ViewPanel;

/**
 * Eine Command-Panel bietet Gelegenheit zur Darstellung von typ-spezifischen
 * Control-Elementen.
 *
 */
public abstract class AbstractCmdPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private ViewPanel viewPanel;

	/**
	 * Die Komponente, welche das Editieren (= Command) activiert hat. Ist null,
	 * wenn das CMD-Panel direkt mit der Tabelle und nicht im Cell-Editor-Kontext
	 * verwendet wird, zB als Button-Panel.
	 */
	protected JTable editingTable;
	protected IDataModel dataModel;
	/**
	 * Stays -1 until setEditingTable is called, for example when the panel is used as a button
	 * panel.
	 */
	protected int rowIndex = -1;

	protected AbstractCmdPanel() {
		super();
	}

	protected AbstractCmdPanel(LayoutManager layout) {
		super(layout);
	}

	public void parseParams(Object params) {
		// to be implemented in subclass
	}

	public final ViewContext getViewContext() {
		return getViewPanel().getViewContext();
	}

	/**
	 * The subclass instance must be initialized by command panels container.
	 */
	public abstract void init();

	public final ViewPanel getViewPanel() {
		return viewPanel;
	}

	public void setViewPanel(ViewPanel viewPanel) {
		// Rejecting null here means getViewContext and getDialogOwner can rely on a view panel
		// being set.
		this.viewPanel = Objects.requireNonNull(viewPanel, "viewPanel must not be null");
	}

	public void setEditingTable(JTable editingTable, IDataModel dataModel, int rowIndex, int columnIndex) {
		this.editingTable = editingTable;
		this.dataModel = dataModel;
		this.rowIndex = rowIndex;
	}

	/**
	 * Fuehrt abschliessende Schritte zum Starten der Kommando-Panel durch - wie
	 * zum Beispiel Inhalte zu setzen.
	 */
	public void start() {
	}

	/**
	 * Die Menthode wird beim doppletKlick auf die Viewpanel Tabelle ausgeloest.
	 * Die Methode muss vom Trigger-CommandPanel ueberschrieben werden (Standard:
	 * nichts).
	 */
	public void doubleClick() {
	}

	/**
	 * This method has to be called immediately before the parent container is
	 * released (e.g. gets a new parent or is cleared).
	 */
	public void close() {
		// After close, getViewContext and getDialogOwner throw NullPointerException until
		// setViewPanel is called again. editingTable and rowIndex are kept.
		viewPanel = null;
		dataModel = null;
	}

	/**
	 * Wird ausgefuehrt wenn die Selektion einer View ansich geaendert hat, aktiv.
	 * Diese Funktion ist gedacht dafuer um die Selektion auf den CMD-PANEL zu
	 * restoreSelektionen
	 *
	 * @param selected die selektierten Zeilen
	 */
	public void selectionChanged(int[] selected) {
	}

	/**
	 * Declares whether processEnter() should be invoked when the user hits enter key.
	 *
	 * @return false
	 */
	public boolean reactsOnEnter() {
		return false;
	}

	/**
	 * Internal, used to process ENTER key hits. Only called, if reactsOnEnter() ==
	 * true.
	 */
	public void processEnter() {
	}

	/**
	 * Wird nach erfolgreichem Editieren innerhalb des Tabellen-Cell-Editors
	 * ausgefuehrt. Diese Methode wird nur nach Value-Wechsel ausgefuehrt.
	 */
	public void afterCommit() {
	}

	/**
	 * @return Das Model der Tabelle, bei der das Panel verwendet wird, oder null,
	 *         wenn die Funktion nur als Button-Panel verwendet wird.
	 */
	public IDataModel getDataModel() {
		return dataModel;
	}

	/**
	 * @return Die Tabelle, bei der das Panel verwendet wird, oder null, wenn die
	 *         Funktion nur als Button-Panel verwendet wird.
	 */
	public JTable getEditingTable() {
		return editingTable;
	}

	/**
	 * Informiert dass der Frame in dem sich die CmdPanelViewFactory befindet
	 * geschlossen wurde. Dient insbesonders dazu um eventuell registrierte Listener
	 * zu entfernen.
	 */
	public void frameClosed() {
		// to be implemented in subclass
	}

	public int getRow() {
		return rowIndex;
	}

	/**
	 * The owner is chosen in this order: the view panel's parent dialog, then the window
	 * containing this panel, then the main frame. A view panel must be set.
	 */
	protected final Window getDialogOwner() {
		JDialog parentDialog = getViewPanel().getParentDialog();
		if (parentDialog != null) {
			return parentDialog;
		}
		final Window componentOwner = Functions.getWindow(this);
		if (componentOwner != null) {
			return componentOwner;
		}
		return Global.getMainFrame();
	}

	/**
	 * Flattens nested JPanels into their leaf components in tree order. Containers that are not
	 * JPanels are added whole. A container laid out with VerticalFlowLayoutCmdLeft is skipped
	 * together with its children, and this also applies to the root.
	 */
	private static void retrieveElements(Container parent, List<Component> components) {
		if (parent.getLayout() instanceof VerticalFlowLayoutCmdLeft) {
			return;
		}
		Component[] cs = parent.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JPanel) {
				retrieveElements((Container) cs[i], components);
			} else {
				components.add(cs[i]);
			}
		}
	}

	/**
	 * Rearranges every leaf component of the panel into one vertical flow on the panel itself. If
	 * nothing is collected, the panel and its layout stay unchanged.
	 */
	public static void rebuildCmdPanel(AbstractCmdPanel cmdPanel) {
		List<Component> components = new ArrayList<Component>();
		retrieveElements(cmdPanel, components);
		if (components.isEmpty()) {
			return;
		}
		// Clearing first drops the nested panels, which are now empty, so only the collected
		// leaves remain.
		cmdPanel.removeAll();
		cmdPanel.setLayout(new VerticalFlowLayout());
		for (Component component : components) {
			cmdPanel.add(component);
		}
	}

}
