/*
 * Wraps a command panel whose class name and parameters come from an XML-like parameter string,
 * and stacks it above a panel built by the subclass. The embedded panel is created once, on first
 * use, from the parsed fields, so parseParams must run before anything calls getEmbeddedPanel.
 * Start, close, selection, double-click and Enter handling go only to the embedded panel.
 */
package xcnf.basicPackage;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public abstract class ExtCmdPanel extends AbstractCmdPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Memoized so every caller shares the one embedded panel instance.
	 */
	private final Supplier<AbstractCmdPanel> embeddedPanelSupplier = Suppliers.memoize(this::createEmbeddedPanel);
	private String emdeddedPanelType;
	private String embeddedPanelParams;

	/**
	 * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#parseParams(Object)
	 */
	@Override
	public void parseParams(Object values) {
		// Non-string input leaves both parsed fields unchanged.
		if (!(values instanceof String))
			return;
		final XmlIn xmlIn = new XmlIn((String) values);
		// Each tag's contents are stored; a repeated tag overwrites the earlier value, and any tag
		// other than "t" or "e" throws.
		for (String tag = xmlIn.nextStartTag(); tag != null; tag = xmlIn.nextStartTag()) {
			String contents = xmlIn.readXmlContents(tag);
			switch (tag) {
			case "t":
				emdeddedPanelType = contents;
				break;
			case "e":
				embeddedPanelParams = contents;
				break;

			default:
				throw new IllegalArgumentException("invalid tag '" + tag + "'");
			}
		}
	}

	private AbstractCmdPanel generateCmdPanel(String className) {
		try {
			return ViewContexts.newInstanceOf(getViewContext(), className, AbstractCmdPanel.class);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	private AbstractCmdPanel createEmbeddedPanel() {
		AbstractCmdPanel newCmdPanel = generateCmdPanel(emdeddedPanelType);
		// Parameters and view panel are set before init so the embedded panel's init can use both.
		newCmdPanel.parseParams(embeddedPanelParams);
		newCmdPanel.setViewPanel(getViewPanel());
		newCmdPanel.init();
		return newCmdPanel;
	}

	@Override
	public void init() {
		setLayout(new VerticalFlowLayout());
		// The embedded panel goes first, above the subclass's panel in the vertical layout.
		add(getEmbeddedPanel());
		add(initialize());
	}

	protected abstract JPanel initialize();

	@Override
	public void setViewPanel(ViewPanel viewPanel) {
		// This also creates the embedded panel if needed, so the type must already be parsed.
		super.setViewPanel(viewPanel);
		getEmbeddedPanel().setViewPanel(viewPanel);
	}

	@Override
	public void setEditingTable(JTable table, IDataModel replacedModel, int row, int col) {
		getEmbeddedPanel().setEditingTable(table, replacedModel, row, col);
		super.setEditingTable(table, replacedModel, row, col);
	}

	@Override
	public void start() {
		getEmbeddedPanel().start();
	}

	@Override
	public void doubleClick() {
		getEmbeddedPanel().doubleClick();
	}

	@Override
	public void close() {
		getEmbeddedPanel().close();
	}

	@Override
	public void selectionChanged(int[] selected) {
		getEmbeddedPanel().selectionChanged(selected);
	}

	@Override
	public boolean reactsOnEnter() {
		return getEmbeddedPanel().reactsOnEnter();
	}

	@Override
	public void processEnter() {
		getEmbeddedPanel().processEnter();
	}

	public AbstractCmdPanel getEmbeddedPanel() {
		return embeddedPanelSupplier.get();
	}
}
