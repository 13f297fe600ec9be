package xcnf.core.view.panel;
import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractMenuEntryFactory;
import xcnf.basicPackage.UserErrorException;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Configuration;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.swing.JTables;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.Viewlet;
import xcnf.core.view.creator.Creator;
import xcnf.core.view.creator.DefaultCreator;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractOkCancelCmdPanel;
import xcnf.core.view.panel.menu.ConfigurableContextMenuBuilder;
import xcnf.core.view.validator.Validator;
import xcnf.exportPackage.CrossTable;

/**
 * Basisklasse für ViewPanels. Verwaltet das Kontextmenü und stellt Basis-Aktionen
 * zur Verfügung.
 *
 * @see ViewPanel
 */
public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener,
		AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
	private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);

	public static final class ProfileSelectionCmdPanel extends AbstractOkCancelCmdPanel {
		private static final long serialVersionUID = 1L;

		@Override
		public Optional<Integer> getResult() {
			// Cancel yields empty. OK without a selected row yields the default profile, otherwise
			// the PROFILE_NR of the selected row.
			if (cancelled) {
				return Optional.empty();
			} else if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
				// default gilt immer, wenn keine Zeile selektiert wurde
				return Optional.of(Configuration.DEFAULT_LAYOUT_PROFILE_NR);
			} else {
				return Optional.of(ViewModels.getValueAt(getViewPanel().getViewModel(),
						JTables.selectedModelRowOf(getViewPanel().getJTable()), "PROFILE_NR", Integer.class));
			}
		}
	}

	private ViewDesc myViewDesc;
	protected ActionHandler actionHandler;
	private final Map<StdFunc.ActionType, Action> menuActions = new EnumMap<>(StdFunc.ActionType.class);
	private Action refreshAction;
	private Creator creator;
	private boolean insertCommit;
	private int editable;
	private JLabel contextMenuTitel;

	protected void makeActions(ViewDesc viewDesc) {
		actionHandler = new ActionHandler(this);
		actionHandler.setSaved(true);
		if (getVerticalTabbedPane() != null) {
			getVerticalTabbedPane().setMasterSaved(true);
		}

		// Clears entries from an earlier call so actions the new ViewDesc no longer grants do not
		// survive. The handler is replaced above for the same reason.
		menuActions.clear();

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_TABLE)) {
			menuActions.put(StdFunc.ActionType.CONFIG_TABLE, new ConfigTableAction());
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_FILTER)) {
			menuActions.put(StdFunc.ActionType.CONFIG_FILTER, new ConfigFilterAction());
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_MASK)) {
			menuActions.put(StdFunc.ActionType.CONFIG_MASK, new ConfigMaskAction());
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CONFIG_SELECT)) {
			menuActions.put(StdFunc.ActionType.CONFIG_SELECT, new ConfigSelectAction());
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SORT)) {
			menuActions.put(StdFunc.ActionType.SORT, new SortAction());
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SELECT)) {
			menuActions.put(StdFunc.ActionType.SELECT, new SelectAction());
		}
		// Both Export and Excel export depend on the export right, so both appear or neither does.
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.EXPORT) && viewDesc.hasExportRight()) {
			menuActions.put(StdFunc.ActionType.EXPORT, new ExportAction());

			// The sheet name falls back to the title when the short title is null. The title
			// itself must then be non-null, or requireNonNullElseGet throws.
			menuActions.put(StdFunc.ActionType.XLSX_EXPORT,
					new XlsxAction(Objects.requireNonNullElseGet(getViewDesc().getShortTitle(), this::getTitle)));
		}

		// Registers with the handler (weight 16) only the actions put into the map so far, from
		// CONFIG_TABLE up to XLSX_EXPORT. Actions added further down, such as IMPORT, UP, DOWN and
		// the expert levels, are not covered by this loop, so moving a put across it changes which
		// actions the handler knows.
		for (Action action : menuActions.values()) {
			actionHandler.add(action, 16);
		}

		// Import does not use hasAction. It needs a configured import action, import right and an
		// editable view.
		if (viewDesc.getImportAction() != null && viewDesc.hasImportRight() && viewDesc.isEditable()) {
			menuActions.put(StdFunc.ActionType.IMPORT, new ImportAction());
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.UP)) {
			menuActions.put(StdFunc.ActionType.UP, new UpAction());
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.DOWN)) {
			menuActions.put(StdFunc.ActionType.DOWN, new DownAction());
		}

		// One expert action per level whose action type is configured.
		for (ExpertLevel.Level level : ExpertLevel.Level.values()) {
			if (StdFunc.hasAction(viewDesc, level.getActionType())) {
				menuActions.put(level.getActionType(), new ExpertAction(level));
			}
		}

		// spezielle PopupMenu-Einträge
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.COPY)) {
			Action copyAction = new CopyAction();
			menuActions.put(StdFunc.ActionType.COPY, copyAction);
			actionHandler.add(copyAction, 64);
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.PASTE)) {
			menuActions.put(StdFunc.ActionType.PASTE, new PasteAction());
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.EXPAND_REDUCE)) {
			menuActions.put(StdFunc.ActionType.EXPAND_REDUCE, new ExpandReduceAction());
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.INSERT)) {
			// The creator is built only when none exists yet, so a repeated call keeps the first
			// creator and its insertCommit flag.
			if ((myViewDesc.getCreator() != null) && (creator == null)) {
				creator = DefaultCreator.makeCreator(getViewContext(), myViewDesc.getCreator());
				insertCommit = creator.mustCommit();
			}
			Action insertAction = new InsertAction();
			menuActions.put(StdFunc.ActionType.INSERT, insertAction);

			// Insert is registered with the handler only when the view forces saving on row
			// change.
			if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.FORCE_SAVE_ON_ROW_CHANGE)) {
				actionHandler.add(insertAction, 16);
			}
		}
		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.INSERT_COPY)) {
			Action insertCopyAction = new InsertCopyAction();
			menuActions.put(StdFunc.ActionType.INSERT_COPY, insertCopyAction);
			actionHandler.add(insertCopyAction, 16);
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.DELETE)) {
			Action deleteAction = new DeleteAction();
			menuActions.put(StdFunc.ActionType.DELETE, deleteAction);
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.MULTIPLE_EDIT)
				&& !viewDesc.hasProperty(ViewProperties.ViewPropertyKey.DISABLE_MULTIPLE_EDIT)) {
			Action changeAction = newChangeAction();
			// Multiple edit starts disabled and is registered with weight 2048.
			changeAction.setEnabled(false);
			menuActions.put(StdFunc.ActionType.MULTIPLE_EDIT, changeAction);
			actionHandler.add(changeAction, 2048);
		}

		if (hasHistory()) {
			AbstractAction historyAction = new HistoryAction();
			actionHandler.add(historyAction, 80);
			menuActions.put(StdFunc.ActionType.HISTORY, historyAction);
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.CROSS_TABLE)) {
			menuActions.put(StdFunc.ActionType.CROSS_TABLE, CrossTable.getAction("Kreuztabelle", getViewModel()));
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SAVE)) {
			menuActions.put(StdFunc.ActionType.SAVE, new SaveAction());
			// Sets only bit 2 and leaves other bits of editable as they are.
			editable |= 2;
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.COLUMNS_OPTIMAL)) {
			Action columnsAction = new AbstractAction(Labels.columnsLabel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					// Unlike the export, import and sort actions, diff here is true when CTRL is
					// NOT held. Plain Columns passes true, and Ctrl+Columns passes false.
					boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) == 0;
					doColumns(diff);
				}
			};
			actionHandler.add(columnsAction, 512);
			menuActions.put(StdFunc.ActionType.COLUMNS_OPTIMAL, columnsAction);
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.SAVE_LAYOUT)) {

			Action saveLayoutAction = new SaveLayoutAction();
			menuActions.put(StdFunc.ActionType.SAVE_LAYOUT, saveLayoutAction);
			actionHandler.add(saveLayoutAction, 16);

			Action loadLayoutAction = new AbstractAction(Labels.loadDefaultLayoutLabel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					ViewDialog profileSelectionDialog = ViewDialogGenerator.generator(getViewContext())
							.viewName("XLayoutProfile")
							.viewModifier((viewContext, viewDesc) -> viewDesc.setCmdPanelType(ProfileSelectionCmdPanel.class.getName())) //to use preset cmd panel
							.makeViewDialog(ViewPanels.findWindow(SimpleViewPanel.this), Dialog.ModalityType.APPLICATION_MODAL,
									true);
					// Single selection, so getResult reads the PROFILE_NR of at most one row.
					profileSelectionDialog.getViewPanel().getJTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					Utilities.centerDialogToReference(profileSelectionDialog, SimpleViewPanel.this);
					profileSelectionDialog.setVisible(true);
					// The cast holds because the view modifier above forces
					// ProfileSelectionCmdPanel as the command panel. The dialog is application
					// modal, so setVisible returns only after it closes, and the result is read
					// afterwards.
					Optional<Integer> selectedLayout = ((ProfileSelectionCmdPanel) profileSelectionDialog.getViewPanel().getCmdPanel()).getResult();
					// Empty means the dialog was cancelled, and the current layout stays
					// unchanged.
					if (selectedLayout.isEmpty()) {
						return;
					}
					doLoadLayout(selectedLayout.get().toString());
				}
			};
			menuActions.put(StdFunc.ActionType.LOAD_LAYOUT, loadLayoutAction);

			Action deleteLayoutAction = new AbstractAction(Labels.deleteUserLayoutLabel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					if (JOptionPane.showConfirmDialog(SimpleViewPanel.this,
							"Wollen Sie das persönliche Layout wirklich löschen?", Labels.deleteUserLayoutLabel(),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
						return;
					}
					try {
						// The default profile is loaded only if the delete succeeds. A failure in
						// either step is reported, not thrown.
						doDeleteLayout();
						doLoadLayout(Configuration.DEFAULT_LAYOUT_PROFILE);
					} catch (Exception failure) {
						Global.err(getViewContext(), failure);
					}
				}
			};
			deleteLayoutAction.putValue(Action.SHORT_DESCRIPTION, Labels.deleteUserLayoutTooltip());
			menuActions.put(StdFunc.ActionType.DELETE_LAYOUT, deleteLayoutAction);
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.REFRESH)) {
			menuActions.put(StdFunc.ActionType.REFRESH, new RefreshAction());

			// Kept outside menuActions and null when REFRESH is not configured, so users of this
			// field must check for null.
			refreshAction = new AbstractAction(Labels.refreshLabel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					// Selection is saved before and restored after the refresh so the same rows
					// stay selected after reloading.
					saveSelection();
					doRefresh(true);
					restoreSelection();
				}
			};
		} else {
			refreshAction = null;
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.VALIDATE)) {
			menuActions.put(StdFunc.ActionType.VALIDATE, new ValidateAction());

			Validator validator = getViewModel().getValidator();
			// Full validation is offered only if the model has a validator that supports it.
			if (validator != null && validator.fullValidation()) {
				menuActions.put(StdFunc.ActionType.VALIDATE_FULL, new ValidateFullAction());
			}
		}

		if (StdFunc.hasAction(viewDesc, StdFunc.ActionType.HELP)) {
			try {
				// PROPERTY benutzen:
				String property = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(),
						ViewProperties.ViewPropertyKey.HELP);
				// A missing property or a URI that cannot be built leaves the help entry out. A
				// database error is only logged.
				if (property != null) {
					URI help = Utilities.mangleURI(ViewContexts.expandProperty(getViewContext(), property));
					if (help != null) {
						menuActions.put(StdFunc.ActionType.HELP, new HelpAction(help));
					}
				}
			} catch (SQLException failure) {
				logger.error("Failed to load help property for view '" + viewDesc.getViewName() + "'.",
						failure);
			}
		}
	}

	/**
	 * isActionKeyPanel prüft, ob aktuelles ViewPanel das "führende" oder wenigstens das Top-Panel ist.
	 *
	 * @param insert für Einfüge Aktion wird geprüft, ob eingefügt werden darf, für Löschaktionen, ob die selektierte Zeile gelöscht werden darf
	 * @return true, wenn kein Top-Panel existiert, dieses Panel das Top-Panel ist oder die Aktion hier zulässig ist
	 */
	private boolean isActionKeyPanel(boolean insert) {
		// Nearest enclosing ViewFrame or ViewDialog. Without one, every panel counts as action key
		// panel.
		ViewPanel p = getTopPanel();

		// kein umgebendes Fenster gefunden
		if (p == null) {
			return true;
		}
		// zum aktuell angezeigten Panel der Tab-Ebenen absteigen
		while (p.getTabbedViewPanel() != null) {
			// Stops when a panel is its own current tab panel, otherwise the loop would never end.
			if (p == p.getTabbedViewPanel().getCurrentViewPanel()) {
				break;
			}
			p = p.getTabbedViewPanel().getCurrentViewPanel();
		}
		// eingebettete Tab-Ebenen nach unten durchlaufen, bis dieses Panel gefunden ist
		XTabbedPane embedded = p.getXTabbedPane();
		while (embedded != null) {
			ViewPanel tp = embedded.getCurrentPanel(this);
			if (tp == null) {
				break;
			}
			// Inside the embedded tabs this panel wins only if the model allows inserting, or
			// deleting the selected row. Otherwise the descent continues.
			if (tp == this) {
				boolean insDel = insert ? getViewModel().canInsert(true) : getViewModel().canDelete(JTables.selectedModelRowOf(tp.getJTable()));
				if (insDel) {
					return true;
				}
			}
			embedded = tp.getXTabbedPane();
		}
		// Otherwise only the panel shown at the top level may handle the action.
		return p == this;
	}

	/**
	 * getTopPanel - liefert das ViewPanel des umgebenden ViewFrame oder ViewDialog.
	 *
	 * @return das Top-ViewPanel oder null, wenn kein solches Fenster gefunden wurde
	 */
	private ViewPanel getTopPanel() {
		// Walks up the parent chain. The first ViewFrame or ViewDialog found wins.
		for (Component comp = this.getParent(); comp != null; comp = comp.getParent()) {
			if (comp instanceof ViewFrame) {
				return ((ViewFrame) comp).getViewPanel();
			}
			if (comp instanceof ViewDialog) {
				return ((ViewDialog) comp).getViewPanel();
			}
		}
		return null;
	}

	private void refreshContextMenuTitle() {
		// No-op until buildContextMenu has created the label.
		if (contextMenuTitel != null) {
			// Falls back to the view name when the title is null or empty.
			contextMenuTitel.setText("<html><b>" + StringUtils.defaultIfEmpty(getTitle(), getViewName())
					+ "</b></html>");
		}
	}

	/**
	 * Das 'klassische' Kontextmenü mit dem Titel des Views als Überschrift und den konfigurierten Einträgen.
	 *
	 * @return das Kontextmenü
	 */
	protected JPopupMenu buildContextMenu() {
		JPopupMenu ret = new JPopupMenu("Standard-Kommandos");

		// A fresh title label per menu build. refreshContextMenuTitle updates the most recent one
		// only.
		contextMenuTitel = new JLabel("", null, JLabel.CENTER);
		refreshContextMenuTitle();
		ret.add(contextMenuTitel);
		ret.addSeparator();

		// The configured entries are appended after the title and separator.
		return ConfigurableContextMenuBuilder.newBuilder(XCNFSettings.getInstance().getContextMenuEntries())
				.buildContextMenu(ret, new ViewPanelActionProvider(this));
	}

	/**
	 * Erweitert das Kontextmenü um View-spezifische Einträge, die als XML in der MENU-Property des Views hinterlegt sind.
	 *
	 * @param ret zu erweiterndes Kontextmenü
	 * @return das übergebene Kontextmenü
	 */
	protected final JPopupMenu extendContextMenu(final JPopupMenu ret) {
		final ViewDesc viewDesc = getViewDesc();

		if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.MENU)) {
			try {
				String xml = ViewProperties.loadProperty(getViewContext().getDataSource(), viewDesc.getViewName(),
						ViewProperties.ViewPropertyKey.MENU);
				// The property is announced but has no value. This is only logged, and the menu
				// stays as it is.
				if (xml != null) {
					AbstractMenuEntryFactory.extendMenu(xml, ret, this);
				} else {
					logger.warn("Missing announced context menu property: {}", viewDesc);
				}
			} catch (SQLException | InstantiationException
					| IllegalAccessException | ClassNotFoundException exc) {
				// Load and reflection errors are reported, and the menu is still returned.
				Global.err(getViewContext(), "can't extend context menu", exc);
			}
		}
		return ret;
	}

	private final class UpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public UpAction() {
			super(Labels.upLabel(), XCNFSettings.getInstance().getUpIcon());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			doUp(event);
		}
	}

	private final class ExportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ExportAction() {
			super(Labels.exportLabel());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			// Export is skipped when the user cancels the pending save.
			if (checkForSave(true) == Viewlet.SaveType.CANCEL) {
				return;
			}
			doExport();
		}
	}

	private final class XlsxAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private final String sheetName;

		public XlsxAction(String sheetName) {
			super("Excel-Export (*.xlsx)");
			this.sheetName = sheetName;
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			try {
				// CTRL held passes diff = true.
				boolean diff = (event.getModifiers() & java.awt.event.ActionEvent.CTRL_MASK) != 0;
				doExcel(diff, sheetName);
			} catch (IOException | UserErrorException | SQLException exc) {
				Global.err(getViewContext(), "Der Excel-Export ist fehlgeschlagen", exc);
			}
		}
	}

	private final class ImportAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ImportAction() {
			super(Labels.importLabel());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			// CTRL held passes diff = true.
			boolean diff = (event.getModifiers() & java.awt.event.ActionEvent.CTRL_MASK) != 0;
			doImport(diff);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("Name", this.getValue(Action.NAME))
					.add("viewName", getViewName())
					.toString();
		}
	}

	private final class SelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SelectAction() {
			// The label is taken once, when the action is created.
			super(getSelectActionName());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			doSelect();
		}
	}

	private final class SortAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public SortAction() {
			super(Labels.orderByLabel());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			// CTRL held passes diff = true.
			boolean diff = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			doOrderBy(diff);
		}
	}

	private final class ConfigSelectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigSelectAction() {
			super(Labels.configSelectLabel());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			doConfigSelect();
		}
	}

	private final class ConfigMaskAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigMaskAction() {
			super(Labels.configMaskLabel());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			doConfigMask();
		}
	}

	private final class ConfigFilterAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigFilterAction() {
			super(Labels.configFilterLabel());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			doConfigFilter();
		}
	}

	private final class ConfigTableAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		public ConfigTableAction() {
			super(Labels.configTableLabel());
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			doConfigTable();
		}
	}

}
