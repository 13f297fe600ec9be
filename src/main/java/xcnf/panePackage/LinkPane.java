/*
 * LinkPane shows a detail ViewPanel, built from a named link of a master ViewPanel, and keeps it
 * in step with the rows selected in the master table. parseParams reads the link name, an optional
 * row limit and an optional filter. build resolves the LinkDesc and the panel whose table supplies
 * the master rows. The detail panel itself is created lazily by deferredBuild, on the first fill
 * or getEmbedded call. fill compares the key values of the selected master rows with the cached
 * masterKey to choose between an in-place refresh and a rebuild. Lifecycle calls such as store,
 * commit, validate, refresh and close are passed to the embedded panel once it exists.
 */
package xcnf.panePackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.cnfViewPackage.MaskPane;
import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Viewlet;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;
import xcnf.core.view.validator.ValidatorException;
import xcnf.xselectPackage.ISelectPane;

/**
 * Pane, which embeds the detail ViewPanel of a link.
 */
public class LinkPane extends MaskPane implements IDataPanel {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = LoggerFactory.getLogger(LinkPane.class);

	/**
	 * An explicit empty selection: deferredBuild reacts by clearing the model and showing it
	 * empty, whereas null makes it read the selection from the master table.
	 */
	static final int[] CLEAR = new int[0];
	/**
	 * masterKey value when no master row is selected; its length of zero is what fill compares
	 * against the current selection count.
	 */
	static final Object[][] EMPTY_KEY = new Object[0][0];

	private ViewPanel linkMasterPanel; // the ViewPanel the table of which provides the master rows of LinkPane
	/**
	 * The panel passed to build, which creates the detail panel through makeDetailPanel; it
	 * differs from linkMasterPanel only for links of type 3.
	 */
	private ViewPanel directMasterPanel;

	/**
	 * Set once the selection listener for "$" links has been added, so fill registers it only one
	 * time.
	 */
	private boolean listening;

	protected String myParams;
	protected String myLinkName;
	/**
	 * -1 means no limit; otherwise fill asks for confirmation when more master rows than this are
	 * selected.
	 */
	protected int myMax = -1;
	protected ViewPanel myViewPanel;
	protected ViewModel myViewModel;
	private boolean cleared;

	protected LinkDesc linkDesc;

	/**
	 * Master model column indexes whose values form the key of a master row; null until
	 * ensureKeyIndexExists runs, and compareKeys returns false while it is null.
	 */
	protected int[] keyIndex;
	/**
	 * Cached key values, one row per selected master row and one column per keyIndex entry, used
	 * to detect whether the selection really changed.
	 */
	protected Object[][] masterKey = EMPTY_KEY;
	private TabbedPane myTabbedPane;
	private int myIndex;

	/**
	 * Records whether more than one master row was selected at the last layout, so deferredBuild
	 * can detect a switch between single and multiple selection.
	 */
	private boolean hasViewTable;

	public LinkPane() {
		super(new BorderLayout());
	}

	protected final ViewPanel getMasterPanel() {
		return this.linkMasterPanel;
	}

	protected final ViewModel getMasterModel() {
		return this.getMasterPanel().getViewModel();
	}

	@Override
	public void parseParams(String params, IDataModel dataModel) {
		this.myParams = params;
		StringTokenizer tokenizer = new StringTokenizer(params);
		this.myLinkName = tokenizer.nextToken();
		if (tokenizer.hasMoreTokens()) {
			String v = tokenizer.nextToken();
			if (":".equals(v)) {
				this.parseFilter(dataModel, tokenizer);
			} else {
				this.myMax = Integer.parseInt(v);
				if (tokenizer.hasMoreTokens()) {
					v = tokenizer.nextToken();
					if (":".equals(v)) {
						this.parseFilter(dataModel, tokenizer);
					}
				}
			}
		}
	}

	protected void parseFilter(IDataModel dataModel, StringTokenizer tokenizer) {
		// A '{' directly followed by 'i' anywhere in the params selects the DNF filter (index -2),
		// parsed from the whole string; otherwise the next token names a master column and the
		// remaining tokens give its value.
		final int pos = this.myParams.indexOf('{');
		if (pos != -1 && this.myParams.charAt(pos+1) == 'i') {
			this.myFilterIndex = -2;
			this.parseDipFilter(this.myParams, pos, true);
		} else { 
			this.myFilterIndex = dataModel.findColumn(tokenizer.nextToken());
			this.parseFilterValue(tokenizer);
		}
	}

	@Override
	public void build(String name, int mask, ViewPanel masterViewPanel) {
		this.build(name, masterViewPanel, true);
	}

	/**
	 * With log false an unknown link is tolerated: linkDesc stays null, and deferredBuild later
	 * shows an error label instead of a panel. When no link name has been parsed, only the name
	 * and master panel are stored.
	 */
	public void build(String name, ViewPanel masterViewPanel, boolean log) {
		this.myName = name;
		this.linkMasterPanel = Objects.requireNonNull(masterViewPanel);
		if (this.myLinkName == null) {
			return;
		}
		final LinkDesc lDesc = this.linkMasterPanel.getLinkDesc(this.myLinkName);
		if (log && lDesc == null) {
			throw new IllegalArgumentException("can't find link " + this.myLinkName + " in ViewPanel: "
					+ this.linkMasterPanel);
		}

		this.directMasterPanel = this.linkMasterPanel;
		this.linkDesc = lDesc;
		// For type 3 links the master rows come from the master's master, and for "$" names from
		// one level higher still, falling back to the first level when there is none;
		// directMasterPanel keeps the original panel for makeDetailPanel.
		if (this.linkDesc != null && this.linkDesc.linkType == 3) {
			this.linkMasterPanel = this.linkMasterPanel.getMaster();
			if (this.linkMasterPanel != null && this.linkDesc.linkName.startsWith("$")) {
				this.linkMasterPanel = Objects.requireNonNullElse(this.linkMasterPanel.getMaster(),
						this.linkMasterPanel);
			}
		}
	}

	/**
	 * Overridable hook used by fill; by default it goes straight to deferredBuild.
	 */
	protected void reBuild(int... selectedRows) {
		this.deferredBuild(selectedRows);
	}

	/**
	 * Drops the embedded panel, re-resolves the new link and rebuilds it showing an empty model.
	 */
	public void rebuild(String linkName) {
		this.myViewPanel = null;
		this.myLinkName = linkName;
		this.build(this.myName, 0, this.linkMasterPanel);
		this.deferredBuild(CLEAR);
	}

	/**
	 * Like rebuild, but passes null so the new panel takes its rows from the current master table
	 * selection.
	 */
	public void mbRebuild(String linkName) {
		this.myViewPanel = null;
		this.myLinkName = linkName;
		this.build(this.myName, 0, this.linkMasterPanel);
		this.deferredBuild((int[]) null);
	}

	/**
	 * null means the selection is read from the master table; an empty array means the empty model
	 * is shown and nothing is loaded.
	 */
	protected void deferredBuild(int[] selectedRows) {
		if (this.linkDesc == null) {
			final JLabel error = new JLabel("unknown link:  " + this.myLinkName);
			this.add(error, BorderLayout.CENTER);
			return;
		}

		// eins selektiert?
		final JTable table = this.linkMasterPanel != null && this.linkMasterPanel.getCnfTable() != null
				? this.linkMasterPanel.getCnfTable().getComponent()
				: null;
		int[] selected = selectedRows;
		if (selectedRows == null) {
			// Without a master table the selection counts as empty.
			selected = table != null ? JTables.selectedModelRowsOf(table) : new int[0];
		}

		if (this.myViewPanel == null) {
			// Neues ViewPanel bauen
			this.myViewPanel = this.directMasterPanel.makeDetailPanel(this.linkDesc, false);
			this.myViewPanel.setInner();
			this.myViewPanel.setInTabbed(true);
			this.setColumns();
			this.modifyViewPanel();

			this.myViewPanel.init();

			// Table ein- /ausschalten
			this.myViewPanel.setTableVisible(selected.length <= 1, selected.length > 1);
			// Stored so the else branch can later tell whether the layout must switch.
			this.hasViewTable = selected.length > 1;

			if (this.linkMasterPanel != null) {
				final String parentId = getParentId(this.linkMasterPanel);
				this.myViewPanel.setParentId(parentId);
			}
			this.myViewModel = this.myViewPanel.getViewModel();
		} else {
			// Umschalten auf andere Komponente?
			if (this.mustRebuild(selected.length)) {
				this.myViewPanel.setTableVisible(this.hasViewTable, selected.length > 1);
				this.hasViewTable = selected.length > 1;
			}
		}
		// Master rows are set before the model is cleared or refreshed so that it works on the
		// current master selection.
		this.myViewModel.setMasterRows();
		// noch nichts selektiert?
		if (selectedRows != null && selectedRows.length == 0) {
			// Leeres Modell anzeigen
			final ViewModel model = this.myViewPanel.getViewModel();
			model.clear();
			this.myViewPanel.doRefresh(true);
			final Component[] components = this.getComponents();
			// The panel is added only when this pane does not already show it, so an existing
			// layout stays in place.
			if (components == null || components.length == 0
					|| this.myViewPanel.getComponent().getParent() != this) {
				this.removeAll();
				this.add(this.myViewPanel.getComponent(), BorderLayout.CENTER);
				if (this.myCmdPanel != null) {
					this.add(this.myCmdPanel, BorderLayout.SOUTH);
				}
				this.repaint();
			}
			return;
		}

		// Auswahldialog zuerst anzeigen
		if (this.myViewPanel.getViewDesc().isSelectFirst()
				&& this.myViewPanel.getViewDesc().isViewTable()) {
			this.myViewPanel.showSelectDialog();
		}

		// A refresh is forced only when the caller passed rows; for null the start call alone
		// loads the panel.
		if (selectedRows != null) {
			this.myViewPanel.doRefresh(true);
		}

		this.myViewPanel.start();

		// Unlike the empty case, the component is always re-added here, so the pane shows the
		// started panel.
		this.removeAll();
		this.add(this.myViewPanel.getComponent(), BorderLayout.CENTER);
		if (this.myCmdPanel != null) {
			this.add(this.myCmdPanel, BorderLayout.SOUTH);
		}
		this.repaint();
	}

	@Override
	public boolean enableStatus(int status) {
		// A negative status passes the master check; any other status is disabled while that
		// master row is new.
		return super.enableStatus(status) && (status < 0 || !this.getMasterModel().isNew(status));
	}

	protected void modifyViewPanel() {
		// empty by design
	}

	protected void setColumns() {
		// for derived classes
	}

	/**
	 * True when the selection moves to several rows without a table layout, or back to one row or
	 * none while one is shown; for example hasViewTable false and len 3 gives true.
	 */
	private boolean mustRebuild(int len) {
		if (len > 1) {
			if (!this.hasViewTable) {
				return true;
			}
		} else {
			if (this.hasViewTable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks up the master chain until a panel has a parent id; at the root it uses the id of its
	 * ViewFrame, or "" if the frame is not one.
	 */
	private static String getParentId(ViewPanel mPanel) {
		String res = mPanel.getParentId();
		while (res == null) {
			if (mPanel.getMaster() == null) {
				final JInternalFrame parent = mPanel.getParentFrame();
				if (parent instanceof ViewFrame) {
					return ((ViewFrame) parent).getId();
				}
				return "";
			}
			mPanel = mPanel.getMaster();
			res = mPanel.getParentId();
		}
		return res;
	}

	@Override
	protected IDataModel getModel() {
		// Null before build has stored a master panel.
		return this.linkMasterPanel != null ? this.linkMasterPanel.getViewModel() : null;
	}

	/**
	 * For an enabling link attached to a tab, transfer is needed when that tab is disabled.
	 * Otherwise the first row decides first, and then the filter: -1 means none, -2 evaluates each
	 * further row by evaluateDip, and a column filter compares each row's Integer value with the
	 * first row's, so values 2 and 2 need no transfer while 2 and 5 do.
	 */
	protected void checkMustTransferM(int[] allSelected) {
		if (this.linkDesc.isEnabling() && this.myTabbedPane != null) {
			this.mustTransfer = !this.myTabbedPane.getTabbedPane().isEnabledAt(this.myIndex);
		
		} else {
			/*
			 * Regulärer Fall.
			 */
			this.checkMustTransfer(allSelected[0]);
			
			
			if (!this.mustTransfer) {
				if (this.myFilterIndex == -1) {
					// Kein Filter, es muss kein Transfer.
				} else if (this.myFilterIndex == -2) {
					// DNF-Logik.
					for (int i=1; i<allSelected.length; i++) {
						this.mustTransfer = !this.evaluateDip(this.getMasterModel(), allSelected[i]);
						if (this.mustTransfer) return;
					}
				} else {
					// 'Alter' Filter.
					final Integer oldValue = (Integer) this.getMasterModel().getValueAt(allSelected[0], this.myFilterIndex);
					for (int i=1; i<allSelected.length; i++) {
						final Integer newValue = (Integer) this.getMasterModel().getValueAt(allSelected[i], this.myFilterIndex);
						if (!Objects.equals(oldValue, newValue)) {
							this.mustTransfer = true;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Computed once and then reused. A null linkDesc gives an empty index; link columns contribute
	 * only those marked as key links, mapped to master columns by name; a link without link
	 * columns falls back to the master model's key indexes.
	 */
	protected final void ensureKeyIndexExists() {
		if (this.keyIndex != null) {
			// OK, index is already set.

		} else {
			/*
			 * Make index to access master model values.
			 */
			final LinkColumnDesc[] linkColumn = this.linkDesc != null ? this.linkDesc.linkColumn : new LinkColumnDesc[0];
			if (this.linkDesc == null || linkColumn.length > 0) {
				// Index from link columns which do link.
				this.keyIndex = Arrays.stream(linkColumn).filter(LinkColumnDesc::isKeyLink) //
						.mapToInt(c -> this.getMasterModel().findColumn(c.masterColumn)) //
						.toArray();

			} else {
				// Index from model keys.
				this.keyIndex = this.getMasterModel().getKeyIndizes();
			}
		}
	}
	
	/**
	 * No rows give EMPTY_KEY and one row always gives fresh keys. For several rows with the same
	 * count as the cache the old keys are kept, so compareKeys can still see whether the values
	 * changed.
	 */
	protected void getMasterKey(int... selectedRows) {
		this.ensureKeyIndexExists();

		switch (selectedRows.length) {
		case 0:
			this.masterKey = EMPTY_KEY;
			break;

		case 1:
			this.masterKey = this.newMasterKey(selectedRows);
			break;
			
		default:
			final int prevMasterKeyLen = this.masterKey != null ? this.masterKey.length : 0;
			if (selectedRows.length == prevMasterKeyLen) {
				// We must compare later
				
			} else {
				this.masterKey = this.newMasterKey(selectedRows);
			}
		}
	}

	/**
	 * Reads one value per key column for each selected row; for example rows {4, 9} and keyIndex
	 * {0, 3} give a 2 by 2 array.
	 */
	protected final Object[][] newMasterKey(int[] selectedMasterRows) {
		final Object[][] masterKey = new Object[selectedMasterRows.length][this.keyIndex.length];
		for (int m=0; m<selectedMasterRows.length; m++) {
			for (int column=0; column<this.keyIndex.length; column++) {
				masterKey[m][column] = this.getMasterModel().getValueAt(selectedMasterRows[m], this.keyIndex[column]); 
			}
		}
		return masterKey;
	}

	/**
	 * Order-sensitive: true only if the row counts match and every key value equals the cached one
	 * at the same position, by Objects.equals.
	 */
	protected boolean compareKeys(int... selectedRows) {
		/*
		 *  Check number of rows which set key and count accordingly.
		 */
		if (this.keyIndex == null || selectedRows.length != this.masterKey.length) {
			return false;
		}

		/*
		 * Pursue to compare keys.
		 */
		for (int i=0; i<selectedRows.length; i++) {
			final int selectedRow = selectedRows[i];

			for (int k=0; k<this.keyIndex.length; k++) {
				if (!Objects.equals(this.masterKey[i][k], this.getMasterModel().getValueAt(selectedRow, this.keyIndex[k]))) {
					return false; 
				}
			}
		}
		return true;
	}

	/**
	 * Main entry when the master selection changes: it builds lazily, warns about large
	 * selections, refreshes or rebuilds, and decides on a transfer.
	 */
	@Override
	public void fill(int[] selectedMasterRows, IMaskPane.FillReason fillReason) {
		/*
		 * Abort if no master panel is set.
		 */
		if (this.linkMasterPanel == null) {
			return;
		}

		/*
		 * Subordinate link master row to master current row and add selection listener.
		 */
		int[] myMasterRows = selectedMasterRows;
		// For type 3 links the passed rows are replaced by the selection of the resolved master
		// table.
		if (null != this.linkDesc && this.linkDesc.linkType == 3) {
			myMasterRows = JTables.selectedModelRowsOf(this.linkMasterPanel.getJTable());
			// "$" links also refill with an empty selection whenever that table's selection
			// settles, ignoring events still adjusting.
			if (this.linkDesc.linkName.startsWith("$") && !this.listening) {
				final JTable table = this.linkMasterPanel.getJTable();
				table.getSelectionModel().addListSelectionListener(e -> {
					if (!e.getValueIsAdjusting()) {
						this.fill(CLEAR, IMaskPane.FillReason.SELECTION_CHANGED);
					}
				});
				this.listening = true;
			}
		}
		// The first fill creates the panel and caches the keys of the current rows.
		if (this.myViewPanel == null) {
			this.reBuild(myMasterRows);
			this.getMasterKey(myMasterRows);
		}

		/*
		 * Check for selection warning.
		 */
		if (this.myMax != -1 && myMasterRows.length > this.myMax) {
			final int res = JOptionPane.showConfirmDialog(
					Global.getMainFrame(),
					"Sie haben mehr als " + this.myMax + " Objekte markiert!", 
					"Warnung: Lang andauernde DB-Selektion!", 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (res != JOptionPane.OK_OPTION) { 
				this.linkMasterPanel.getJTable().clearSelection();
				return;
			}
		}

		try {
			Utilities.setCursor(Cursor.WAIT_CURSOR, this, true);

			// A query is needed when nothing is selected or the row count differs from the cache;
			// equal counts with different key values are refreshed in place. For example, 2 cached
			// keys and 3 selected rows select anew, while 2 other rows refresh.
			boolean sqlSelect = myMasterRows.length == 0 || myMasterRows.length != this.masterKey.length;
			if (!sqlSelect && !this.compareKeys(myMasterRows)) {
				this.getMasterKey(myMasterRows);
				this.myViewModel.setMasterRows();
				this.myViewPanel.refresh();
				
				// The first detail row is selected after a selection change, or always when the
				// view is not a table.
				if (fillReason == IMaskPane.FillReason.SELECTION_CHANGED || !this.myViewModel.getViewDesc().isViewTable()) {
					JTables.selectFirstRowOf(this.myViewPanel.getJTable());
				}
			}

			/*
			 * Check for transfer.
			 */
			switch (myMasterRows.length) {
			case 0:
				break;

			case 1:
				this.checkMustTransfer(myMasterRows[0]);
				break;

			default:
				this.checkMustTransferM(myMasterRows);
				break;
			}

			/*
			 * Rebuild and transfer.
			 */
			if (sqlSelect) {
				// When a transfer is required, the panel is rebuilt empty instead of for the
				// selected rows.
				if (this.mustTransfer) {
					myMasterRows = CLEAR;
				}

				this.reBuild(myMasterRows);
				this.getMasterKey(myMasterRows);
			}

		} finally {
			// Runs on success and on exceptions, so the wait cursor is always removed and the
			// command panel always learns the rows.
			Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
			this.notifyCmdPanel(myMasterRows);
		}
	}

	@Override
	public void clear() {
		// Fills with an explicit empty selection, so the panel shows an empty model.
		this.fill(CLEAR, IMaskPane.FillReason.CLEAR_PANE);
	}

	@Override
	public boolean isEmpty(int ix) {
		// Reports false for every index.
		return false;
	}

	@Override
	public void validate(boolean transferBefore) throws ValidatorException {
		// The transferBefore argument is ignored; only a visible panel is validated, always with
		// true.
		if (this.myViewPanel != null && this.myViewPanel.getComponent().isShowing()) {
			this.myViewPanel.validate(true);
		}
	}

	@Override
	public void deepValidation() throws ValidatorException {
		if (this.myViewPanel == null) {
			return; 
		}

		// Master-Zeilen setzen und neu laden
		final ViewModel viewModel = this.myViewPanel.getViewModel();
		// An IOException while reloading is only logged, and validation then runs on whatever the
		// model holds.
		viewModel.setMasterRows();
		try {
			viewModel.refresh(null);

		} catch (final IOException e) {
			Loggers.logIgnoredThrowable(logger, e);
		}

		// Befehl an ViewPanel weitergeben.
		this.myViewPanel.deepValidation();
	}

	@Override
	public final void store() throws Exception {
		if (this.myViewPanel == null) {
			return;

		} else {
			// The selection is saved before storing so that afterCommit can restore it.
			this.myViewPanel.saveSelection();
			this.myViewPanel.storePanel();
		}
	}

	@Override
	public final void confirm() {
		if (this.myViewPanel != null) {
			this.myViewPanel.doConfirm();
		}
	}

	@Override
	public void commit() throws Exception {
		if (this.myViewPanel != null) {
			this.myViewPanel.commit();
		}
	}

	@Override
	public void afterCommit() {
		if (this.myViewPanel != null) {
			this.myViewPanel.restoreSelection(false);
			this.myViewPanel.afterCommit();
		}
	}

	@Override
	public void doCommit() {
		if (this.myViewPanel != null) {
			this.myViewPanel.doCommit();
		}
	}

	@Override
	public final boolean doRefresh(boolean refresh) {
		if (this.myViewPanel == null) {
			return false;
		}

		if (refresh) {
			// Master rows are set before any check. The refresh is skipped when the master table's
			// selected keys equal the cached ones, and start follows only a refresh that actually
			// ran.
			this.myViewModel.setMasterRows();

			if (this.myViewModel.getMasterBaseRow() == -1 && this.cleared) {
				return false;
			}

			if (this.linkMasterPanel != null) {
				final ViewTable masterViewTable = this.linkMasterPanel.getCnfTable();
				if (masterViewTable != null) { 
					final JTable masterTable = masterViewTable.getComponent();
					final int[] selected = JTables.selectedModelRowsOf(masterTable);
					if (!this.compareKeys(selected)) {
						final boolean b = this.myViewPanel.doRefresh(refresh);
						this.myViewPanel.start();
						return b;
					}
					return false;
				}
			}

			return this.myViewPanel.doRefresh(refresh);
		}

		return false;
	}

	@Override
	public void doSaveLayout() {
		if (this.myViewPanel != null) {
			this.myViewPanel.doSaveLayout();
		}
	}

	@Override
	public final boolean checkForModification() {
		if (this.myViewPanel == null) {
			return false;
		}
		return this.myViewPanel.checkForModification();
	}

	@Override
	public final Viewlet.SaveType checkForSave(boolean checkForNeutralized) {
		if (this.myViewPanel == null) {
			return Viewlet.SaveType.NONE;
		}
		return this.myViewPanel.checkForSave(checkForNeutralized);
	}

	@Override
	public final boolean refreshLov(int[] lovIxs, boolean log) {
		if (this.myViewPanel == null) {
			return false;
		}

		// Refreshes only when a changed value-list column of the master is a masterColumn of this
		// link; the first match decides, and start is called if nothing was refreshed.
		final LinkColumnDesc[] list = this.linkDesc.linkColumn;
		if (list.length == 0) {
			return false;
		}
		for (final int lovIx : lovIxs) {
			final String lovName = this.getMasterModel().getColumnName(lovIx);
			for (final LinkColumnDesc element : list) {
				if (lovName.equals(element.masterColumn)) {
					if (this.doRefresh(log)) {
						return true;
					}
					this.myViewPanel.start();
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public final void connect(TabbedPane tabbedPane, int index) {
		this.myTabbedPane = tabbedPane;
		this.myIndex = index;
		if (this.linkDesc != null && this.linkMasterPanel != null) {
			this.linkDesc.connect(this.linkMasterPanel, tabbedPane, index);
		}
	}

	public final String getLinkName() {
		return this.myLinkName;
	}

	/**
	 * Builds the panel on demand from the current master selection, unlike getEmbeddedPanel.
	 */
	public final ViewPanel getEmbedded() {
		if (this.myViewPanel == null) {
			this.deferredBuild((int[]) null);
		}
		return this.myViewPanel;
	}

	public final ViewPanel getEmbeddedPanel() {
		return this.myViewPanel;
	}

	@Override
	public final boolean showPanel(ViewPanel vp) {
		// True for the embedded panel itself, otherwise the search continues inside it.
		if (this.myViewPanel == vp) {
			return true;
		}
		if (this.myViewPanel != null) {
			return this.myViewPanel.showPanel(vp);
		}
		return false;
	}

	@Override
	public final ViewPanel getDetailPanel(String linkName) {
		return linkName.equals(this.getLinkName()) ? this.getEmbedded() : null;
	}

	@Override
	public final void saveSelection() {
		if (this.myViewPanel != null) {
			this.myViewPanel.saveSelection();
		}
	}

	@Override
	public final void restoreSelection() {
		if (this.myViewPanel != null) {
			this.myViewPanel.restoreSelection();
		}
	}

	@Override
	public void setContainer(JPanel container) {
		// empty
	}

	@Override
	public final JPanel getEditPanel(String params, IDataModel caller, List<IMaskItem> items) {
		this.parseParams(params, caller);
		final ViewModel model = (ViewModel) caller;
		final ViewPanel vp = model.getViewPanel();
		this.build("xxx?", 0, vp);
		return this;
	}

	@Override
	public JPanel getMEditPanel(String params, IDataModel caller, List<IMaskItem> items,
			boolean multi, boolean[] labelsOnly) {
		return null;
	}

	@Override
	public final JPanel getSelectPanel(String params, IDataModel model, List<IMaskItem> items, ISelectDialogPanel vp) {
		final ViewPanel masterPanel = vp.getViewPanel();
		// Here params is used as the link name to look up among the master panel's links; null
		// when there is none.
		final LinkDesc linkDesc = LinkDesc.getByName(masterPanel.getLinkDescs(), params);
		return linkDesc == null ? null : (JPanel) vp.makeLinkSelectPane(linkDesc);
	}

	@Override
	public final IMaskItem[] getMaskItem() {
		return new IMaskItem[0];
	}

	@Override
	public void checkSetTabColor() {
		// empty implementation by design
	}

	@Override
	public final boolean isAnyOn() {
		return this.myViewModel != null && this.myViewModel.isSelectOn();
	}

	@Override
	public final void setModel(ViewModel model, int index) {
		this.myViewModel = model; 
	}

	@Override
	public final JComponent getComponent() {
		return this;
	}

	@Override
	public AbstractCmdPanel getCmdPanel() {
		return null;
	}

	@Override
	public final void close() {
		if (this.myViewPanel != null) {
			this.myViewPanel.close();
		}
	}
	
	@Override
	public final List<IDataPanel> getDataPanels() {
		return Collections.emptyList();
	}

	@Override
	public List<ISelectPane> getSelectPanel() {
		return null;
	}

	/**
	 * Same as getEmbeddedPanel: returns the panel without building it.
	 */
	public final ViewPanel getVp() {
		return this.myViewPanel;
	}
}
