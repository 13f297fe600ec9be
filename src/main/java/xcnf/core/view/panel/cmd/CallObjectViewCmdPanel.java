package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.ExtendedTableModelAdapter;

/**
 * A CallObjectViewCmdPanel is a command panel implementation for a concrete "call
 * object view" command based on the selected data rows.
 * It prepares a new XView with preselected objects from the parent view.
 *
 */
public class CallObjectViewCmdPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	private final static Logger logger = LoggerFactory.getLogger(CallObjectViewCmdPanel.class);

	private static final String BUTTON_TOOLTIP_ON = "Objektaufruf.";

	/** The `open view` button */
	private final JButton cmdButton;

	/** The object id column name within the parent view. */
	private String objectIdColumnName = "OBJEKT_ID";

	/** The object id column index within the parent view. */
	protected  int objectIdColumnIndex = -1;

	/** The name of the view to be opened for each of the selected data rows. */
	protected String targetViewName = "XVIEW";

	public CallObjectViewCmdPanel() {
		cmdButton = new XJButton(makeOpenAction());
		cmdButton.setToolTipText(BUTTON_TOOLTIP_ON);
	}

	/**
	 * A null value keeps the defaults. Otherwise exactly two whitespace-separated tokens are
	 * expected. For example, "XVIEW OBJEKT_ID" sets targetViewName to "XVIEW" and
	 * objectIdColumnName to "OBJEKT_ID". On any error the defaults stay. This must run before
	 * init, because init looks up the column by name.
	 */
	@Override
	public void parseParams(Object params) {
		if (params == null) {
			return;
		}

		if (!(params instanceof String)) {
			Global.err(getViewContext(), "Konfigurationsobjekt '" + params + "' ist kein String.");
			return;
		}
		logger.debug("About to parse params ({})...", params);
		
		final StringTokenizer tokenizer = new StringTokenizer(params.toString());
		final int tokenCount = tokenizer.countTokens();
		if (tokenCount != 2) {
			Global.err(getViewContext(), "Konfigurationsstring '" + params + "' entspricht nicht der Formatvorgabe "
					+ configParamsInfo() + ".");
			return;
		}

		String token;
		// target view name
		token = tokenizer.nextToken();
		this.targetViewName = token;
		// object ids column name
		token = tokenizer.nextToken();
		this.objectIdColumnName = token;
	}

	/**
	 * @return the description of the expected config string.
	 */
	protected String configParamsInfo() {
		return "'{Ziel X-View Name} {Spaltenname Objekt-Ids}'";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#init()
	 */
	@Override
	public void init() {
		logger.debug("About to initialize...");
		
		initGui();

		// find object id column index
		objectIdColumnIndex = getViewPanel().getViewModel().findColumn(objectIdColumnName);
		// The error is only reported. The index stays -1, so selectionChanged never enables the
		// button.
		if (objectIdColumnIndex == -1) {
			final String template = "Der Objekt-Id Spaltenname '%s' konnte nicht gefunden werden!";
			Global.err(getViewContext(), String.format(template, objectIdColumnName));
		}
	}

	private void initGui() {
		// The button starts disabled and is enabled only by selectionChanged.
		cmdButton.setEnabled(false);

		final JPanel buttonPanel = new JPanel();

		buttonPanel.add(cmdButton);

		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.CENTER);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see xcnf.core.view.panel.cmd.AbstractCmdPanel#selectionChanged(int[])
	 */
	@Override
	public void selectionChanged(int[] selected) {
		if ((objectIdColumnIndex == -1)) {
			return;
		}

		// enable or disable button
		cmdButton.setEnabled(selected.length != 0);
	}

	private Action makeOpenAction() {
		return new AbstractAction("Objektaufruf") {

			private static final long serialVersionUID = 1L;

			/*
			 * (non-Javadoc)
			 *
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent ev) {
				// making swing worker on current swing dispatcher thread
				final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

					@Override
					protected Void doInBackground() {
						doOpenObject();
						return null;
					}

					/*
					 * (non-Javadoc)
					 *
					 * @see javax.swing.SwingWorker#done()
					 */
					@Override
					protected void done() {
						try {
							this.get();
						} catch (InterruptedException ex) {
							Loggers.logIgnoredThrowable(logger, ex);
						} catch (ExecutionException exc) {
							Global.err(getViewContext(), exc);
						}
					}
				};
				// execute in background thread
				worker.execute();
			}
		};
	}

	/**
	 * Sets selectEnabled to false on every column description of the generated view.
	 */
	private static ColumnDescModifier makeColumnDescModifierThatDisablesAnySelectionConsraints() {
		return (viewName, cds) -> {
			for (AbstractColumnDesc columDesc : cds) {
				// disable any restrictions
				columDesc.selectEnabled = false;
			}
		};
	}

	/**
	 * Create a new XView with the object ids selected in the parent view.
	 * This function is invoked in the background thread of a swing worker.
	 */
	protected void doOpenObject() {
		logger.debug("Do open object...");
		
		// The selection is checked again because it may have changed since the button was enabled.
		if (this.getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
			return;
		}

		final ViewModel viewModel = this.getViewPanel().getViewModel();
		final int[] selected = JTables.selectedModelRowsOf(this.getViewPanel().getJTable());

		// determine all selected objektIds
		final Object[] objectIds = new Object[selected.length];
		for (int i = 0; i < selected.length; i++) {
			// Each selected row contributes one id, in selection order, and duplicates are kept.
			objectIds[i] = viewModel.getValueAt(selected[i], objectIdColumnIndex);
		}

		ViewFrame viewFrame = createTargetViewFor(this.targetViewName, objectIds);

		// activate xview
		viewFrame.setVisible(true);

	}

	/**
	 * Prepare a new XView from the target view (-name) with pre-selected objects.
	 * 
	 * @param viewName             The name of the new view.
	 * @param preselectedObjectIds The objects to be selected within the new view.
	 * @return new XView (frame) with activated command panel selection restore
	 *         behavior.
	 */
	protected ViewFrame createTargetViewFor(final String viewName, final Object[] preselectedObjectIds) {
		// generate view frame without any data to let the paste buffer data unchanged
		ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
		vfg.viewName(viewName);
		// The frame is generated without data.
		vfg.noData();
		// don't constraint any selections
		vfg.columnModifier(makeColumnDescModifierThatDisablesAnySelectionConsraints());
		ViewFrame vFrame = vfg.generateViewFrame();

		// let target view restore selection ...
		// prepare xview fitting paste buffer -- paste buffer is used to inform target
		// view
		// (xview) about the objects to be selected in it
		DefaultTableModel selectedTableModel = new DefaultTableModel();
		// The ids form a one-column table named after objectIdColumnName, with one row per id.
		selectedTableModel.addColumn(objectIdColumnName, preselectedObjectIds);
		List<CopyBuffer> copyBuffers = new ArrayList<CopyBuffer>(1);
		// The runtime simple class name is used, so a subclass pastes under its own name.
		copyBuffers.add(new CopyBuffer(this, getPasteSourceName(), new ExtendedTableModelAdapter(selectedTableModel)));

		// paste selected object ids and activate restore selection behavior
		ViewPanel viewPanel = vFrame.getViewPanel();
		viewPanel.doPaste(copyBuffers, true);
		// disable get rid of pasted data
		viewPanel.confirm();
		viewPanel.restrictRefresh();
		// activate restore selection behavior
		final boolean reload = true;
		viewPanel.doRefresh(reload);
		viewPanel.start();
		// The frame is returned hidden. The caller makes it visible.
		return vFrame;
	}

	/**
	 * Return the name of the paste source the target view pastes from.
	 * @return the name of the paste source.
	 */
	private String getPasteSourceName() {
		return this.getClass().getSimpleName();
	}

}
