/*
 * Gives a view panel of export profiles its command buttons, each working on the selected row
 * (view name, profile name, creating user number, sort and renderer settings). The upgrade button
 * builds an SQL query of the view's columns plus the user's `$` columns. It feeds that query to a
 * ModelUpgrader on the "ZT" detail panel, gives new numeric columns the Excel number type and
 * saves. With the dialog flag set before `init`, further buttons export the source model through a
 * CrossTable as an XCNF view or an xlsx file. The static `doXcnf` runs that export without clicks
 * by loading one profile into an XCNF_EE panel.
 */
package xcnf.exportPackage;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ModelUpgrader;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.TableModels;

public final class CmdPanelEe extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(CmdPanelEe.class);

	/**
	 * Ordinals index PRIMARY_KEY_COLUMN_NAMES, so the constant order must match the array order:
	 * PROFILE_NAME has ordinal 1, which picks "PROFILE_NAME".
	 */
	private static enum KeyColumn {
		VIEW_NAME, PROFILE_NAME, COLUMN_NAME
	}

	/**
	 * Also passed to ModelUpgrader as the key columns that the upgrade query's three result
	 * columns line up with.
	 */
	private static final String[] PRIMARY_KEY_COLUMN_NAMES = new String[] { "VIEW_NAME", "PROFILE_NAME",
			"COLUMN_NAME" };

	/**
	 * Read only in init, so it must be set before init for the view, Excel and cancel buttons to
	 * exist.
	 */
	private boolean myUsrDialog;
	/**
	 * Source of the data and column descriptions for upgrades and exports; it stays null until
	 * setSrcModel, and doUpgrade and both exports dereference it.
	 */
	private ViewModel mySrcModel;

	public CmdPanelEe() {
		super();
	}

	@Override
	public void init() {
		final ActionHandler actionHandler = getViewPanel().getActionHandler();

		final JPanel buttonPanel = new JPanel();

		final Action anlegenAction = new AbstractAction("Spalten anlegen/aktualisieren") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					getViewPanel().checkForSave(true);
					doUpgrade();
				} catch (final Exception exc) {
					Global.err(getViewContext(), "can't upgrade", exc);
				}
			}
		};

		final XJButton upgradeButton = new XJButton(anlegenAction);
		actionHandler.add(anlegenAction, ActionHandler.SELECTED);
		buttonPanel.add(upgradeButton);

		if (myUsrDialog) {
			final Action viewAction = new AbstractAction("XCNF-View") {
				private static final long serialVersionUID = 1L;

				@SuppressWarnings("synthetic-access")
				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						getViewPanel().checkForSave(true);
						doXcnf();
						// Holding Ctrl while clicking keeps the dialog open; otherwise closeDialog
						// schedules the close.
						if ((e.getModifiers() & ActionEvent.CTRL_MASK) == 0)
							closeDialog();
					} catch (final SQLException | IOException exc) {
						Global.err(getViewContext(), "Erzeugen der Kreuztabelle fehlgeschlagen", exc);
					}
				}
			};

			final XJButton xcnfButton = new XJButton(viewAction);
			actionHandler.add(viewAction, ActionHandler.SELECTED);
			buttonPanel.add(xcnfButton);

			final Action xlsxExcelAction = new AbstractAction("Excel (xlsx)") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(final ActionEvent e) {
					try {
						getViewPanel().checkForSave(true);
						doExcelXlsx();
						if ((e.getModifiers() & ActionEvent.CTRL_MASK) == 0)
							closeDialog();
					} catch (final UserErrorException exc) {
						Loggers.logHandledThrowable(logger, exc);
						JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Benutzer-Fehler!",
								JOptionPane.ERROR_MESSAGE);
					} catch (final IOException exc) {
						Loggers.logHandledThrowable(logger, exc);
						final String msg = "<html>Export-Datei kann nicht ge\u00f6fnet oder geschrieben werden.<br> M\u00f6glicherweise ist die Datei bereits in Bearbeitung oder<br> die entspr. Zugriffsrechte fehlen!</html>";
						JOptionPane.showMessageDialog(Global.getMainFrame(), msg, "Benutzer-Fehler",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			};

			// The action is created and registered in every case, but the button is shown only
			// when the view grants the export right.
			final XJButton excelXlsxButton = new XJButton(xlsxExcelAction);
			actionHandler.add(xlsxExcelAction, ActionHandler.SELECTED);
			if (getViewPanel().getViewModel().getViewDesc().hasExportRight()) {
				buttonPanel.add(excelXlsxButton);
			}

			final XJButton cancelButton = new XJButton();
			cancelButton.setText(Labels.cancelLabel());
			cancelButton.addActionListener(e -> doCancel());
			buttonPanel.add(cancelButton);
		}

		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.CENTER);
	}

	private void doUpgrade() throws Exception {
	    doUpgrade(getViewPanel());
	}

	private void doUpgrade(final ViewPanel viewPanel) throws Exception {
		viewPanel.saveSelection();
		// With no selected row it returns without changes, although saveSelection has already run.
		final int row = JTables.selectedModelRowOf(viewPanel.getJTable());
		if (row == -1)
			return;

		ViewModel viewModel = viewPanel.getViewModel();
		final Object viewName = viewModel.getValueAt(row,
				viewModel.findColumn(PRIMARY_KEY_COLUMN_NAMES[KeyColumn.VIEW_NAME.ordinal()]));
		final Object profileName = viewModel.getValueAt(row,
				viewModel.findColumn(PRIMARY_KEY_COLUMN_NAMES[KeyColumn.PROFILE_NAME.ordinal()]));
		// The user number is concatenated into the query as it is, without quoting.
		final Object benutzer = viewModel.getValueAt(row, viewModel.findColumn("ERZ_BENUTZER_NR"));

		// The "ZT" detail model is re-bound to its master rows and reloaded for the current
		// selection; the upgrade then works on its base model.
		final ViewPanel detailViewPanel = viewPanel.getDetailPanel("ZT");
		viewModel = detailViewPanel.getViewModel();
		viewModel.setMasterRows();
		viewModel.refresh(null);
		viewModel = viewModel.getBaseModel();

		// Each result row is a triple (view, profile, column): every column of the view from
		// xcnf_column, plus this user's profile columns in xcnf_zt_ee whose names start with `$`.
		// For view V and profile P, column A yields ('V','P','A').
		final String query = "select '" + quoteSql(viewName) + "','" + quoteSql(profileName)
				+ "',column_name from xcnf_column where view_name='" + quoteSql(viewName) + "' union all "
				+ "select '" + quoteSql(viewName) + "','" + quoteSql(profileName)
				+ "',column_name from xcnf_zt_ee where view_name='" + quoteSql(viewName) + "' and profile_name='"
				+ quoteSql(profileName) + "' and erz_benutzer_nr=" + benutzer
				+ " and column_name like('$%')";

		final ModelUpgrader modelUpgrader = new ModelUpgrader();
		modelUpgrader.upgrade(viewModel, PRIMARY_KEY_COLUMN_NAMES, query);

		final AbstractColumnDesc[] cds = mySrcModel.getAllColumnDescs();
		final int columnNameIndex = viewModel.findColumn("COLUMN_NAME");
		final int excelTypeIndex = viewModel.findColumn("EXCEL_TYPE");
		final int rows = viewModel.getRowCount();
		// Only rows the upgrade flagged as new get a default; existing rows keep their EXCEL_TYPE.
		for (int i = 0; i < rows; i++) {
			if (viewModel.isNew(i)) {
				final String columnName = (String) viewModel.getValueAt(i, columnNameIndex);
				// A name the source model lacks, such as a `$` column, returns -1 and is skipped,
				// and so is any non-decimal, non-double column.
				final int columnIndex = ColumnDescs.findColumnByName(cds, columnName);
				if (columnIndex != -1) {
					final AbstractColumnDesc columnDesc = mySrcModel.getColumnDesc(columnIndex);
					if (columnDesc instanceof ColumnDescDecimal || columnDesc instanceof ColumnDescDouble)
						viewModel.setValueAt(Integer.valueOf(XlsxWriter.NUMBER), i, excelTypeIndex);
				}
			}
		}

		viewModel.save(true);

		// Clearing first makes restoreSelection re-apply the selection saved at the start, after
		// the save.
		viewPanel.clearSelection();
		viewPanel.restoreSelection();
	}

	// doubles single quotes so the value can be placed inside an SQL string literal
	private static String quoteSql(final Object value) {
		// For example O'Neil becomes O''Neil, and a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	private void closeDialog() {
		// Assumes the parent frame is a ViewFrame; the close runs later on the event thread, after
		// the current event is handled.
		final ViewFrame viewFrame = (ViewFrame) getViewPanel().getParentFrame();
		if (viewFrame != null && viewFrame.isClosable())
			SwingUtilities.invokeLater(viewFrame::doDefaultCloseAction);
	}

	/**
	 * User errors become a message dialog here; SQL and IO errors go to the caller.
	 */
	private void doXcnf() throws IOException, SQLException {
		try {
			final CrossTable crossTable = buildCrossTable();
			// Setting the xcnf flag is the only difference from the xlsx path; both start from
			// buildCrossTable.
			crossTable.setXcnf(true);
			crossTable.export(mySrcModel, getViewName(), getProfileName(), getBenutzerNr(), isSortAll());
		} catch (final UserErrorException exc) {
			Global.err(getViewContext(), "", exc);
			JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Benutzer-Fehler!",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Each getter re-reads the currently selected model row, so every export reads the row
	 * selected at the time of the call.
	 */
	private Object getSelectedValueFor(final String columnname) {
		return TableModels.getValueAtQuietly(getViewPanel().getViewModel(),
				JTables.selectedModelRowOf(getViewPanel().getJTable()), columnname);
	}

	private String getViewName() {
		return (String) getSelectedValueFor("VIEW_NAME");
	}

	private String getProfileName() {
		return (String) getSelectedValueFor("PROFILE_NAME");
	}

	private Integer getBenutzerNr() {
		return (Integer) getSelectedValueFor("ERZ_BENUTZER_NR");
	}

	private boolean isSortAll() {
		// Unboxing requires SORT_ALL to hold a non-null Boolean.
		return (boolean) getSelectedValueFor("SORT_ALL");
	}

	private String getRenderer() {
		return (String) getSelectedValueFor("RENDERER");
	}

	private CrossTable buildCrossTable() {
		final CrossTable crossTable = new CrossTable(getViewContext(), true);
		final String renderer = getRenderer();
		// Without a RENDERER value, the CrossTable keeps its own default renderer.
		if (renderer != null)
			crossTable.setDefaultRenderer(renderer);
		return crossTable;
	}

	private void doExcelXlsx() throws UserErrorException, IOException {
		final CrossTable crossTable = buildCrossTable();
		crossTable.exportXlsx(mySrcModel, getViewName(), getProfileName(), getBenutzerNr(), isSortAll());
	}

	private void doCancel() {
		closeDialog();
	}

	void setUsrDialog(final boolean v) {
		myUsrDialog = v;
	}

	void setSrcModel(final ViewModel v) {
		mySrcModel = v;
	}

	/**
	 * When no panel is passed, a new one is built and returned, so callers can pass it back in on
	 * later calls.
	 */
	public static ViewPanel doXcnf(final ViewContext ctx, ViewPanel eePanel, final String viewName,
			final int usrNr, final String profile, final ViewModel src) throws IOException, SQLException {
		final ViewModel viewModel;
		if (eePanel == null)
			eePanel = makeEePanel(ctx);
		// Loads exactly the one matching profile row before start, failing with IOException if
		// none exists.
		refresh(eePanel.getViewModel(), viewName, usrNr, profile);
		eePanel.start();

		final ViewPanel viewPanel = src.getViewPanel();
		// With a source panel, only its selected rows are copied; otherwise the whole model is
		// exported.
		if (viewPanel != null) {
			final int[] selected = JTables.selectedModelRowsOf(viewPanel.getJTable());
			viewModel = src.copy(selected, true, false);
		} else
			viewModel = src;

		final CmdPanelEe cmd = (CmdPanelEe) eePanel.getCmdPanel();
		cmd.setSrcModel(viewModel);
		cmd.doXcnf();
		// Closes the hosting frame only if the panel sits in a closable ViewFrame.
		cmd.doCancel();
		return eePanel;
	}

	/**
	 * if you don't want to add it to a ViewFrame, you must call
	 * panel.start() yourself.
	 */
	public static ViewPanel makeEePanel(final ViewContext ctx) {
		// Generated with noData, so it holds no rows until refresh loads one profile.
		final ViewPanelGenerator vpg = ViewPanelGenerator.generator(ctx).viewName("XCNF_EE").noData();
		final ViewPanel eeViewPanel = vpg.generateViewPanel();
		eeViewPanel.init();
		return eeViewPanel;
	}

	private static void refresh(final ViewModel viewModel, final String viewName, final int usrNr,
			final String profile) throws IOException {
		// For view V, user 7 and profile P this gives view_name='V' and erz_benutzer_nr=7 and
		// profile_name='P'.
		final String where = "view_name='" + quoteSql(viewName) + "' and erz_benutzer_nr=" + usrNr //$NON-NLS-1$
				+ " and profile_name='" + quoteSql(profile) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		viewModel.refresh(where);
		if (viewModel.getRowCount() == 0)
			throw new IOException("unbekanntes Profil: " + where);
	}
}
