/*
 * Adds Export and Import buttons to a view panel, each shown only when its configured flag is
 * true. A click runs the task once for every selected row, taking the name from that row's
 * EXCHANGE_NAME column and passing it to ExchangeExport or ExchangeImport. User errors appear as a
 * message dialog and other exceptions go through Global.err. Both are caught per row, so one
 * failing row does not stop the others.
 */
package xcnf.exportPackage;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.TableModels;
import xcnf.importPackage.ExchangeImport;

public final class CmdPanelExchange extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(CmdPanelExchange.class);

	/**
	 * Set by configuration or parseParams and read only in init, so changes made after init add no
	 * buttons.
	 */
	@ConfigurableField(editor = EditorBoolean.class, label = "import")
	@EditorBoolean.EdOptsBool()
	private boolean hasImport;
	@ConfigurableField(editor = EditorBoolean.class, label = "export")
	@EditorBoolean.EdOptsBool()
	private boolean hasExport;

	public CmdPanelExchange() {
		super();
	}

	/**
	 * Reads whitespace-separated tokens: "import" and "export" set their flags, other tokens and
	 * non-String input are ignored, and flags are never cleared. For example, "export import"
	 * enables both buttons.
	 */
	@Override
	@Deprecated(since = "11.1", forRemoval = true)
	public void parseParams(final Object params) {
		if (params instanceof String) {
			StringTokenizer tokenizer = new StringTokenizer(params.toString());
			while (tokenizer.hasMoreTokens()) {
				String name = tokenizer.nextToken();
				if ("import".equals(name))
					hasImport = true;
				else {
					if ("export".equals(name))
						hasExport = true;
				}
			}
		}
	}

	@Override
	public void init() {
		setLayout(new BorderLayout());

		final JPanel panel = new JPanel();
		if (hasExport) {
			final JButton exportButton = new XJButton("Export");
			exportButton.addActionListener(e -> doExport());
			panel.add(exportButton);
		}
		if (hasImport) {
			final JButton importButton = new XJButton("Import");
			importButton.addActionListener(e -> doImport());
			panel.add(importButton);
		}
		add(panel, BorderLayout.CENTER);
	}

	private void doExport() {
		for (int i : JTables.selectedModelRowsOf(getViewPanel().getJTable()))
			exportS(i);
	}

	private void exportS(int i) {
		String name = getExchangeName(i);
		// The view panel is cast to JPanel and handed over with the name.
		final ExchangeExport exchangeExport = new ExchangeExport(getViewContext(), name, (JPanel) getViewPanel());
		try {
			exchangeExport.doExport();
		}
		catch (UserErrorException e) {
			Loggers.logHandledThrowable(logger, e);
			JOptionPane.showMessageDialog(Global.getMainFrame(), e.getMessage(), "Benutzer-Fehler", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e) {
			Global.err(getViewContext(), "can't export " + name, e);
		}
	}

	private void doImport() {
		for (int i : JTables.selectedModelRowsOf(getViewPanel().getJTable()))
			importS(i);
	}

	private String getExchangeName(int i) {
		return (String) TableModels.getValueAt(getViewPanel().getViewModel(), i, "EXCHANGE_NAME");
	}

	private void importS(int i) {
		String name = getExchangeName(i);
		final ExchangeImport exchangeImport = new ExchangeImport(getViewContext(), name, (JPanel) getViewPanel());
		try {
			exchangeImport.doImport();
		}
		catch (UserErrorException e) {
			// Unlike export, user errors here are logged at debug level through the logger
			// directly.
			logger.debug("", e);
			JOptionPane.showMessageDialog(Global.getMainFrame(), e.getMessage(), "Benutzer-Fehler", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e) {
			Global.err(getViewContext(), "can't import " + name, e);
		}
	}
}
