/*
 * Builds the Swing panel of a select dialog for a view panel and keeps its criteria in step with
 * storage. The panel shows one or more ISelectPane instances, either alone or as tabs of a
 * JTabbedPane, and adds a bottom grid of option items when the panel is not linked. setContext
 * generates a criteria model for XCNF_SELECT_CRITERIA for one context number and view name; load
 * and save then pass that model to every pane and option item. All panes share one SelectModel,
 * whose table events reload the visible pane and call update(); update() colors tabs that have
 * active criteria and passes the call up to the parent dialog panel. Link tabs start as
 * TmpLinkSelectPane placeholders and become nested SelectDialogPanels for detail views only when
 * they are needed, and the parent chain plus database visibility checks keep a view from being
 * nested inside itself.
 */
package xcnf.xselectPackage;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.IMaskPane;
import xcnf.basicPackage.INameModifier;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.GridbagPane;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.CnfMaskPane;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.CnfView;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Serves as its own ChangeListener for tab switches and TableModelListener for the shared
 * SelectModel; init, called last in the constructor, creates mySelectModel, mySelectPanes and
 * myComp, which every other method relies on.
 */
public final class SelectDialogPanel extends JPanel implements ISelectDialogPanel, ChangeListener, TableModelListener {

	// constants

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(SelectDialogPanel.class);

	/**
	 * Suffixes on tab titles that show a pane's type: getTabName appends " + " for type 1 and " -
	 * " for type 2, and switchTabName swaps one for the other.
	 */
	private static final String PLUS_TAG = " + ";
	private static final String MINUS_TAG = " - ";

	/**
	 * Static hook shared by all instances; when it is non-null, setContext and save pass the view
	 * name through it, so criteria are looked up and stored under the modified name.
	 */
	public static INameModifier viewNameModifier = null;

	// attributes

	private SelectModel mySelectModel;
	/**
	 * Entry i belongs to tab i when myComp is a JTabbedPane; stateChanged, tableChanged, update
	 * and the mouse listener index this array with tab indices, so the array and the tabs must
	 * keep the same order.
	 */
	private ISelectPane[] mySelectPanes;
	/**
	 * The center component: a JTabbedPane, a single pane shown alone, or an empty JPanel; many
	 * methods branch on its runtime type.
	 */
	private Component myComp;
	/**
	 * Kept so that the listener can be removed from the old myComp before myComp is replaced.
	 */
	private MouseAdapter myMouseListener;

	private final String myViewName;
	private final ViewModel myModel;
	private final CnfView myCnfView;
	private final CnfView myCnfSelect;

	ViewPanel myViewPanel;

	/**
	 * -1 means no context: save and savePanels then store nothing, and the first setContext with
	 * any other value regenerates myCsm.
	 */
	private long myContext = -1;
	/**
	 * Stays null until setContext generates it; stateChanged checks for null before loading a
	 * newly resolved tab.
	 */
	private ICriteriaSaveModel myCsm;
	private boolean myModified;
	/**
	 * Cached by update() as the OR of isAnyOn over all panes; returned by isOn().
	 */
	private boolean isOn;
	private final ISelectDialogPanel myParent;
	/**
	 * 1 when tab 0 holds the table select pane built from the grid model, otherwise 0; buildPanel
	 * shifts every other pane index by this offset, and the rebuild methods use it to tell whether
	 * a table tab exists.
	 */
	private int startTabs;

	/**
	 * One option item per column of myVdm, created only for panels that are not linked; it stays
	 * null for linked panels, which is why load, save, savePanels and setEditable check it.
	 */
	private IMaskItem[] myMaskItem;
	private ViewDescModel myVdm;

	private final boolean isLinked;
	private JPanel myBottomPanel;
	private boolean myEditable;

	private boolean layoutExist;
	/**
	 * Tab index seen on the last mouse release; a ctrl-release on the same tab toggles that pane's
	 * type.
	 */
	private int myPreviousTab;

	// constructors

	public SelectDialogPanel(SimpleViewPanel viewPanel, CnfView cnfView, CnfView cnfSelect, boolean linked, boolean editable, ISelectDialogPanel parent, String columns) {

		myViewPanel = viewPanel;
		myModel = viewPanel.getViewModel();
		myViewName = myModel.getViewDesc().getViewName();
		myCnfView = cnfView;
		myCnfSelect = cnfSelect;
		isLinked = linked;
		myEditable = editable;
		myParent = parent;
		// init reads every field assigned above, so it must stay the last step.
		init(columns);

	}

	// implemented methods

	@Override
	public boolean setContext(long context, boolean mustLoad) {
		// Only a new context regenerates the criteria model and passes the context to nested
		// panels; the same context goes straight to the optional load.
		if (context != myContext) {
			this.myContext = context;
			String viewName = myViewPanel.getViewName();
			if (viewNameModifier != null) {
				viewName = viewNameModifier.modifyViewName(viewName);
			}
			// The criteria model is limited to rows of this context and of the possibly modified
			// view name; single quotes are doubled so the name fits the SQL literal, for example
			// O'K becomes 'O''K'.
			myCsm = (ICriteriaSaveModel) ViewModelGenerator.generator(myViewPanel.getViewContext())
					.viewName("XCNF_SELECT_CRITERIA")
					.andWhere("CONTEXT_NR=" + context)
					.andWhere("VIEW_NAME='" + (viewName == null ? null : viewName.replace("'", "''")) + "'")
					.generateViewModel();
			// Nested dialog panels of resolved link tabs get the same context with mustLoad false,
			// so they do not load on their own here.
			for (ISelectPane element : mySelectPanes) {
				if (element != null) {
					ISelectDialogPanel dialogPane = element.getDialogPanel();
					if (dialogPane != null) {
						dialogPane.setContext(context, false);
					}
				}
			}
		}
		// Short-circuit: with mustLoad false, load is skipped and false is returned.
		return mustLoad && load();
	}

	@Override
	public boolean load() {
		// Events stay off while panes fill in values, so tableChanged does not reload for each
		// value; they are turned back on only after the modified flag is cleared.
		mySelectModel.enableEvents(false);
		boolean res = false;
		for (int i = 0; i < mySelectPanes.length; i++) {
			boolean isTmpLinkSelectPane = mySelectPanes[i] instanceof TmpLinkSelectPane;
			// Placeholders need the context before isUnbuild and resolution are checked.
			if (isTmpLinkSelectPane) {
				((TmpLinkSelectPane) mySelectPanes[i]).setContext(myContext);
			}
			// An unbuilt placeholder is resolved with mustBuild false, so a nested dialog is built
			// only when checkBuild finds enabled stored criteria for the detail view or a select
			// link below it; otherwise resolveTmpPane returns null and the tab stays an unloaded
			// placeholder.
			if (isTmpLinkSelectPane && ((TmpLinkSelectPane) mySelectPanes[i]).isUnbuild()) {
				JTabbedPane tabbedPane = (JTabbedPane) myComp;
				JPanel panel = (JPanel) resolveTmpPane(i, false);
				if (panel != null) {
					tabbedPane.setComponentAt(i, panel);
					if (mySelectPanes[i].load(myCsm)) {
						res = true;
					}
					// The title is recomputed because the loaded pane can report another type;
					// getTabName strips the old suffix before adding the new one.
					String tabName = tabbedPane.getTitleAt(i);
					tabName = getTabName(tabName, mySelectPanes[i].getType());
					tabbedPane.setTitleAt(i, tabName);
				}
			} else if (mySelectPanes[i].load(myCsm)) {
				res = true;
			}
		}
		// Option items read from the same criteria model; resetModified afterwards keeps loaded
		// values from counting as user edits.
		if (myMaskItem != null) {
			Arrays.stream(myMaskItem).forEach(maskItem -> maskItem.loadCriteria(myCsm));
			myVdm.resetModified();
		}
		// update() recolors the tabs and refreshes the parent before the model is marked
		// unmodified.
		update();
		mySelectModel.setModified(false);
		mySelectModel.enableEvents(true);
		return res;
	}

	@Override
	public void save() {
		// Without a context nothing is written, but the two confirm calls at the end still run.
		if (myContext != -1) {
			String viewName = myViewName;
			INameModifier modifier = viewNameModifier;
			if (modifier != null) {
				viewName = modifier.modifyViewName(myViewName);
			}
			// When the modifier changes the name, the viewName field of every column and selector
			// desc is overwritten for the duration of the save so the panes store rows under the
			// modified name; the block after myCsm.save puts the original name back.
			if (!viewName.equals(myViewName)) {
				AbstractColumnDesc[] cds = myModel.getAllColumnDescs();
				for (int k = 0; k < cds.length; k++) {
					cds[k].viewName = viewName;
				}
				SelectorDesc[] sds = myModel.getAllSelectorDescs();
				for (int k = 0; k < sds.length; k++) {
					sds[k].viewName = viewName;
				}

			}
			for (ISelectPane selectPane : mySelectPanes) {
				selectPane.save(myCsm, viewName, myContext);
			}
			if (myMaskItem != null) {
				for (IMaskItem element : myMaskItem) {
					element.saveCriteria(myCsm, myContext);
				}
			}
			// A failed save is reported through Global.err and does not stop the names from being
			// restored or the models from being confirmed.
			try {
				myCsm.save(true);
			} catch (Exception exc) {
				Global.err(myModel.getViewContext(), "can't save select criteria", exc);
			}
			if (!viewName.equals(myViewName)) {
				AbstractColumnDesc[] cds = myModel.getAllColumnDescs();
				for (int k = 0; k < cds.length; k++) {
					cds[k].viewName = myViewName;
				}
				SelectorDesc[] sds = myModel.getAllSelectorDescs();
				for (int k = 0; k < sds.length; k++) {
					sds[k].viewName = myViewName;
				}

			}
		}
		mySelectModel.confirm();
		if (myVdm != null) {
			myVdm.confirm();
		}
	}

	@Override
	public void restore() {
		// Each pane restores first, then the shared select model.
		for (ISelectPane selectPane : mySelectPanes) {
			selectPane.restore();
		}
		mySelectModel.restore();
	}

	@Override
	public void saveLastValues() {
		mySelectModel.saveLastValues();
		for (ISelectPane selectPane : mySelectPanes) {
			selectPane.saveLastValues();
		}
	}

	/**
	 * Does the storage part of save under the unmodified view name only; it neither calls
	 * myCsm.save nor confirms any model.
	 */
	public void savePanels() {
		if (myContext == -1) {
			return;
		}
		for (ISelectPane selectPane : mySelectPanes) {
			selectPane.save(myCsm, myViewName, myContext);
		}
		if (myMaskItem != null) {
			for (IMaskItem element : myMaskItem) {
				element.saveCriteria(myCsm, myContext);
			}
		}
	}

	@Override
	public void select() {
		// The view panel's current selection is saved and cleared before select runs and restored
		// afterwards.
		myViewPanel.saveSelection();
		myViewPanel.clearSelection();
		myViewPanel.select();
		myViewPanel.restoreSelection();
	}

	/**
	 * These three methods pass the add, intersect and difference variants of selection straight to
	 * the view panel.
	 */
	void addSelect() {
		myViewPanel.addSelect();
	}

	void intersectSelect() {
		myViewPanel.intersectSelect();
	}

	void diffSelect() {
		myViewPanel.diffSelect();
	}

	/**
	 * Adapts the panel after the grid model changed. The mouse listener comes off first because
	 * myComp may be replaced and goes back on the current component at the end. Cases: a tabbed
	 * pane goes to rebuildTabbedPane; a grid with rows replaces a lone table pane with a new one,
	 * turns another lone pane into two tabs, or replaces an empty panel with a table pane; an
	 * empty grid swaps a lone table pane for an empty panel.
	 */
	public void rebuild() {
		removeTabbedPaneListener();
		ViewModel gridModel = myCnfView.getGridModel();
		gridModel.setExpanded(false);
		if (myComp instanceof JTabbedPane) {
			rebuildTabbedPane(gridModel);
		} else if (gridModel.getRowCount() > 0) {
			if (myComp instanceof ISelectPane) {
				if (myComp instanceof TableSelectPane) {
					mySelectPanes[0] = createTablePane();
					remove(myComp);
					myComp = (Component) mySelectPanes[0];
					add(myComp, BorderLayout.CENTER);
				} else {
					rebuildUnnamedMaskPane();
				}
			} else {
				rebuildEmptyPanel();
			}
		} else if (myComp instanceof TableSelectPane) {
			rebuildTableSelectPane();
		}
		addTabbedPaneListener();
	}

	/**
	 * The grid has no rows, so the lone table pane is replaced on screen by an empty JPanel.
	 */
	private void rebuildTableSelectPane() {
		remove(myComp);
		myComp = new JPanel(new BorderLayout());
		add(myComp, BorderLayout.CENTER);
	}

	/**
	 * startTabs tells whether tab 0 is already a table tab: with rows and no table tab one is put
	 * in front, with rows and a table tab only tab 0 is replaced, and with no rows an existing
	 * table tab is removed.
	 */
	private void rebuildTabbedPane(ViewModel gridModel) {
		if (gridModel.getRowCount() > 0) {
			if (startTabs == 0) {
				extendTabbedPane();
			} else {
				JTabbedPane tabbedPane = (JTabbedPane) myComp;
				mySelectPanes[0] = createTablePane();
				tabbedPane.setComponentAt(0, (Component) mySelectPanes[0]);
			}
		} else if (startTabs != 0) {
			reduceTabbedPane();
		}
	}

	/**
	 * A mask pane shown alone becomes the second tab, titled "Maske", behind a new "Tabelle" table
	 * tab; this panel registers as ChangeListener on the new tabbed pane, as init does for the
	 * first one.
	 */
	private void rebuildUnnamedMaskPane() {
		ISelectPane[] selectPane = mySelectPanes;
		mySelectPanes = new ISelectPane[]{
				createTablePane(),
				selectPane[0]
		};
		startTabs = 1;
		remove(myComp);
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Tabelle", (Component) mySelectPanes[0]);
		tabbedPane.add("Maske", (Component) mySelectPanes[1]);
		tabbedPane.addChangeListener(this);
		myComp = tabbedPane;
		add(myComp, BorderLayout.CENTER);
	}

	private void rebuildEmptyPanel() {
		mySelectPanes = new ISelectPane[1];
		mySelectPanes[0] = createTablePane();
		remove(myComp);
		myComp = (Component) mySelectPanes[0];
		add(myComp, BorderLayout.CENTER);
	}

	/**
	 * Builds a table pane over the current grid model, bound to this panel and the shared select
	 * model, and reloads it so it shows current data.
	 */
	private ISelectPane createTablePane() {
		ISelectPane pane = new TableSelectPane(myCnfView.getGridModel(), myModel);
		pane.setTable(myViewPanel.getCnfTable());
		pane.setDialogPanel(this);
		pane.setSelectModel(mySelectModel);
		pane.build();
		pane.reload();
		return pane;
	}

	/**
	 * Titles are copied before removeAll because removing the tabs loses them; the old panes move
	 * up one index. Example: tabs [A, B] become [Tabelle, A, B] and mySelectPanes grows from 2 to
	 * 3 entries.
	 */
	private void extendTabbedPane() {
		JTabbedPane tabbedPane = (JTabbedPane) myComp;
		ISelectPane[] selectPane = mySelectPanes;
		String[] name = new String[selectPane.length];
		for (int i = 0; i < selectPane.length; i++) {
			name[i] = tabbedPane.getTitleAt(i);
		}
		mySelectPanes = new ISelectPane[selectPane.length + 1];
		tabbedPane.removeAll();
		mySelectPanes[0] = createTablePane();
		tabbedPane.add("Tabelle", (Component) mySelectPanes[0]);
		for (int i = 1; i < mySelectPanes.length; i++) {
			mySelectPanes[i] = selectPane[i - 1];
			tabbedPane.add(name[i - 1], (Component) mySelectPanes[i]);
		}
		startTabs = 1;
	}

	/**
	 * Drops tab 0 and moves the other panes down one index. When exactly one tab remains and its
	 * title is exactly "Maske", the tabbed pane is replaced by that pane, which reverses
	 * rebuildUnnamedMaskPane. Examples: [Tabelle, Maske] becomes the mask pane alone, while
	 * [Tabelle, A, B] becomes tabs [A, B]; a suffixed title such as "Maske + " keeps the tabs.
	 */
	private void reduceTabbedPane() {
		removeTabbedPaneListener();
		JTabbedPane tabbedPane = (JTabbedPane) myComp;
		ISelectPane[] selectPane = mySelectPanes;
		String[] name = new String[selectPane.length - 1];
		for (int i = 1; i < selectPane.length; i++) {
			name[i - 1] = tabbedPane.getTitleAt(i);
		}
		mySelectPanes = new ISelectPane[selectPane.length - 1];
		tabbedPane.removeAll();
		for (int i = 0; i < mySelectPanes.length; i++) {
			mySelectPanes[i] = selectPane[i + 1];
		}
		if (name.length == 1 && "Maske".equals(name[0])) {
			tabbedPane.removeChangeListener(this);
			remove(tabbedPane);
			myComp = (Component) mySelectPanes[0];
			add(myComp, BorderLayout.CENTER);
		} else {
			for (int i = 0; i < mySelectPanes.length; i++) {
				tabbedPane.add(name[i], (Component) mySelectPanes[i]);
			}
		}
		startTabs = 0;
		addTabbedPaneListener();
	}

	/**
	 * The select model must exist before the panes because buildPanel hands it to each of them; a
	 * non-null columns value selects the single list pane layout. The ChangeListener is added
	 * after buildPanel has chosen the selected tab, so that initial selection does not run
	 * stateChanged.
	 */
	private void init(String columns) {
		setLayout(new BorderLayout());
		mySelectModel = new SelectModel(myViewPanel.getViewModel());
		mySelectModel.setEditable(myEditable);
		mySelectModel.addTableModelListener(this);
		myComp = (columns != null) ? buildPanel(columns) : buildPanel();
		addTabbedPaneListener();
		add(myComp, BorderLayout.CENTER);
		// Only panels that are not linked get the bottom option grid, and with it myVdm and
		// myMaskItem.
		if (!isLinked) {
			myBottomPanel = new JPanel(new BorderLayout());
			myBottomPanel.setFocusCycleRoot(true);
			myBottomPanel.setFocusTraversalPolicy(new XFocusPolicy());
			myBottomPanel.add(makeGridbagPane(), BorderLayout.NORTH);
			add(myBottomPanel, BorderLayout.SOUTH);
		}
		// Preferred size is {width, height} from the stored layout, or from the view desc when
		// none is stored.
		int[] layout = getDialogLayout();
		setPreferredSize(new Dimension(layout[0], layout[1]));
		if (myComp instanceof JTabbedPane) {
			((JTabbedPane) myComp).addChangeListener(this);
		}
		update();
	}

	/**
	 * Null becomes empty, one trailing " + " or " - " is removed, then type 1 adds " + ", type 2
	 * adds " - " and any other type adds nothing. Example: ("A - ", 1) gives "A + " and (null, 2)
	 * gives " - ".
	 */
	private static String getTabName(String name, int type) {

		String tabName = Strings.nullToEmpty(name);
		if (tabName.endsWith(PLUS_TAG)) {
			tabName = tabName.substring(0, tabName.length() - PLUS_TAG.length());
		} else if (tabName.endsWith(MINUS_TAG)) {
			tabName = tabName.substring(0, tabName.length() - MINUS_TAG.length());
		}
		switch (type) {
		case 1:
			return tabName + PLUS_TAG;
		case 2:
			return tabName + MINUS_TAG;
		default:
			return tabName;
		}

	} // end of getTabName

	/**
	 * Toggles the type suffix, e.g. "A + " becomes "A - "; a title without a suffix is returned
	 * unchanged; name must not be null.
	 */
	private static String switchTabName(String name) {
		if (name.endsWith(PLUS_TAG)) {
			return name.substring(0, name.length() - PLUS_TAG.length()) + MINUS_TAG;
		} else if (name.endsWith(MINUS_TAG)) {
			return name.substring(0, name.length() - MINUS_TAG.length()) + PLUS_TAG;
		} else {
			return name;
		}
	}

	/**
	 * The query ranks rows by profile_nr descending and keeps the first, so a row of the layout
	 * profile wins over profile 0 when the profile number is above 0.
	 */
	private int[] getDialogLayout() {
		int[] res = new int[2];
		ViewDesc viewDesc = myViewPanel.getViewDesc();
		try {
			@SuppressWarnings("SqlResolve")
			final String sql = "select nvl(value,'*') from(select value from xcnf_parameter"
					+ " where profile_nr in (?,0) and view_name=? and context='0' and name='select' order by profile_nr desc)"
					+ " where rownum=1";
			ViewContext ctx = myViewPanel.getViewContext();
			String xml = SqlExecutor.selectOptionalValue(ctx.getDataSource(),
					sql,
					String.class,
					ViewContexts.getLayoutProfileFor(ctx),
					viewDesc.getViewName())
					.orElse(null);
			// The stored value is parsed as a "w" element holding the width followed by an "h"
			// element holding the height; a wrong tag or a non-numeric value throws and, like a
			// query failure, is logged at debug level and ends in the fallback below.
			layoutExist = (xml != null);
			if (layoutExist) {
				XmlIn xmlIn = new XmlIn(xml);
				String tag = xmlIn.nextStartTag();
				if (!"w".equals(tag)) {
					throw new Exception("unexpected tag: " + tag);
				}
				res[0] = Integer.parseInt(xmlIn.readContents());
				xmlIn.nextEndTag();
				tag = xmlIn.nextStartTag();
				if (!"h".equals(tag)) {
					throw new Exception("unexpected tag: " + tag);
				}
				res[1] = Integer.parseInt(xmlIn.readContents());
			}
		} catch (Exception exc) {
			// ignore
			logger.debug("", exc);
			layoutExist = false;
		}
		// The fallback uses the view desc width and bottom with lower bounds of 350 and 250; for
		// example width 200 and bottom 400 give 350 x 400.
		if (!layoutExist) {
			res[0] = viewDesc.getXWidth();
			if (res[0] < 350) {
				res[0] = 350;
			}
			res[1] = viewDesc.getYBottom();
			if (res[1] < 250) {
				res[1] = 250;
			}
		}
		return res;
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		try {
			Utilities.setCursor(Cursor.WAIT_CURSOR, this, true);
			JTabbedPane tabbedPane = (JTabbedPane) myComp;
			int tabIndex = tabbedPane.getSelectedIndex();
			// -1 occurs when no tab is selected, for example while tabs are being removed.
			if (tabIndex == -1) {
				return;
			}
			if (!EditorControl.stopEditing()) {
				return;
			}
			// A placeholder tab is resolved with mustBuild true, so it is always built, and it is
			// loaded when a criteria model exists; any other pane is reloaded, and placeholders
			// inside a general mask pane are resolved as well.
			if ((mySelectPanes[tabIndex] instanceof TmpLinkSelectPane) && ((TmpLinkSelectPane) mySelectPanes[tabIndex]).isUnbuild()) {
				tabbedPane.setComponentAt(tabIndex, (JPanel) resolveTmpPane(tabIndex, true));
				if (myCsm != null) {
					mySelectPanes[tabIndex].load(myCsm);
				}
			} else {
				mySelectPanes[tabIndex].reload();
				if (mySelectPanes[tabIndex] instanceof GeneralCnfSelectPane) {
					GeneralCnfSelectPane selectPane = (GeneralCnfSelectPane) mySelectPanes[tabIndex];
					IDataPanel dataPanel = selectPane.getDataPanel();
					if (dataPanel instanceof GeneralCnfMaskPane) {
						resolveTmpPanes((GeneralCnfMaskPane) dataPanel);
					}
				}
			}
		} finally {
			Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
		}
	}

	/**
	 * Builds every still-unbuilt placeholder inside the mask pane unconditionally and hands each
	 * one its new nested dialog panel; placeholders that are already built are left alone.
	 */
	private void resolveTmpPanes(GeneralCnfMaskPane maskPane) {

		List<ISelectPane> selectPanes = maskPane.getSelectPanel();
		if (selectPanes == null) {
			return;
		}

		for (ISelectPane selectPane : selectPanes) {
			if (!(selectPane instanceof TmpLinkSelectPane)) {
				continue;
			}
			TmpLinkSelectPane tmpPane = (TmpLinkSelectPane) selectPane;
			if (tmpPane.isUnbuild()) {
				ISelectDialogPanel sdp = resolveTmpPane(tmpPane, true);
				tmpPane.rebuild((JPanel) sdp);
			}
		}

	} // end of resolveTmpPanes

	private ISelectDialogPanel resolveTmpPane(int tabIndex, boolean mustBuild) {
		TmpLinkSelectPane tmp = (TmpLinkSelectPane) mySelectPanes[tabIndex];
		return resolveTmpPane(tmp, mustBuild);
	} // end of resolveTmpPane

	/**
	 * With mustBuild false it returns null unless checkBuild finds stored criteria. Otherwise it
	 * creates an empty detail view panel for the link and gets its select dialog panel with this
	 * panel as parent, so isInHierarchie can follow the chain. It then adds a LinkSelectorDesc
	 * connecting the master and detail models to the master model.
	 */
	private ISelectDialogPanel resolveTmpPane(TmpLinkSelectPane tmp, boolean mustBuild) {

		String linkName = tmp.getLinkName();
		LinkDesc linkDesc = LinkDesc.getByName(myViewPanel.getLinkDescs(), linkName);
		if (!mustBuild && !checkBuild(linkDesc.detailView, myViewPanel.getViewDesc().getViewName())) {
			return null;
		}
		ViewPanel detailViewPanel = myViewPanel.makeEmptyDetailPanel(linkDesc);
		ISelectDialogPanel selectDialogPanel = detailViewPanel.getSelectDialogPanel(true, myEditable, this);
		tmp.setPanel(selectDialogPanel);
		tmp.setLinkDesc(linkDesc);
		selectDialogPanel.update();
		ViewModel masterModel = myViewPanel.getViewModel();
		SelectorDesc selectorDesc = new LinkSelectorDesc(masterModel, linkDesc, detailViewPanel.getViewModel());
		masterModel.addLinkSelectorDesc(selectorDesc);

		return selectDialogPanel;
	}

	private boolean checkBuild(String viewName, String parentViewName) {
		return checkBuild(viewName, Lists.newArrayList(parentViewName));
	}

	/**
	 * Depth-first search: true when the view has enabled stored criteria for this context, or when
	 * a select link reachable from it does. The view is added to parents before recursing and
	 * removed before each return, so sibling branches see only their own path; views already on
	 * the path or not viewable are skipped. A database error returns true, so the pane is built
	 * rather than left empty. Example: checkBuild(D, [P]) finds count 0, then follows D's select
	 * link to E, which is not in [P, D]; checkBuild(E, [P, D]) finds criteria, and the call
	 * returns true after removing D.
	 */
	private boolean checkBuild(String viewName, List<String> parents) {
		{
			ViewContext viewContext = myViewPanel.getViewContext();
			try {
				@SuppressWarnings("SqlResolve")
				final String sql = "select count(*) from xcnf_select_criteria"
						+ " where view_name=? and context_nr=? and is_enabled is not null";
				JdbcTemplate sqlExecutor = new JdbcTemplate(viewContext.getDataSource());
				//noinspection ConstantConditions
				Integer count = sqlExecutor.queryForObject(sql,
						Integer.class,
						viewName,
						myContext);
				if (count > 0) {
					return true;
				}
			} catch (DataAccessException failure) {
				logger.error("can't select criterias", failure);
				return true;
			}

			int linkMask = myViewPanel.getViewDesc().getLinkMask(viewContext);
			LinkDesc[] linkDescs = viewContext.getInstance(ViewCache.class).makeLinkDescsClone(viewName, linkMask);

			if ((linkDescs == null) || (linkDescs.length == 0)) {
				return false;
			}
			parents.add(viewName);
			for (LinkDesc linkDesc : linkDescs) {
				if (isInHierarchie(linkDesc.detailView, parents)) {
					continue;
				}
				if (linkDesc.selectLink && checkBuild(linkDesc.detailView, parents)) {
					parents.remove(viewName);
					return true;
				}
			}
			parents.remove(viewName);
			return false;
		}
	}

	/**
	 * Tab order is: optional table tab, tabs from myCnfSelect, mask tabs from myCnfView, then
	 * select link tabs; mySelectPanes gets startTabs + size + selectSize + linkSize entries in
	 * that order.
	 */
	private Component buildPanel() {

		ViewModel viewModel = myCnfView.getTabModel();
		int size = viewModel.getRowCount();
		boolean hasEmptyTab = false;
		// hasEmptyTab marks the case of a single view tab whose mask pane name is a blank " ".
		if (size == 1) {
			String name = ViewModels.getValueAt(viewModel, 0, "MASK_PANE", String.class);
			if (" ".equals(name)) {
				hasEmptyTab = true;
			}
		}

		int selectSize = myCnfSelect.getTabModel().getRowCount();
		int linkSize = getLinkSize();

		Optional<JTabbedPane> tabbedPane = Optional.empty();
		ViewModel gridModel = myCnfView.getGridModel();
		// Without grid rows, a tabbed pane is created unless the only content is that single blank
		// tab or there is nothing at all. Examples: size 1 blank with no select or link tabs shows
		// the pane alone; size 2 gives tabs. With grid rows, tabs exist as soon as any pane
		// besides the table pane exists.
		if (gridModel.getRowCount() == 0) {
			startTabs = 0;
			if ((!hasEmptyTab || ((selectSize + linkSize) != 0))
					&& ((size + selectSize + linkSize) != 0)) {
				tabbedPane = Optional.of(new JTabbedPane());
			}
		} else {
			startTabs = 1;
			if (size + selectSize + linkSize > 0) {
				tabbedPane = Optional.of(new JTabbedPane());
			}
		}

		mySelectPanes = new ISelectPane[startTabs + size + selectSize + linkSize];
		if (startTabs == 1) {
			mySelectPanes[0] = new TableSelectPane(gridModel, myModel);
			mySelectPanes[0].setTable(myViewPanel.getCnfTable());
			mySelectPanes[0].setDialogPanel(this);
			mySelectPanes[0].setSelectModel(mySelectModel);
			mySelectPanes[0].build();
			mySelectPanes[0].setEditable(myEditable);
			tabbedPane.ifPresent(pane -> pane.add("Tabelle", (Component) mySelectPanes[0]));
		}
		int selectedIndex = 0;

		// For each myCnfSelect row: a positive PANE_COLUMNS with PANE_TYPE set goes through
		// makeOtherPane, a positive PANE_COLUMNS without PANE_TYPE gives a TemplateSelectPane, and
		// otherwise makePane finds the pane from the criteria name. ON_TOP rows overwrite
		// selectedIndex, so the last flagged row in build order wins.
		if (selectSize > 0) {
			ViewModel selectModel = myCnfSelect.getTabModel();
			for (int i = 0; i < selectSize; i++) {
				int columns = ViewModels.getValueAt(selectModel, i, "PANE_COLUMNS", Integer.class);
				String name = ViewModels.getValueAt(selectModel, i, "MASK_PANE", String.class);
				Boolean onTop = ViewModels.getValueAt(selectModel, i, "ON_TOP", Boolean.class);
				int currentTabIndex = startTabs + i;
				if (onTop) {
					selectedIndex = currentTabIndex;
				}
				ISelectPane selectPane;
				if (columns > 0) {
					int typeIndex = selectModel.findColumn("PANE_TYPE");
					String type = (String) selectModel.getValueAt(i, typeIndex);
					if (type != null) {
						selectPane = makeOtherPane(selectModel, i, columns);
					} else {
						selectPane = new TemplateSelectPane(myModel, myCnfSelect.getMaskModel(i), columns);
					}
				} else {
					selectPane = makePane(myModel, myCnfSelect.getMaskModel(i));
				}
				selectPane.setDialogPanel(this);
				selectPane.setSelectModel(mySelectModel);
				selectPane.build();
				selectPane.setEditable(myEditable);
				String tabName = getTabName(name, selectPane.getType());
				if (tabbedPane.isPresent()) {
					tabbedPane.get().add(tabName, (Component) selectPane);
				}
				mySelectPanes[currentTabIndex] = selectPane;
			}
		}
		// View mask rows with PANE_COLUMNS 0 go through makeOtherPane; any other value gives a
		// MaskSelectPane with that column count. A blank first tab is titled "Maske".
		for (int i = 0; i < size; i++) {
			int columns = ViewModels.getValueAt(viewModel, i, "PANE_COLUMNS", Integer.class);
			String name = ViewModels.getValueAt(viewModel, i, "MASK_PANE", String.class);
			Boolean onTop = ViewModels.getValueAt(viewModel, i, "ON_TOP", Boolean.class);
			int currentTabIndex = (startTabs + selectSize) + i;
			if (onTop) {
				selectedIndex = currentTabIndex;
			}
			if (columns == 0) {
				mySelectPanes[currentTabIndex] = makeOtherPane(viewModel, i, columns);
			} else {
				mySelectPanes[currentTabIndex] = new MaskSelectPane(myModel, myCnfView.getMaskModel(i), columns);
				mySelectPanes[currentTabIndex].setTable(myViewPanel.getCnfTable());
			}
			mySelectPanes[currentTabIndex].setDialogPanel(this);
			mySelectPanes[currentTabIndex].setSelectModel(mySelectModel);
			mySelectPanes[currentTabIndex].build();
			mySelectPanes[currentTabIndex].setEditable(myEditable);
			if (tabbedPane.isPresent()) {
				if ((i == 0) && " ".equals(name)) {
					name = "Maske";
				}
				String tabName = getTabName(name, mySelectPanes[currentTabIndex].getType());
				tabbedPane.get().add(tabName, (Component) mySelectPanes[currentTabIndex]);
			}
			if (mySelectPanes[currentTabIndex] instanceof TmpLinkSelectPane) {
				((TmpLinkSelectPane) mySelectPanes[currentTabIndex]).setColumns(columns);
			}
		}
		// The filter here matches getLinkSize, and count grows only for panes actually created, so
		// link tabs fill the slots after the mask tabs.
		if (linkSize > 0) {
			LinkDesc[] linkDescs = myViewPanel.getLinkDescs();
			int count = 0;
			for (LinkDesc linkDesc : linkDescs) {
				if (!linkDesc.selectLink) {
					continue;
				}
				ISelectPane selectPane = makeLinkSelectPane(linkDesc);
				if (selectPane == null) {
					continue;
				}
				int tabIndex = (startTabs + size) + selectSize + count;
				String tabName = getTabName(linkDesc.buttonLabel, selectPane.getType());
				if (tabbedPane.isPresent()) {
					tabbedPane.get().add(tabName, (Component) selectPane);
				}
				mySelectPanes[tabIndex] = selectPane;
				count++;
			}
		}

		// Only the selected pane is reloaded here, and a placeholder in that tab is resolved right
		// away; other tabs reload when stateChanged selects them.
		if (mySelectPanes.length > 0) {
			if (tabbedPane.isPresent() && (mySelectPanes[selectedIndex] instanceof TmpLinkSelectPane)
					&& ((TmpLinkSelectPane) mySelectPanes[selectedIndex]).isUnbuild()) {
				tabbedPane.get().setComponentAt(selectedIndex, (JPanel) resolveTmpPane(selectedIndex, true));
			}
			mySelectPanes[selectedIndex].reload();
		}
		if (tabbedPane.isPresent()) {
			tabbedPane.get().setSelectedIndex(selectedIndex);
			return tabbedPane.get();
		}
		// Without tabs, the first pane is shown alone, or an empty JPanel when there are no panes.
		if (mySelectPanes.length > 0) {
			return (Component) mySelectPanes[0];
		}
		return new JPanel();

	} // end of buildPanel

	/**
	 * List layout: a single ListSelectPane over the grid model with the given columns and no tabs;
	 * startTabs keeps its default of 0.
	 */
	private Component buildPanel(String columns) {
		ViewModel gridModel = myCnfView.getGridModel();
		mySelectPanes = new ISelectPane[1];
		mySelectPanes[0] = new ListSelectPane(gridModel, myModel, columns);
		mySelectPanes[0].setTable(myViewPanel.getCnfTable());
		mySelectPanes[0].setDialogPanel(this);
		mySelectPanes[0].setSelectModel(mySelectModel);
		mySelectPanes[0].build();
		mySelectPanes[0].setEditable(myEditable);
		mySelectPanes[0].reload();
		return (Component) mySelectPanes[0];
	}

	@Override
	public ISelectPane makeLinkSelectPane(LinkDesc linkDesc) {
		if (isInHierarchie(linkDesc.detailView)) {
			return null;
		}
		ISelectPane selectPane = makeSelPane(myModel, linkDesc.linkName, null);
		selectPane.setDialogPanel(this);
		selectPane.setSelectModel(mySelectModel);
		selectPane.build();
		return selectPane;
	}

	/**
	 * Counts select links whose detail view passes isInHierarchie; buildPanel sizes mySelectPanes
	 * with this count.
	 */
	private int getLinkSize() {
		int count = 0;
		LinkDesc[] linkDescs = myViewPanel.getLinkDescs();
		for (LinkDesc linkDesc : linkDescs) {
			if (linkDesc.selectLink && !isInHierarchie(linkDesc.detailView)) {
				count++;
			}
		}
		return count;
	}

	private void removeTabbedPaneListener() {
		if ((myMouseListener != null) && (myComp != null)) {
			myComp.removeMouseListener(myMouseListener);
		}
	}

	/**
	 * Attaches a fresh release listener to the current myComp, after removing the old one. On
	 * release it stops editing, focuses myComp and notifies editor listeners. A ctrl-release on
	 * the tab that was also selected at the previous release toggles the title suffix and the pane
	 * type; for example "A + " becomes "A - ".
	 */
	private void addTabbedPaneListener() {
		removeTabbedPaneListener();
		myMouseListener = new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent event) {
				if (!EditorControl.stopEditing()) {
					return;
				}
				myComp.requestFocus();
				EditorControl.notifyListeners(false);
				if (myComp instanceof JTabbedPane) {
					JTabbedPane tabbedPane = (JTabbedPane) myComp;
					int tabIndex = tabbedPane.getSelectedIndex();
					if ((tabIndex == myPreviousTab) && event.isControlDown()) {
						String name = tabbedPane.getTitleAt(tabIndex);
						tabbedPane.setTitleAt(tabIndex, switchTabName(name));
						mySelectPanes[tabIndex].switchType();
					}
					myPreviousTab = tabIndex;
				}
			}

		};
		myComp.addMouseListener(myMouseListener);
	}

	/**
	 * Chooses a pane by PANE_TYPE. Null gives an EmptySelectPane. A "xcnf.panePackage." prefix
	 * reads PANE_PARAMS as "linkName [critName]", where ":" means no criterion; for example "L1
	 * C1" gives a selector pane for C1 and "L1 :" gives a placeholder. A type mapping to
	 * CnfMaskPane gives a CnfSelectPane labelled by MASK_PANE, and GeneralSelectPane also gets the
	 * display columns. Any other class is created as an IMaskPane and wrapped when it is an
	 * IDataPanel; anything else, and any class-loading failure, gives an EmptySelectPane. The
	 * panes are not built here; buildPanel builds them.
	 */
	private ISelectPane makeOtherPane(ViewModel tabModel, int row, int columns) {
		int typeIndex = tabModel.findColumn("PANE_TYPE");
		String type = (String) tabModel.getValueAt(row, typeIndex);
		if (type == null) {
			return new EmptySelectPane();
		}
		if (type.startsWith("xcnf.panePackage.")) {
			int paramsIndex = tabModel.findColumn("PANE_PARAMS");
			String params = (String) tabModel.getValueAt(row, paramsIndex);
			StringTokenizer tokenizer = new StringTokenizer(params);
			String linkName = tokenizer.nextToken();
			String critName = null;
			if (tokenizer.hasMoreTokens()) {
				critName = tokenizer.nextToken();
				if (":".equals(critName)) {
					critName = null;
				}
			}
			return makeSelPane(myModel, linkName, critName);
		}
		if (ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(type).startsWith(CnfMaskPane.class.getName())) {
			int paramsIndex = tabModel.findColumn("PANE_PARAMS");
			String params = (String) tabModel.getValueAt(row, paramsIndex);
			int labelIndex = tabModel.findColumn("MASK_PANE");
			String label = (String) tabModel.getValueAt(row, labelIndex);
			ISelectPane selectPane = new CnfSelectPane(myModel, label);
			selectPane.setTable(myViewPanel.getCnfTable());
			selectPane.setDialogPanel(this);
			selectPane.setSelectModel(mySelectModel);
			selectPane.parseParams(params);
			return selectPane;
		}
		if (GeneralSelectPane.class.getName().equals(type)) {
			int paramsIndex = tabModel.findColumn("PANE_PARAMS");
			String params = (String) tabModel.getValueAt(row, paramsIndex);
			ISelectPane selectPane = new GeneralSelectPane();
			selectPane.setTable(myViewPanel.getCnfTable());
			selectPane.setDialogPanel(this);
			selectPane.setSelectModel(mySelectModel);
			selectPane.parseParams(params);
			selectPane.setDisplayColumns(columns);
			return selectPane;
		}
		try {
			IMaskPane maskPane = ViewContexts.newInstanceOf(getViewPanel().getViewContext(), type, IMaskPane.class);
			maskPane.setViewPanel(getViewPanel());
			if (maskPane instanceof IDataPanel) {
				IDataPanel dataPanel = (IDataPanel) maskPane;
				int paramsIndex = tabModel.findColumn("PANE_PARAMS");
				String params = (String) tabModel.getValueAt(row, paramsIndex);
				ISelectPane selectPane = new GeneralCnfSelectPane(this, myModel, dataPanel);
				selectPane.setTable(myViewPanel.getCnfTable());
				selectPane.setDialogPanel(this);
				selectPane.setSelectModel(mySelectModel);
				selectPane.parseParams(params);
				return selectPane;
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
		return new EmptySelectPane();
	} // end of makeOtherPane

	/**
	 * The criteria name comes from the base-model row behind row 0 of the column model.
	 */
	private ISelectPane makePane(ViewModel model, ViewModel columnModel) {
		int baseRow = columnModel.getBaseRow(0);
		ViewModel baseModel = columnModel.getBaseModel();
		int nameIndex = baseModel.findColumn("CRITERIA_NAME");
		String name = (String) baseModel.getValueAt(baseRow, nameIndex);
		return makeSelPane(model, null, name);
	}

	/**
	 * A null criteria name gives a placeholder for the link; otherwise a selector desc with that
	 * name and a pane type must exist, or IllegalArgumentException is thrown, and class creation
	 * failures are rethrown as IllegalStateException.
	 */
	private ISelectPane makeSelPane(ViewModel model, String linkName, String critName) {
		if (critName == null) {
			TmpLinkSelectPane selectPane = new TmpLinkSelectPane();
			selectPane.parseParams(linkName);
			return selectPane;
		}
		SelectorDesc selectorDesc = SelectorDesc.getByName(model.getAllSelectorDescs(), critName);
		if ((selectorDesc != null) && (selectorDesc.getPaneType() != null)) {
			try {
				ISelectPane selectPane = ViewContexts.newInstanceOf(getViewPanel().getViewContext(), selectorDesc.getPaneType(), ISelectPane.class);
				String params = selectorDesc.getPaneParams();
				selectPane.parseParams(params);
				selectPane.setTable(myViewPanel.getCnfTable());
				return selectPane;
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
				throw new IllegalStateException(exc);
			}
		} else {
			throw new IllegalArgumentException(critName + " is not a user defined selector");
		}

	}

	/**
	 * Only the visible pane reloads; with tabs, the modified state of the select model is also
	 * passed on as a "modified" property change.
	 */
	@Override
	public void tableChanged(TableModelEvent event) {
		if (myComp instanceof JTabbedPane) {
			// TabbedPane
			int current = ((JTabbedPane) myComp).getSelectedIndex();
			mySelectPanes[current].reload();
			setModified(mySelectModel.isModified());
		} else if (myComp instanceof ISelectPane) {
			ISelectPane selectPane = (ISelectPane) myComp;
			selectPane.reload();
		}
		update();
	}

	/**
	 * The property change fires only when the value actually changes.
	 */
	private void setModified(boolean modified) {
		boolean oldModified = this.myModified;
		if (oldModified != modified) {
			this.myModified = modified;
			firePropertyChange("modified", oldModified, modified);
		}
	}

	@Override
	public ViewPanel getViewPanel() {
		return this.myViewPanel;
	}

	@Override
	public ISelectModel getSelectModel() {
		return this.mySelectModel;
	}

	@Override
	public void reload() {
		for (ISelectPane element : mySelectPanes) {
			element.reload();
		}
		update();
	}

	@Override
	public void update() {
		if (myComp instanceof JTabbedPane) {
			JTabbedPane tabbedPane = (JTabbedPane) myComp;
			isOn = false;
			for (int i = 0; i < mySelectPanes.length; i++) {
				boolean isAnyOn = mySelectPanes[i].isAnyOn();
				highlightTab(tabbedPane, i, isAnyOn);
				isOn |= isAnyOn;
			}
			if (myParent != null) {
				myParent.update();
			}
		} else if (myComp instanceof ISelectPane) {
			isOn = Arrays.stream(mySelectPanes).anyMatch(ISelectPane::isAnyOn);
			if (myParent != null) {
				myParent.update();
			}
		}
	}

	/**
	 * A null foreground returns the tab to its default color.
	 */
	private static void highlightTab(JTabbedPane tabbedPane, int tabIndex, boolean highlightEnabled) {
		tabbedPane.setForegroundAt(tabIndex, (highlightEnabled) ? Color.RED : null);
	}

	@Override
	public boolean isOn() {
		return this.isOn;
	}

	/**
	 * Builds a three-column grid with one option item per column desc of a new ViewDescModel bound
	 * to this panel, then fillOptions loads row 0 into the items.
	 */
	private GridbagPane makeGridbagPane() {

		myVdm = new ViewDescModel(myViewPanel.getViewDesc(), this);
		myVdm.init();
		AbstractColumnDesc[] columnDescs = myVdm.getAllColumnDescs();
		GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(3);
		myMaskItem = new IMaskItem[columnDescs.length];
		for (int i = 0; i < columnDescs.length; i++) {
			AbstractColumnDesc columnDesc = columnDescs[i];
			myMaskItem[i] = new OptionMaskItem(columnDesc.createDataField());
			myMaskItem[i].setModel(myVdm, i);
			itemPane.addItem(myMaskItem[i].getLabel(), myMaskItem[i].getField(), myMaskItem[i].getLines());
		}

		itemPane.conclude();
		itemPane.repaint();
		fillOptions();

		return itemPane;

	} // end of makeGridbagPane

	@Override
	public boolean isCaseSensitive() {
		// Reads row 0, column 0 of myVdm, so it requires a panel that is not linked, where myVdm
		// exists.
		return (Boolean) myVdm.getValueAt(0, 0);
	}

	/**
	 * Loads row 0 into each option item and enables its field according to myEditable; myMaskItem
	 * must not be null.
	 */
	public void fillOptions() {
		for (IMaskItem element : myMaskItem) {
			element.loadValue(0);
			element.getField().setEnabled(myEditable);
		}
	}

	@Override
	public ViewDescModel getViewDescModel() {
		return myVdm;
	}

	@Override
	public void setEditable(boolean editable) {
		myEditable = editable;
		mySelectModel.setEditable(editable);
		for (ISelectPane element : mySelectPanes) {
			element.setEditable(editable);
		}
		if (myMaskItem != null) {
			for (IMaskItem element : myMaskItem) {
				element.getField().setEnabled(editable);
			}
		}
	}

	@Override
	public boolean isInHierarchie(String viewName) {
		return (myViewPanel.getViewName().equals(viewName)
				|| (myParent != null && myParent.isInHierarchie(viewName)))
				|| isNotViewable(viewName);
	}

	/**
	 * Checks only the given path, not the parent dialog chain, and then checks visibility.
	 */
	private boolean isInHierarchie(String viewName, List<String> parents) {
		for (String parentViewName : parents) {
			if (parentViewName.equals(viewName)) {
				return true;
			}
		}
		return isNotViewable(viewName);
	}

	/**
	 * Counts capability rows for profile 0 or the access profile whose viewable value, with a
	 * stored 'x' compared as 1, equals the universal true value; zero rows means the view is not
	 * viewable.
	 */
	private boolean isNotViewable(String viewName) {
		ViewContext ctx = myViewPanel.getViewContext();
		@SuppressWarnings("SqlResolve")
		final String sql = "select count(1) from xcnf_view_cap_v"
				+ " where view_name=? and decode(viewable,'x',1,viewable)=? and profile_nr in (0,?)";
		JdbcTemplate sqlExecutor = new JdbcTemplate(ctx.getDataSource());
		//noinspection ConstantConditions
		return sqlExecutor.queryForObject(sql,
				Integer.class,
				viewName,
				SqlTools.toUniversalBooleanValue(Boolean.TRUE),
				ViewContexts.getAccessProfileFor(ctx))
				== 0;
	}

}
