/*
 * A Swing dialog panel for laying out form items on a TableLayout grid and storing the result as
 * an XML spec on the base object. build() makes the row, column, item and attribute view models,
 * places the buttons and mask fields, and then fills the edit grid from the spec or from a default
 * 3x2 grid. Every editing button first calls saveStatus, which writes the current layout as XML
 * into a recovery table; undo and redo read a row back, store it as the spec and call build()
 * again. Copy and paste share one static CopyPaste buffer, while moves use a temporary one. OK
 * serializes the table node and closes; Cancel deletes the recovery rows written since the dialog
 * opened.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistDouble;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.ColumnDescRcDouble;
import xcnf.core.view.column.ColumnDescRcKeyList;
import xcnf.core.view.column.ColumnDescXtInteger;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.FocusPolicy;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.value.generator.CurrentTimeGenerator;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.CmdPanelKeylist;

import xf.xt.CmdPanelRecovery;

/**
 * Acts as the selection listener of its own edit layout (see buildEditPanel), so selectionChanged
 * runs whenever the marked cells change.
 */
public final class RdPanel extends JPanel implements RdSelListener {

	private static final long serialVersionUID = 1L;

	private enum Direction {
		UP, DOWN, LEFT, RIGHT
	}

	/**
	 * The outer grid has five columns: column 0 fills and holds the edit area, and columns 1 to 4
	 * hold buttons and mask fields at 94 pixels each. It has eleven rows: rows 0 to 2 hold the
	 * column, row and move controls, row 3 is a fixed 20-pixel gap, rows 4 and 9 stretch, and row
	 * 10 holds the options panel and OK/Cancel.
	 */
	private static final double[][] SIZES = {
			{ TableLayout.FILL, 94, 94, 94, 94 },
			{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, 20, TableLayout.FILL,
					TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
					TableLayout.FILL, TableLayout.PREFERRED } };

	/**
	 * Static, so the copied items and the remaining count stay available across rebuilds after
	 * undo or redo and across every panel of this class.
	 */
	private static final CopyPaste COPY_PASTE = new CopyPaste();

	private final JDialog dialog;

	private final CnfBase base;

	private final ViewPanel viewPanel;

	/**
	 * Data model of the edited view; buildDataModel makes all its columns non-editable, and
	 * initOptions passes it on as options.dataModel.
	 */
	private ViewModel viewModel;
	/**
	 * Holds one row with the TYPE of item to add and the GRID and LOCKED flags.
	 */
	private ViewModel optionsViewModel;

	/**
	 * The column, row and item panels and their models are created again by makeModels on every
	 * build().
	 */
	private ViewPanel columnPanel;
	private ViewModel columnModel;

	private ViewPanel rowPanel;
	private ViewModel rowModel;

	private ViewPanel itemPanel;
	private ViewModel itemModel;

	private ViewPanel attributePanel;
	private ViewModel attributeModel;

	private JPanel editPanel;
	private RdTableLayout editLayout;

	/**
	 * Its NAME shows how many entries of the shared buffer are left to paste.
	 */
	private Action pasteItemAction;

	private IMaskItem columnTypeItem;
	private IMaskItem columnSizeItem;

	private IMaskItem rowTypeItem;
	private IMaskItem rowSizeItem;

	private JPanel optionsPanel;
	private IMaskItem clsItem;
	private IMaskItem rwsItem;
	private IMaskItem halignItem;
	private IMaskItem valignItem;

	/**
	 * Shared with the edit layout, the table node and every paste call, so they all see the same
	 * item model, panel and net source description.
	 */
	private XmlToRdOptions options;

	private final Defaults defaults;

	/**
	 * Root node of the edited layout; saveStatus and doOk serialize it to XML.
	 */
	private SimpleRdTableNode tableNode;
	/**
	 * Keylist panel kept from the last key item dialog; it is reused only while the keylist's base
	 * model stays the same.
	 */
	private ViewPanel myKlViewPanel;
	/**
	 * Passed to rdToXml on each serialization; set through setCss.
	 */
	private String myCss;

	/**
	 * Nesting depth handed to table nodes and paste calls; an inner table gets level + 1.
	 */
	private final int level;

	/**
	 * Builds nothing itself, so build() must run before the panel is shown. Closing the window
	 * goes through doCancel, which asks the same confirmation question as the Cancel button.
	 */
	public RdPanel(JDialog dialog, ViewPanel viewPanel, CnfBase base, Defaults defaults, int level) {
		super();
		this.dialog = dialog;
		this.viewPanel = viewPanel;
		this.base = base;
		this.defaults = defaults;
		this.level = level;
		this.dialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent event) {
				doCancel();
			}

		});
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new FocusPolicy());
	}

	/**
	 * The order of the steps matters. makeModels must come first, because the item builders look
	 * up column descriptors in those models. buildOptionsModel must come before buildOModelItems.
	 * buildDataModel and buildPropertyPanel must come before buildEditPanel, which hands the
	 * models to the layout. init needs the layout, and buildCmdPanel places the optionsPanel made
	 * by buildOModelItems.
	 */
	public void build() throws IOException {
		// A rebuild on undo or redo drops the old components with the pressed button, which then
		// can't find the dialog to reset its wait cursor, so it is reset here.
		removeAll();
		Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
		// Fresh panels on each call, so a rebuild after undo or redo does not keep rows from the
		// previous layout.
		makeModels();

		TableLayout layout = new TableLayout(SIZES);
		layout.setHGap(10);
		layout.setVGap(10);
		setLayout(layout);

		buildAddColumn();
		buildRemoveColumn();

		buildAddRow();
		buildRemoveRow();
		buildRight();
		buildLeft();
		buildDown();
		buildUp();
		buildUndo();

		buildAddItem();
		buildRemoveItem();
		buildCopyItem();
		buildPasteItem();

		buildCModelItems();

		buildRModelItems();

		buildOptionsModel();
		buildOModelItems();

		buildDataModel();

		buildAttribute();

		buildPropertyPanel();
		buildEditPanel();

		// unten: Standard
		buildCmdPanel();
		// Fills the grid from the spec before selectionChanged reads the selected rows into the
		// mask items.
		init();
		selectionChanged();
		EditorControl.stopEditing();
	}

	private void buildAddColumn() {
		XJButton addColumnButton = new XJButton("addCol");
		addColumnButton.addActionListener(event -> {
			try {
				// Each editing button logs the state before its change, so undo can go back to it.
				// Errors are shown through Global.err and do not leave the listener.
				saveStatus(null);
				addColumn();
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		// The constraint string gives column, row and the fill alignment of TableLayout: here
		// column 1, row 0, filled both ways.
		add(addColumnButton, "1,0,f,f"); //$NON-NLS-1$
	}

	private void buildRemoveColumn() {
		XJButton removeColumnButton = new XJButton("remCol");
		removeColumnButton.addActionListener(event -> {
			try {
				saveStatus(null);
				removeColumn();
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(removeColumnButton, "4,0,f,f"); //$NON-NLS-1$
	}

	private void buildAddRow() {
		XJButton addRowButton = new XJButton("addRow");
		addRowButton.addActionListener(event -> {
			try {
				saveStatus(null);
				addRow();
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(addRowButton, "1,1,f,f"); //$NON-NLS-1$
	}

	private void buildRemoveRow() {
		XJButton removeRowButton = new XJButton("remRow");
		removeRowButton.addActionListener(event -> {
			try {
				saveStatus(null);
				removeRow();
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(removeRowButton, "4,1,f,f"); //$NON-NLS-1$
	}

	private void buildRight() {
		XJButton moveRightButton = new XJButton("right");
		moveRightButton.addActionListener(event -> {
			try {
				saveStatus(null);
				// With Ctrl held the button grows the selection to the right instead of moving the
				// marked items (see right).
				boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				right(ctrl);
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(moveRightButton, "2,2,f,f"); //$NON-NLS-1$
	}

	private void buildLeft() {
		XJButton moveLeftButton = new XJButton("left");
		moveLeftButton.addActionListener(event -> {
			try {
				saveStatus(null);
				boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				left(ctrl);
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(moveLeftButton, "1,2,f,f"); //$NON-NLS-1$
	}

	private void buildDown() {
		XJButton moveDownButton = new XJButton("down");
		moveDownButton.addActionListener(event -> {
			try {
				saveStatus(null);
				boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				down(ctrl);
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(moveDownButton, "3,2,f,f"); //$NON-NLS-1$
	}

	private void buildUp() {
		XJButton moveUpButton = new XJButton("up");
		moveUpButton.addActionListener(event -> {
			try {
				saveStatus(null);
				boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				up(ctrl);
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(moveUpButton, "4,2,f,f"); //$NON-NLS-1$
	}

	private void buildAddItem() {
		XJButton addItemButton = new XJButton("  addItem  "); //$NON-NLS-1$
		addItemButton.addActionListener(event -> {
			try {
				saveStatus(null);
				// Ctrl first removes the marked items so the new one replaces them. Alt chooses
				// addMaskField over addMaskItem, but only for TYPE 2.
				boolean delAdd = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				boolean addField = (event.getModifiers() & ActionEvent.ALT_MASK) != 0;
				addItem(delAdd, addField);
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(addItemButton, "1,5,f,f"); //$NON-NLS-1$
	}

	private void buildRemoveItem() {
		XJButton removeItemButton = new XJButton("remItem"); //$NON-NLS-1$
		removeItemButton.addActionListener(event -> {
			try {
				saveStatus(null);
				// Shift removes only the marked items and skips the clean-up of net fields and key
				// items in removeItem.
				boolean special = (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
				removeItem(special);
			} catch (Exception exc) {
				Global.err(getViewContext(), "", exc);
			}
		});
		add(removeItemButton, "1,6,f,f"); //$NON-NLS-1$
	}

	private void buildCopyItem() {
		XJButton copyItemButton = new XJButton("copy"); //$NON-NLS-1$
		// Copy changes no layout, so it does not call saveStatus.
		copyItemButton.addActionListener(event -> copyItem());
		add(copyItemButton, "1,7,f,f"); //$NON-NLS-1$
	}

	private void buildPasteItem() {
		pasteItemAction = new AbstractAction("paste") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					saveStatus(null);
					// Shift+Alt only rewinds the shared buffer. Otherwise Ctrl overwrites the
					// marked items, no Shift pastes all entries at once, Alt sets rightToPos, and
					// keepDistance and setSize are always on.
					if ((event.getModifiers() & ActionEvent.SHIFT_MASK) != 0
							&& (event.getModifiers() & ActionEvent.ALT_MASK) != 0) {
						COPY_PASTE.rewind();
						updateCopyGui(COPY_PASTE);
					} else {
						pasteItem(COPY_PASTE, (event.getModifiers() & ActionEvent.CTRL_MASK) != 0,
								(event.getModifiers() & ActionEvent.SHIFT_MASK) == 0, true,
								(event.getModifiers() & ActionEvent.ALT_MASK) != 0, true);
					}
				} catch (Exception exc) {
					Global.err(getViewContext(), "", exc);
				}
			}

		};
		add(new XJButton(pasteItemAction), "1,8,f,f"); //$NON-NLS-1$
		// Restores the count on the label after a rebuild, since the buffer is static and keeps
		// its state; a negative count shows the plain label.
		int remaining = COPY_PASTE.getRemaining();
		if (remaining >= 0) {
			pasteItemAction.putValue(Action.NAME, "paste (" + remaining + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			pasteItemAction.putValue(Action.NAME, "paste"); //$NON-NLS-1$
		}
	}

	private void buildUndo() {
		JPanel panel = new JPanel(new VerticalFlowLayout());
		XJButton undoButton = new XJButton("   undo   "); //$NON-NLS-1$
		undoButton.addActionListener(event -> {
			// Ctrl opens a chooser of recovery rows instead of stepping one row back.
			boolean ctrl = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
			try {
				// Undo does not call saveStatus first, because undo itself logs the current state
				// when it loads the recovery rows.
				undo(ctrl);
			} catch (Exception exc) {
				Global.err(getViewContext(), "Undo fehlgeschlagen", exc);
			}
		});
		panel.add(undoButton);
		XJButton redoButton = new XJButton("   redo   "); //$NON-NLS-1$
		redoButton.addActionListener(event -> {
			try {
				redo();
			} catch (IOException exc) {
				Global.err(getViewContext(), "Redo fehlgeschlagen", exc);
			}
		});
		panel.add(redoButton);
		add(panel, "1,9,f,c"); //$NON-NLS-1$
	}

	private void buildCModelItems() {
		// The casts require the XTYPE and XSIZE descriptors of the column model to be of these
		// types; setRp hands this panel to them. The fields show the single selected column row,
		// loaded in selectionChanged.
		ColumnDescRcKeyList cdKl = (ColumnDescRcKeyList) ViewModels.findColumnDesc(columnModel, "XTYPE");
		cdKl.setRp(this);
		columnTypeItem = new LabelMaskItem(cdKl.createDataField());
		columnTypeItem.setModel(columnModel, cdKl.columnIndex);
		add(columnTypeItem.getField(), "2,0,f,f"); //$NON-NLS-1$

		ColumnDescRcDouble cdXSize = (ColumnDescRcDouble) ViewModels.findColumnDesc(columnModel, "XSIZE");
		cdXSize.setRp(this);
		columnSizeItem = new LabelMaskItem(cdXSize.createDataField());
		columnSizeItem.setModel(columnModel, cdXSize.columnIndex);
		add(columnSizeItem.getField(), "3,0,f,f"); //$NON-NLS-1$
	}

	private void buildRModelItems() {
		// Same as buildCModelItems, but for the row model, with the fields in grid row 1.
		ColumnDescRcKeyList cdKl = (ColumnDescRcKeyList) ViewModels.findColumnDesc(rowModel, "XTYPE");
		cdKl.setRp(this);
		rowTypeItem = new LabelMaskItem(cdKl.createDataField());
		rowTypeItem.setModel(rowModel, cdKl.columnIndex);
		add(rowTypeItem.getField(), "2,1,f,f"); //$NON-NLS-1$

		ColumnDescRcDouble cdXSize = (ColumnDescRcDouble) ViewModels.findColumnDesc(rowModel, "XSIZE");
		cdXSize.setRp(this);
		rowSizeItem = new LabelMaskItem(cdXSize.createDataField());
		rowSizeItem.setModel(rowModel, cdXSize.columnIndex);
		add(rowSizeItem.getField(), "3,1,f,f"); //$NON-NLS-1$
	}

	private void buildOModelItems() {
		AbstractColumnDesc columnDescType = ViewModels.findColumnDesc(optionsViewModel, "TYPE");
		IMaskItem oTypeItem = new LabelMaskItem(columnDescType.createDataField());
		oTypeItem.setModel(optionsViewModel, columnDescType.columnIndex);
		// Row 0 is the only row, inserted by buildOptionsModel.
		oTypeItem.loadValue(0);
		add(oTypeItem.getField(), "1,4,f,b"); //$NON-NLS-1$

		// Built here but added to the outer grid by buildCmdPanel, in the bottom row.
		optionsPanel = new JPanel();
		double[][] size = { //
				{ 40, TableLayout.PREFERRED, 80, TableLayout.FILL },
				{ TableLayout.PREFERRED } };
		TableLayout layout = new TableLayout(size);
		layout.setHGap(10);
		optionsPanel.setLayout(layout);

		AbstractColumnDesc columnDescGrid = ViewModels.findColumnDesc(optionsViewModel, "GRID");
		IMaskItem oGridItem = new LabelMaskItem(columnDescGrid.createDataField());
		oGridItem.setModel(optionsViewModel, columnDescGrid.columnIndex);
		oGridItem.loadValue(0);
		optionsPanel.add(oGridItem.getLabel(), "0,0,r,c"); //$NON-NLS-1$
		optionsPanel.add(oGridItem.getField(), "1,0,l,c"); //$NON-NLS-1$

		AbstractColumnDesc columnDescLocked = ViewModels.findColumnDesc(optionsViewModel, "LOCKED");
		LabelMaskItem item = new LabelMaskItem(columnDescLocked.createDataField());
		item.setModel(optionsViewModel, columnDescLocked.columnIndex);
		item.loadValue(0);
		optionsPanel.add(item.getLabel(), "2,0,r,c"); //$NON-NLS-1$
		optionsPanel.add(item.getField(), "3,0,l,c"); //$NON-NLS-1$
	}

	/**
	 * For each of the column, row and item tables, exactly one selected model row loads that row
	 * into its mask items. No selection or several selected rows clear the items, so they never
	 * show a mix of rows.
	 */
	@Override
	public void selectionChanged() {
		JTable cTable = columnPanel.getJTable();
		int[] selected = JTables.selectedModelRowsOf(cTable);
		if (selected.length == 1) {
			columnTypeItem.loadValue(selected[0]);
			columnSizeItem.loadValue(selected[0]);
		} else {
			columnTypeItem.clearValue();
			columnSizeItem.clearValue();
		}

		JTable rTable = rowPanel.getJTable();
		selected = JTables.selectedModelRowsOf(rTable);
		if (selected.length == 1) {
			rowTypeItem.loadValue(selected[0]);
			rowSizeItem.loadValue(selected[0]);
		} else {
			rowTypeItem.clearValue();
			rowSizeItem.clearValue();
		}

		JTable iTable = itemPanel.getJTable();
		selected = JTables.selectedModelRowsOf(iTable);
		if (selected.length == 1) {
			clsItem.loadValue(selected[0]);
			rwsItem.loadValue(selected[0]);
			halignItem.loadValue(selected[0]);
			valignItem.loadValue(selected[0]);
		} else {
			clsItem.clearValue();
			rwsItem.clearValue();
			halignItem.clearValue();
			valignItem.clearValue();
		}
	}

	private void buildOptionsModel() {
		// OptionsModel is forced as model type. The new row starts with TYPE 2, which addItem
		// sends to addMaskItem or addMaskField, and with GRID on.
		optionsViewModel = ViewModelGenerators.generateViewModel(viewPanel.getViewContext(), "XF_OPTIONS", true,
				(viewContext, viewDesc) -> viewDesc.setModelType(OptionsModel.class.getName()));
		int newRow = optionsViewModel.insertRow();
		ViewModels.setValueAt(optionsViewModel, Integer.valueOf(2), newRow, "TYPE");
		ViewModels.setValueAt(optionsViewModel, Boolean.TRUE, newRow, "GRID");
	}

	private void buildDataModel() {
		viewModel = ViewModelGenerators.generateViewModel(viewPanel.getViewContext(), base.getViewName(),
				base.getWhereTerm(), (viewContext, viewDesc) -> viewDesc.setSelectFirst(false));
		AbstractColumnDesc[] columnDescs = viewModel.getAllColumnDescs();
		for (int k = 0; k < columnDescs.length; k++) {
			// Setting editable to 0 on every descriptor keeps the data model read-only in this
			// editor.
			columnDescs[k].editable = 0;
		}
	}

	private void buildAttribute() throws IOException {
		makeAttributePanel();
		ViewModel model = attributePanel.getViewModel();
		// Lists the attributes of the edited view; escapeSql doubles quotes in the view name
		// before it goes into the where term.
		model.refresh("view_name='" + escapeSql(base.getViewName()) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		// Spans columns 2 to 4 and rows 4 to 9 of the outer grid.
		add(attributePanel.getComponent(), "2,4,4,9,f,f"); //$NON-NLS-1$
	}

	private void buildPropertyPanel() {
		// Fourteen columns: label and field pairs sit at 0/1, 3/4, 6/7 and 9/10, split by 10-pixel
		// spacers, and the Properties button sits at column 12.
		double[][] size = {
				{ TableLayout.PREFERRED, TableLayout.FILL, 10, TableLayout.PREFERRED, TableLayout.FILL, 10,
						TableLayout.PREFERRED, TableLayout.FILL, 10, TableLayout.PREFERRED, TableLayout.FILL, 10,
						TableLayout.PREFERRED, 10 },
				{ TableLayout.PREFERRED } };
		TableLayout layout = new TableLayout(size);
		layout.setHGap(6);
		JPanel panel = new JPanel();
		panel.setLayout(layout);

		// CLS, RWS, HALIGN and VALIGN edit the selected item row; selectionChanged loads or clears
		// them.
		ColumnDescXtInteger columnDescCls = (ColumnDescXtInteger) ViewModels.findColumnDesc(itemModel, "CLS");
		columnDescCls.setRp(this);
		clsItem = new LabelMaskItem(columnDescCls.createDataField());
		clsItem.setModel(itemModel, columnDescCls.columnIndex);
		panel.add(clsItem.getLabel(), "0,0,r,c"); //$NON-NLS-1$
		panel.add(clsItem.getField(), "1,0,f,c"); //$NON-NLS-1$

		ColumnDescXtInteger columnDescRws = (ColumnDescXtInteger) ViewModels.findColumnDesc(itemModel, "RWS");
		columnDescRws.setRp(this);
		rwsItem = new LabelMaskItem(columnDescRws.createDataField());
		rwsItem.setModel(itemModel, columnDescRws.columnIndex);
		panel.add(rwsItem.getLabel(), "3,0,r,c"); //$NON-NLS-1$
		panel.add(rwsItem.getField(), "4,0,f,c"); //$NON-NLS-1$

		ColumnDescRcKeyList columnDescHalign = (ColumnDescRcKeyList) ViewModels.findColumnDesc(itemModel, "HALIGN");
		columnDescHalign.setRp(this);
		halignItem = new LabelMaskItem(columnDescHalign.createDataField());
		halignItem.setModel(itemModel, columnDescHalign.columnIndex);
		panel.add(halignItem.getLabel(), "6,0,r,c"); //$NON-NLS-1$
		panel.add(halignItem.getField(), "7,0,f,c"); //$NON-NLS-1$

		ColumnDescRcKeyList columnDescValign = (ColumnDescRcKeyList) ViewModels.findColumnDesc(itemModel, "VALIGN");
		columnDescValign.setRp(this);
		valignItem = new LabelMaskItem(columnDescValign.createDataField());
		valignItem.setModel(itemModel, columnDescValign.columnIndex);
		panel.add(valignItem.getLabel(), "9,0,r,c"); //$NON-NLS-1$
		panel.add(valignItem.getField(), "10,0,f,c"); //$NON-NLS-1$

		XJButton propertiesButton = new XJButton("Properties..."); //$NON-NLS-1$
		propertiesButton.addActionListener(event -> {
			try {
				doProperties();
				// Gives the focus back to the edit grid after the properties dialog.
				editLayout.setFocus();
			} catch (Exception exc) {
				Global.err(getViewContext(), "can't do Properties ", exc); //$NON-NLS-1$
			}
		});
		panel.add(propertiesButton, "12,0,c,c"); //$NON-NLS-1$

		add(panel, "0,0,f,f"); //$NON-NLS-1$
	}

	/**
	 * Shows the item panel in a modal ViewDialog with its own command panel, scrolled to the
	 * selected row. After the dialog closes, a snapshot is logged. Then every item row's node,
	 * except inner table nodes and rows with no panel or node, is updated, followed by the root
	 * node. Last, the insert position, table selection and painting of the grid are refreshed.
	 */
	private void doProperties() throws Exception {
		ViewDialog viewDialog = new ViewDialog(Global.getMainFrame(), true);
		viewDialog.getContentPane().setLayout(new BorderLayout());
		AbstractCmdPanel cmd = new CmdPanelDialog();
		cmd.setViewPanel(itemPanel);
		cmd.init();
		viewDialog.getContentPane().add(cmd, BorderLayout.SOUTH);
		viewDialog.setViewPanel(itemPanel);
		viewDialog.setTitle(itemPanel.getViewModel().getCurrentTitle());
		viewDialog.pack();
		Utilities.centerDialogToReference(viewDialog, this);
		JTable table = itemPanel.getJTable();
		table.requestFocus();
		int viewRowIndex = table.getSelectedRow();
		// -1 means no row is selected, so there is nothing to scroll to.
		if (viewRowIndex != -1) {
			table.scrollRectToVisible(table.getCellRect(viewRowIndex, 0, true));
		}
		// Blocks until the modal dialog closes, so the updates below see the edited item rows.
		viewDialog.setVisible(true);
		saveStatus(null);
		int rows = itemModel.getRowCount();
		for (int i = 0; i < rows; i++) {
			RdItemPanel rdItemPanel = (RdItemPanel) ViewModels.getValueAt(itemModel, i, "ITEM_PANEL");
			if (rdItemPanel != null) {
				RdTableNode node = rdItemPanel.getNode();
				if (!(node instanceof RdInnerTableNode) && node != null) {
					node.update();
				}
			}
		}
		tableNode.update();
		editLayout.getInsertPos();
		editLayout.selectInTables();
		editLayout.repaintGui();
	}

	private void buildEditPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(20, 10, 0, 10));
		editPanel = new XtJPanel();
		// Must run before the layout is created, because RdTableLayout receives the options; the
		// next line then points the options back at the layout.
		initOptions();
		editLayout = new RdTableLayout(this, dialog, editPanel, options);
		options.tableLayout = editLayout;
		editLayout.setColPanel(columnPanel);
		editLayout.setRowPanel(rowPanel);
		editLayout.setItemPanel(itemPanel);
		editLayout.setOptionsModel(optionsViewModel);
		editLayout.setListener(this);
		editPanel.setLayout(editLayout);
		JScrollPane scrollPanel = new JScrollPane(editPanel);
		mainPanel.add(scrollPanel);
		// The scrollable edit area takes column 0 from row 1 to row 9.
		add(mainPanel, "0,1,0,9,f,f"); //$NON-NLS-1$
	}

	// unten: Standard
	private void buildCmdPanel() {
		// The OK/Cancel panel takes columns 1 to 4 of the bottom row, aligned right, next to the
		// options panel in column 0.
		JPanel buttonPanel = new JPanel();
		XJButton okButton = new XJButton(Labels.okLabel());
		okButton.addActionListener(event -> {
			try {
				doOk();
			} catch (Exception exc) {
				Global.err(getViewContext(), "can't OK", exc);
			}
		});
		buttonPanel.add(okButton, "2,0,c,c"); //$NON-NLS-1$
		XJButton cancelButton = new XJButton(Labels.cancelLabel());
		cancelButton.addActionListener(event -> doCancel());
		buttonPanel.add(cancelButton, "3,0,c,c"); //$NON-NLS-1$
		add(optionsPanel, "0,10,f,f"); //$NON-NLS-1$
		add(buttonPanel, "1,10,4,10,r,c"); //$NON-NLS-1$
	}

	private void initOptions() {
		// nsd and rnsd point to the same RdNetSourceDesc, so net sources added through either one
		// are seen by both. maskItemList starts empty on each build.
		options = new XmlToRdOptions(defaults);
		options.tableMode = IDataPanel.Mode.NORMAL;
		options.viewPanel = viewPanel;
		options.dataModel = viewModel;
		options.panel = editPanel;
		options.mustUse = true;
		options.itemModel = itemModel;
		options.itemPanel = itemPanel;
		options.maskItemList = new ArrayList<>();
		options.rnsd = new RdNetSourceDesc();
		options.nsd = options.rnsd;
		options.context = viewPanel.getViewContext();
	}

	/**
	 * Without a spec, a default 3x2 grid is laid out (columns 100, 80, 80; rows 80, 60) and an
	 * empty table node with its item row (gaps 10) is created for it. With a spec, it is parsed,
	 * and lastXml is set so an unchanged first snapshot is skipped.
	 */
	private void init() throws IOException {
		// A null spec means nothing has been saved yet, so the default grid is laid out.
		String spec = base.getSpec();
		if (spec == null) {
			editLayout.setHGap(10);
			editLayout.setVGap(10);
			editLayout.insertColumn(0, 100);
			editLayout.insertRow(0, 80);
			editLayout.insertColumn(1, 80);
			editLayout.insertColumn(2, 80);
			editLayout.insertRow(1, 60);
			editLayout.demarkAll();
			tableNode = new SimpleRdTableNode(options, base, options.itemModel, level);
			tableNode.insertIntoItemModel();
			tableNode.insertDefaultRows(options);
			tableNode.fillItemModel(options, 10, 10, null, null);
		} else {
			// Parsing fills the item model and the edit grid through the shared options.
			XmlInReader reader = new XmlInReader(new StringReader(spec));
			tableNode = new SimpleRdTableNode(options, base, options.itemModel, level);
			tableNode.xmlToRd(reader, options);
			lastXml = spec;
		}
	}

	private void addColumn() {
		// Adds a 60-pixel column at the layout's current insert position; addRow does the same for
		// rows.
		editLayout.insertColumn(60);
	}

	private void removeColumn() {
		editLayout.removeColumn();
	}

	private void addRow() {
		editLayout.insertRow(60);
	}

	private void removeRow() {
		editLayout.removeRow();
	}

	private void right(boolean ctrl) {
		// Ctrl changes the size of the selection instead of moving its items; left, down and up
		// follow the same pattern.
		if (ctrl) {
			editLayout.extendRight();
		} else {
			move(Direction.RIGHT);
		}
	}

	/**
	 * Moves the marked items by the smallest step that lands them all on free cells. They are
	 * copied into a temporary buffer and removed. The offset then grows from 1 until every moved
	 * part fits, or until a part reaches the edge of the grid, in which case the offset becomes 0
	 * and the items are pasted back where they were. Example: moving right in a 5-column grid with
	 * a label at column 1: column 2 is taken, column 3 is free, so the offset is 2. If columns 2
	 * to 4 are all taken, column 5 equals the limit and the label stays at column 1.
	 */
	private void move(Direction direction) {
		try {
			RdToXmlOptions copyOptions = new RdToXmlOptions(tableNode.getOptions().defaults);
			copyOptions.panel = options.panel;
			copyOptions.tableLayout = options.tableLayout;
			copyOptions.context = options.context;
			copyOptions.itemPanel = options.itemPanel;
			// The copy flag marks this copy as part of a move, unlike copyItem.
			copyOptions.copyPaste = true;
			copyOptions.nsd = options.nsd;
			copyOptions.rnsd = options.rnsd;
			CopyPaste copyPaste = new CopyPaste();
			copyPaste.copy(editLayout, null, copyOptions);
			CopyPaste.CopyDesc[] copyDesc = copyPaste.getCopyDesc();
			// Null means nothing was copied, so nothing moves.
			if (copyDesc == null) {
				return;
			}
			boolean moveLabels[] = new boolean[copyDesc.length];
			boolean moveFields[] = new boolean[copyDesc.length];
			// Only the marked parts move: an item whose label is marked but whose field is not
			// keeps its field cell. The map is indexed [column][row].
			for (int i = 0; i < moveLabels.length; i++) {
				if (copyDesc[i].labelConstraints != null) {
					RdItemPanel rip = editLayout.getMap()[copyDesc[i].labelConstraints.col1][copyDesc[i].labelConstraints.row1];
					moveLabels[i] = rip.isMarked();
				} else {
					moveLabels[i] = false;
				}
				if (copyDesc[i].fieldConstraints != null) {
					RdItemPanel rip = editLayout.getMap()[copyDesc[i].fieldConstraints.col1][copyDesc[i].fieldConstraints.row1];
					moveFields[i] = rip.isMarked();
				} else {
					moveFields[i] = false;
				}
			}
			// The marked items are removed before the search, so their old cells count as free
			// targets.
			removeSubItem();
			// Gets the free-cell state that the following pSetFree and pIsFree calls read and
			// change.
			editLayout.pGetFree();
			// Cells of parts that stay put are set to not free, so no moved part is placed on
			// them.
			for (int i = 0; i < copyDesc.length; i++) {
				if (!moveLabels[i]) {
					if (copyDesc[i].labelConstraints != null) {
						editLayout.pSetFree(copyDesc[i].labelConstraints.col1, copyDesc[i].labelConstraints.row1, false);
					}
				}
				if (!moveFields[i]) {
					if (copyDesc[i].fieldConstraints != null) {
						editLayout.pSetFree(copyDesc[i].fieldConstraints.col1, copyDesc[i].fieldConstraints.row1, false);
					}
				}
			}
			boolean free = false;
			boolean canMove = true;
			int add = 0;
			// break only leaves the inner loop; the while condition then ends the search at the
			// edge (canMove false) or tries the next offset (free false).
			while (canMove && !free) {
				free = true;
				add++;
				for (int i = 0; i < copyDesc.length; i++) {
					boolean moveLabel = moveLabels[i];
					boolean moveField = moveFields[i];
					int addLabelCol = 0;
					int addFieldCol = 0;
					int addLabelRow = 0;
					int addFieldRow = 0;
					int limitCol = 0;
					int limitRow = 0;
					// For RIGHT and DOWN the limit is the column or row count, and for LEFT and UP
					// it is -1. This is the first index outside the grid in that direction.
					switch (direction) {
					case RIGHT:
						if (moveLabel) {
							addLabelCol += add;
						}
						if (moveField) {
							addFieldCol += add;
						}
						limitCol =  editLayout.getColumns();
						limitRow = editLayout.getRows();
						break;
					case LEFT:
						if (moveLabel) {
							addLabelCol -= add;
						}
						if (moveField) {
							addFieldCol -= add;
						}
						limitCol = -1;
						limitRow = editLayout.getRows();
						break;
					case DOWN:
						if (moveLabel) {
							addLabelRow += add;
						}
						if (moveField) {
							addFieldRow += add;
						}
						limitRow = editLayout.getRows();
						limitCol = editLayout.getColumns();
						break;
					case UP:
						if (moveLabel) {
							addLabelRow -= add;
						}
						if (moveField) {
							addFieldRow -= add;
						}
						limitRow = -1;
						limitCol = editLayout.getColumns();
						break;
					}
					if (copyDesc[i].labelConstraints != null) {
						int col1 = copyDesc[i].labelConstraints.col1 + addLabelCol;
						int col2 = copyDesc[i].labelConstraints.col2 + addLabelCol;
						// An equality test is enough. Indices start inside the grid and the offset
						// grows by one, so the first index out of range is exactly the limit. For
						// a part that is not moved the offset is 0 and the limit is never reached.
						if (col1 == limitCol || col2 == limitCol) {
							canMove = false;
							break;
						}
						int row1 = copyDesc[i].labelConstraints.row1 + addLabelRow;
						int row2 = copyDesc[i].labelConstraints.row2 + addLabelRow;
						if (row1 == limitRow || row2 == limitRow) {
							canMove = false;
							break;
						}
						// Only parts that move need free cells; a part that stays can share the
						// step.
						if (moveLabel && !editLayout.pIsFree(col1, col2, row1, row2)) {
							free = false;
							break;
						}
					}
					if (copyDesc[i].fieldConstraints != null) {
						int col1 = copyDesc[i].fieldConstraints.col1 + addFieldCol;
						int col2 = copyDesc[i].fieldConstraints.col2 + addFieldCol;
						if (col1 == limitCol || col2 == limitCol) {
							canMove = false;
							break;
						}
						int row1 = copyDesc[i].fieldConstraints.row1 + addFieldRow;
						int row2 = copyDesc[i].fieldConstraints.row2 + addFieldRow;
						if (row1 == limitRow || row2 == limitRow) {
							canMove = false;
							break;
						}
						if (moveField && !editLayout.pIsFree(col1, col2, row1, row2)) {
							free = false;
							break;
						}
					}
				}
			}
			// An offset of 0 makes the paste loop below put every item back at its old cell.
			if (!canMove) {
				add = 0;
			}
			// Gives the cells of the parts that stayed their free state back before pasting.
			for (int i = 0; i < copyDesc.length; i++) {
				if (!moveLabels[i]) {
					if (copyDesc[i].labelConstraints != null) {
						editLayout.pSetFree(copyDesc[i].labelConstraints.col1, copyDesc[i].labelConstraints.row1, true);
					}
				}
				if (!moveFields[i]) {
					if (copyDesc[i].fieldConstraints != null) {
						editLayout.pSetFree(copyDesc[i].fieldConstraints.col1, copyDesc[i].fieldConstraints.row1, true);
					}
				}
			}
			for (int i = 0; i < copyDesc.length; i++) {
				// Before each paste all marks are cleared and only the target cell is marked, so
				// getInsertPos picks exactly that cell.
				editLayout.demarkAll();
				boolean moveLabel = moveLabels[i];
				boolean moveField = moveFields[i];
				int addLabelCol = 0;
				int addFieldCol = 0;
				int addLabelRow = 0;
				int addFieldRow = 0;
				switch (direction) {
				case RIGHT:
					if (moveLabel && canMove) {
						addLabelCol += add;
					}
					if (moveField && canMove) {
						addFieldCol += add;
					}
					break;
				case LEFT:
					if (moveLabel && canMove) {
						addLabelCol -= add;
					}
					if (moveField && canMove) {
						addFieldCol -= add;
					}
					break;
				case DOWN:
					if (moveLabel && canMove) {
						addLabelRow += add;
					}
					if (moveField && canMove) {
						addFieldRow += add;
					}
					break;
				case UP:
					if (moveLabel && canMove) {
						addLabelRow -= add;
					}
					if (moveField && canMove) {
						addFieldRow -= add;
					}
					break;
				}
				if (copyDesc[i].labelConstraints != null) {
					int col = copyDesc[i].labelConstraints.col1 + addLabelCol;
					int row = copyDesc[i].labelConstraints.row1 + addLabelRow;
					editLayout.getMap()[col][row].setMarked(true);
					editLayout.getInsertPos();
					// An item with a label is pasted in one call; the field position is passed
					// when the item has one.
					if (copyDesc[i].fieldConstraints != null) {
						copyPaste.pasteSingle(editLayout, base, level, options, copyDesc[i].fieldConstraints.col1 + addFieldCol, copyDesc[i].fieldConstraints.row1 + addFieldRow, false);
					} else {
						copyPaste.pasteSingle(editLayout, base, level, options, false);
					}
				} else {
					// Without a label the item must have field constraints, and the field cell
					// becomes the target.
					int col = copyDesc[i].fieldConstraints.col1 + addFieldCol;
					int row = copyDesc[i].fieldConstraints.row1 + addFieldRow;
					editLayout.getMap()[col][row].setMarked(true);
					editLayout.getInsertPos();
					// Goes through pasteItem with enBlock off, which pastes the next buffer entry
					// unless none remain.
					pasteItem(copyPaste, false, false, false, false, false);
				}
			}
			// Marks the cells the items now occupy, so the moved items stay selected for the next
			// move.
			editLayout.demarkAll();
			for (int i = 0; i < copyDesc.length; i++) {
				boolean moveLabel = moveLabels[i];
				boolean moveField = moveFields[i];
				int addLabelCol = 0;
				int addFieldCol = 0;
				int addLabelRow = 0;
				int addFieldRow = 0;
				switch (direction) {
				case RIGHT:
					if (moveLabel && canMove) {
						addLabelCol += add;
					}
					if (moveField && canMove) {
						addFieldCol += add;
					}
					break;
				case LEFT:
					if (moveLabel && canMove) {
						addLabelCol -= add;
					}
					if (moveField && canMove) {
						addFieldCol -= add;
					}
					break;
				case DOWN:
					if (moveLabel && canMove) {
						addLabelRow += add;
					}
					if (moveField && canMove) {
						addFieldRow += add;
					}
					break;
				case UP:
					if (moveLabel && canMove) {
						addLabelRow -= add;
					}
					if (moveField && canMove) {
						addFieldRow -= add;
					}
					break;
				}
				if (copyDesc[i].labelConstraints != null) {
					if (moveLabel) {
						int col = copyDesc[i].labelConstraints.col1 + addLabelCol;
						int row = copyDesc[i].labelConstraints.row1 + addLabelRow;
						editLayout.getMap()[col][row].setMarked(true);
					}
				}
				if (copyDesc[i].fieldConstraints != null) {
					if (moveField) {
						int col = copyDesc[i].fieldConstraints.col1 + addFieldCol;
						int row = copyDesc[i].fieldConstraints.row1 + addFieldRow;
						editLayout.getMap()[col][row].setMarked(true);
					}
				}
			}
			editLayout.getInsertPos();
			editLayout.selectInTables();
			editLayout.repaintGui();
		} catch (IOException exc) {
			Global.err(getViewContext(), "can't move item", exc); //$NON-NLS-1$
		}
	}

	private void left(boolean ctrl) {
		if (ctrl) {
			editLayout.shrinkLeft();
		} else {
			move(Direction.LEFT);
		}
	}

	private void down(boolean ctrl) {
		if (ctrl) {
			editLayout.extendDown();
		} else {
			move(Direction.DOWN);
		}
	}

	private void up(boolean ctrl) {
		if (ctrl) {
			editLayout.shrinkUp();
		} else {
			move(Direction.UP);
		}
	}

	private void undo(boolean ctrl) throws Exception {
		// Undo can run before any snapshot, so the recovery model may not exist yet.
		if (recoveryViewModel == null) {
			makeRecoveryModel();
		}
		// saveStatus always leaves the recovery model empty after saving, so after any edit the
		// next undo starts again here. It logs the current state, loads every recovery row of this
		// view and table name, and begins at row 1.
		if (recoveryViewModel.getRowCount() == 0) {
			saveStatus(null);
			String viewName = base.getViewName();
			String name = getTableNode().getName();
			String whereTerm = "view_name='" + escapeSql(viewName) + "' and name='" + escapeSql(name) + "'";
			recoveryViewModel.refresh(whereTerm);
			if (recoveryViewModel.getRowCount() == 0) {
				return;
			}
			recoveryRow = 1;
		} else {
			// Each further undo steps one row further.
			++recoveryRow;
		}
		if (ctrl) {
			int recRow = getRecoveryRow();
			// A chooser result of 1 leaves the row reached by the step above.
			if (recRow != 1) {
				recoveryRow = recRow;
			}
		}
		// Past the last loaded row nothing changes. Example: with 4 rows, undos load rows 1, 2 and
		// 3, and the fourth undo (row 4) does nothing.
		if (recoveryRow >= recoveryViewModel.getRowCount()) {
			return;
		}
		String xml = (String) ViewModels.getValueAt(recoveryViewModel, recoveryRow, "XML");
		// The chosen XML becomes the spec, and build() makes the whole panel again from it; pack
		// fits the dialog to the new size.
		base.saveSpec(xml);
		build();
		dialog.pack();
	}

	/**
	 * Shows the recovery model in a generated dialog and reads the chosen row from its
	 * CmdPanelRecovery after setVisible returns; the cast requires that command panel type.
	 */
	int getRecoveryRow() {
		ViewDialogGenerator vdg = ViewDialogGenerator.generator(viewPanel.getViewContext());
		vdg.setViewModel(recoveryViewModel);
		ViewDialog viewDialog = vdg.makeViewDialog();
		CmdPanelRecovery cmd = (CmdPanelRecovery) viewDialog.getViewPanel().getCmdPanel();
		Utilities.centerDialogToReference(viewDialog, this);
		viewDialog.setVisible(true);
		return cmd.getRow();
	}

	/**
	 * Walks back toward row 0 through the rows loaded by undo. Without a prior undo there is no
	 * model, and below row 0 nothing is loaded.
	 */
	private void redo() throws IOException {
		if (recoveryViewModel == null) {
			return;
		}
		--recoveryRow;
		if (recoveryRow < 0) {
			return;
		}
		String xml = (String) ViewModels.getValueAt(recoveryViewModel, recoveryRow, "XML");
		base.saveSpec(xml);
		build();
		dialog.pack();
	}

	public void addItem(boolean delAdd, boolean addField) {
		// The selection is saved around the removal, so the new item goes into the cells the
		// removed one held.
		if (delAdd) {
			boolean[][] sel = editLayout.saveSelection();
			removeItem(false);
			editLayout.restoreSelection(sel);
		}
		try {
			// TYPE comes from the options row and picks the kind of item to add; a code without a
			// case adds nothing.
			Integer type = (Integer) ViewModels.getValueAt(optionsViewModel, 0, "TYPE");
			switch (type.intValue()) {
			case 2:
				if (addField) {
					addMaskField();
				} else {
					addMaskItem();
				}
				break;
			case 3:
				addLabelItem();
				break;
			case 4:
				addButtonItem();
				break;
			case 15:
				addTableItem();
				break;
			case 13:
				addMaskField();
				break;
			case 22:
				addChoiceField();
				break;
			case 21:
				addChoiceItem();
				break;
			case 16:
				addPanelItem();
				break;
			case 30:
				addKeyItem(false);
				break;
			case 31:
				addKeyItem(true);
				break;
			case 23:
				addNetItem();
				break;
			case 33:
				addLinkItem();
				break;
			case 34:
				addDpItem();
				break;
			case 20:
				addImageItem();
				break;
			case 35:
				addCustomItem();
				break;
			default:
			}
			// Reloads the mask items for the new selection after the add.
			selectionChanged();
		} catch (IOException exc) {
			Global.err(getViewContext(), "can't add item", exc); //$NON-NLS-1$
		}
	}

	/**
	 * Items bound to a column need exactly one selected attribute row; otherwise nothing is added
	 * and no message is shown. addMaskField, addChoiceItem and addChoiceField do the same.
	 */
	private void addMaskItem() throws IOException {
		String columnName = getSelectedColumnName();
		if (columnName == null) {
			return;
		}
		doPaste(RdMaskItemNode.makeDefaultXml(0, 0, columnName));
	}

	private void addMaskField() throws IOException {
		String columnName = getSelectedColumnName();
		if (columnName == null) {
			return;
		}
		doPaste(RdMaskFieldNode.makeDefaultXml(0, 0, columnName));
	}

	/**
	 * These items take no column, so they are added whatever the attribute selection is.
	 */
	private void addLabelItem() throws IOException {
		doPaste(RdLabelNode.makeDefaultXml(0, 0));
	}

	private void addButtonItem() throws IOException {
		doPaste(RdButtonNode.makeDefaultXml(0, 0));
	}

	private void addImageItem() throws IOException {
		doPaste(RdImageNode.makeDefaultXml(0, 0));
	}

	private void addCustomItem() throws IOException {
		doPaste(RdCustomNode.makeDefaultXml(0, 0));
	}

	private void addPanelItem() throws IOException {
		doPaste(RdPanelNode.makeDefaultXml(0, 0));
	}

	private void addLinkItem() throws IOException {
		doPaste(RdLinkNode.makeDefaultXml(0, 0));
	}

	private void addDpItem() throws IOException {
		doPaste(RdDpNode.makeDefaultXml(0, 0));
	}

	private void addChoiceItem() throws IOException {
		String columnName = getSelectedColumnName();
		if (columnName == null) {
			return;
		}
		doPaste(RdChoiceItemNode.makeDefaultXml(0, 0, columnName));
	}

	private void addChoiceField() throws IOException {
		String columnName = getSelectedColumnName();
		if (columnName == null) {
			return;
		}
		doPaste(RdChoiceFieldNode.makeDefaultXml(0, 0, columnName));
	}

	/**
	 * A net item needs a column that exists in the data model with a keylist or multiple-choice
	 * descriptor, and no existing net item for that column; each failed check shows a message and
	 * stops.
	 */
	private void addNetItem() throws IOException {
		String columnName = getSelectedColumnName();
		if (columnName == null) {
			return;
		}
		if (checkNetColumn(columnName)) {
			return;
		}
		if (checkNetField(columnName)) {
			return;
		}
		doPaste(RdNetItemNode.makeDefaultXml(false, 0, 0, columnName));
	}

	/**
	 * Wraps the default XML in a one-entry temporary buffer and pastes it en bloc at the insert
	 * position, leaving the shared buffer unchanged.
	 */
	private final void doPaste(String xml) throws IOException {
		CopyPaste copyPaste = new CopyPaste();
		copyPaste.copy(xml, 1, -2, -1, -2);
		pasteItem(copyPaste, false, true, false, false, false);
	}

	/**
	 * Returns true when it has shown a message and the caller must stop. Five descriptor classes
	 * are accepted.
	 */
	private boolean checkNetColumn(String columnName) {
		int index = viewModel.findColumn(columnName);
		if (index == -1) {
			JOptionPane.showMessageDialog(this, "ungültiges Attribut (" + columnName + ")!", "add NetItem", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		AbstractColumnDesc columnDesc = viewModel.getColumnDesc(index);
		if ((!(columnDesc instanceof ColumnDescKeylist)) && (!(columnDesc instanceof ColumnDescKeylistDouble)) && (!(columnDesc instanceof ColumnDescKeylistString)) && (!(columnDesc instanceof ColumnDescMultipleChoice))
				&& (!(columnDesc instanceof ColumnDescMultipleChoiceLong))) {
			JOptionPane.showMessageDialog(this, "Attribut (" + columnName + ") hat ungeeigneten Datentyp!", "add NetItem", JOptionPane.INFORMATION_MESSAGE);
			return true;
		}
		return false;
	}

	/**
	 * Only the first TYPE 24 row for the column decides: true with a message if its node is a net
	 * item, false otherwise, and false when no such row exists.
	 */
	private boolean checkNetField(String columnName) {
		int rows = options.itemModel.getRowCount();
		for (int i = 0; i < rows; ++i) {
			int type = ViewModels.getValueAt(options.itemModel, i, "TYPE", Integer.class).intValue();
			if (type == 24) {
				String miColumnName = ViewModels.getValueAt(options.itemModel, i, "MI_COLUMN_NAME", String.class);
				if (miColumnName.equals(columnName)) {
					RdNetItemNode node = ViewModels.getValueAt(options.itemModel, i, "TABLE_NODE", RdNetItemNode.class);
					if (node.isNetItem()) {
						JOptionPane.showMessageDialog(this, "Element (" + columnName + ") schon vorhanden!", "add NetItem", JOptionPane.INFORMATION_MESSAGE);
						return true;
					}
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first TYPE 24 row for the column, or -1. Unlike the other scans,
	 * rows with a null TYPE are skipped here.
	 */
	static int findNetAnchor(ViewModel itemModel, String columnName) {
		int rows = itemModel.getRowCount();
		for (int i = 0; i < rows; ++i) {
			Integer type = ViewModels.getValueAt(itemModel, i, "TYPE", Integer.class);
			if (type != null && type.intValue() == 24) {
				String miColumnName = ViewModels.getValueAt(itemModel, i, "MI_COLUMN_NAME", String.class);
				if (miColumnName.equals(columnName)) {
					return i;
				}
			}
		}
		return -1;
	}

	private static void addNetField(XmlToRdOptions options, String columnName) throws IOException {
		RdNetItemNode.makeDefaultNode(true, options, -1, -1, columnName, null);
	}

	/**
	 * Lets the user pick keys from the column's keylist in a modal dialog and adds one key item
	 * per key. A duplicate key stops the whole add before anything is pasted.
	 */
	private void addKeyItem(boolean isFieldOnly) throws IOException {
		String columnName = getSelectedColumnName();
		if (columnName == null) {
			informUser(this, "Kein Attribut markiert!", "add KeyItem");
			return;
		}
		IDataModel dataModel = options.dataModel;
		int column = dataModel.findColumn(columnName);
		if (column == -1) {
			return;
		}
		Keylist keylist = null;
		EditDesc editDesc = dataModel.getEditDesc(column);
		// The keylist comes from one of three descriptor kinds; any other kind shows a message and
		// stops.
		if (editDesc instanceof ColumnDescKeylist) {
			keylist = ((ColumnDescKeylist) editDesc).getKeyList();
		} else if (editDesc instanceof ColumnDescMultipleChoice) {
			keylist = ((ColumnDescMultipleChoice) editDesc).getKeylist();
		} else if (editDesc instanceof ColumnDescMultipleChoiceLong) {
			keylist = ((ColumnDescMultipleChoiceLong) editDesc).getKeyList();
		}
		if (keylist == null) {
			informUser(this, "Keine Schlüsselliste gefunden!", "add KeyItem");
			return;
		}
		ViewPanel viewDialogPanel;
		CmdPanelKeylist cmd;
		// The cached panel is reused only for the same keylist base model; otherwise a new panel
		// is made and cached.
		if ((myKlViewPanel != null) && (myKlViewPanel.getViewModel() == keylist.getBaseModel())) {
			viewDialogPanel = myKlViewPanel;
			cmd = (CmdPanelKeylist) viewDialogPanel.getCmdPanel();
		} else {
			viewDialogPanel = makeKeylistViewPanel(keylist);
			cmd = (CmdPanelKeylist) viewDialogPanel.getCmdPanel();
			cmd.setKeylist(keylist);
			myKlViewPanel = viewDialogPanel;
		}
		ViewDialog viewDialog = new ViewDialog(Global.getMainFrame(), true);
		viewDialog.setTitle("Schlüsselliste:    " + keylist.getKeylistName());
		viewDialog.setViewPanel(viewDialogPanel);
		viewDialog.pack();
		Utilities.centerDialogToReference(viewDialog, this);
		viewDialog.setVisible(true);
		// Null keys mean the dialog was left without a choice.
		Object[] keys = cmd.getKeys();
		if (keys == null) {
			return;
		}
		for (Object key : keys) {
			if (checkKey(itemModel, columnName, key, keylist.getValue(key))) {
				return;
			}
		}
		// Index of the column's net source, created if needed; each key item's XML refers to it.
		int index = getNs(options, columnName);
		// When the dialog chose copying, the items fill the shared buffer for a later paste
		// instead of being pasted now.
		if (cmd.isCopied()) {
			CopyPaste.CopyDesc[] copyDesc = new CopyPaste.CopyDesc[keys.length];
			for (int i = 0; i < keys.length; i++) {
				// Each key gets row i, so the entries stack vertically. Example: 3 keys give rows
				// 0, 1 and 2 and a rowSize array of three.
				String xml = RdKeyItemNode.makeDefaultXml(isFieldOnly, 0, i, index, keys[i]);
				CopyPaste copyPaste = new CopyPaste();
				int cols = isFieldOnly ? 1 : 2;
				copyPaste.copy(xml, cols, -2, 20, -2);
				copyDesc[i] = copyPaste.getCopyDesc()[0];
			}
			// A field-only item uses one column of width 20; a full item uses two columns, the
			// second one of width 20.
			double[] colSize = isFieldOnly ? new double[] { 20 } : new double[] { -2, 20 };
			double[] rowSize = new double[keys.length];
			for (int i = 0; i < keys.length; i++) {
				rowSize[i] = -2;
			}
			COPY_PASTE.setCopyDesc(copyDesc, colSize, rowSize);
			updateCopyGui(COPY_PASTE);
		} else {
			// Without copying, each key is pasted at once through its own one-entry buffer.
			for (Object key : keys) {
				String xml = RdKeyItemNode.makeDefaultXml(isFieldOnly, 0, 0, index, key);
				CopyPaste copyPaste = new CopyPaste();
				int cols = isFieldOnly ? 1 : 2;
				copyPaste.copy(xml, cols, -2, 20, -2);
				pasteItem(copyPaste, false, true, false, false, false);
			}
		}
	}

	/**
	 * Finds TYPE 31 rows for the column whose KI_KEY equals the key's string form; the message
	 * shows the keylist label, not the raw key.
	 */
	private boolean checkKey(ViewModel itemModel, String columnName, Object key, Object label) {
		int rows = itemModel.getRowCount();
		for (int i = 0; i < rows; ++i) {
			int type = ViewModels.getValueAt(itemModel, i, "TYPE", Integer.class).intValue();
			if (type == 31) {
				String miColumnName = ViewModels.getValueAt(itemModel, i, "MI_COLUMN_NAME", String.class);
				if (miColumnName.equals(columnName)) {
					String keyColumn = ViewModels.getValueAt(itemModel, i, "KI_KEY", String.class);
					if (keyColumn.equals(key.toString())) {
						JOptionPane.showMessageDialog(this, "Element (" + label + ") schon vorhanden!", "add KeyItem/KeyField", JOptionPane.INFORMATION_MESSAGE);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the position of the column's net source in nsd, adding a net field first when there
	 * are no sources or none matches, and then searching again. Example: sources for A and B,
	 * asked for C: a field is added and the search runs again. The recursion ends only once
	 * addNetField has registered a source for the column.
	 */
	static int getNs(XmlToRdOptions options, String columnName) throws IOException {
		NetSource[] nestSources = options.nsd.getNetSources();
		if (nestSources == null) {
			addNetField(options, columnName);
			nestSources = options.nsd.getNetSources();
		}
		for (int i = 0; i < nestSources.length; i++) {
			if (nestSources[i].getColumnName().equals(columnName)) {
				return i;
			}
		}
		addNetField(options, columnName);
		return getNs(options, columnName);
	}

	private void addTableItem() throws IOException {
		// A table item needs an empty cell at the insert position; a null slot shows a message and
		// adds nothing.
		TableLayoutConstraints tlc = editLayout.getSlot(1, 1);
		if (tlc == null) {
			JOptionPane.showMessageDialog(this, "Wählen Sie eine leere Zelle!", "add TableItem", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// An inner table is one nesting level deeper than this panel.
		RdInnerTableNode.makeDefaultNode(base, tlc, options, level + 1);
	}

	private ViewPanel makeKeylistViewPanel(Keylist keylist) {
		ViewModel model = keylist.getBaseModel();
		ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewPanel.getViewContext());
		vpg.setViewModel(model, makeKeylistViewDesc(keylist));
		ViewPanel keylistPanel = vpg.generateViewPanel();
		keylistPanel.init();
		keylistPanel.start();
		return keylistPanel;
	}

	/**
	 * A view description without standard buttons and with CmdPanelKeylist as its command panel,
	 * which the cast in addKeyItem requires. It shows the key column at width 20 and the value
	 * column at width 120.
	 */
	private static ViewDesc makeKeylistViewDesc(Keylist keylist) {
		ViewDesc viewDesc = new ViewDesc();
		viewDesc.setStdButtons(false);
		viewDesc.setCmdPanelType(CmdPanelKeylist.class.getName());
		ViewModel model = keylist.getBaseModel();
		int keyIndex = keylist.getKeyIndex();
		int valueIndex = keylist.getValueIndex();
		AbstractColumnDesc keyCd = model.getColumnDesc(keyIndex);
		AbstractColumnDesc valueCd = model.getColumnDesc(valueIndex);
		viewDesc.setColumnLayout(keyCd.columnName + " " + keyIndex + " 20 " + valueCd.columnName + " " + valueIndex + " 120");
		viewDesc.setXWidth(240);
		viewDesc.setYTop(340);
		return viewDesc;
	}

	/**
	 * Removes the marked cells. Unless special is set, it then removes the net fields of removed
	 * type-14 net items, and after that every TYPE 31 row whose column has no TYPE 24 row before
	 * it. The new selection is item row 0, and the mask items are reloaded.
	 */
	void removeItem(boolean special) {
		RdItemPanel[][] rip = editLayout.getMap();
		if (rip.length == 0) {
			return;
		}
		List<String> columnNames = new ArrayList<String>();
		for (RdItemPanel[] element : rip) {
			// The inner bound is taken from the first row, so every row of the map must be as
			// long.
			for (int j = 0; j < rip[0].length; j++) {
				if (element[j].isMarked()) {
					RdTableNode node = element[j].getNode();
					if (node instanceof RdNetItemNode) {
						// Columns are collected before editLayout.remove(), because after removal
						// the nodes' item rows can't be read.
						int row = node.getItemRow(true);
						if (row != -1) {
							Integer type = ViewModels.getValueAt(options.itemModel, row, "TYPE", Integer.class);
							if (type.intValue() == 14) {
								String columnName = ViewModels.getValueAt(options.itemModel, row, "MI_COLUMN_NAME", String.class);
								columnNames.add(columnName);
							}
						}
					}
				}
			}
		}
		editLayout.remove();
		if (!special) {
			if (!columnNames.isEmpty()) {
				for (String columnName : columnNames) {
					removeNetField(options.itemModel, columnName);
				}
			}
			int rows = options.itemModel.getRowCount();
			// Runs backwards, so removing a row does not shift rows not yet visited.
			for (int i = rows - 1; i >= 0; i--) {
				Integer type = ViewModels.getValueAt(options.itemModel, i, "TYPE", Integer.class);
				if (type.intValue() == 31) {
					String columnName = ViewModels.getValueAt(options.itemModel, i, "MI_COLUMN_NAME", String.class);
					if (!existNetField(options.itemModel, columnName, i)) {
						RdItemPanel rdItemPanel = ViewModels.getValueAt(options.itemModel, i, "ITEM_PANEL", RdItemPanel.class);
						if (rdItemPanel != null) {
							editLayout.remove(rdItemPanel, true, true);
						}
					}
				}
			}
		}
		itemPanel.setRowSelection(0);
		selectionChanged();
	}

	/**
	 * Removes the marked cells without net field or key item clean-up; move uses it so a moved
	 * item keeps its related rows.
	 */
	private void removeSubItem() {
		RdItemPanel[][] rip = editLayout.getMap();
		if (rip.length == 0) {
			return;
		}
		editLayout.remove();
		itemPanel.setRowSelection(0);
		selectionChanged();
	}

	/**
	 * Deletes the first TYPE 24 row for the column and its net source, then lowers by one every
	 * net and key item index above the removed one, so the remaining items still point to the same
	 * sources. Example: removing source 1 turns index 2 into 1 and leaves index 0 alone.
	 */
	private void removeNetField(ViewModel itemModel, String columnName) {
		int rows = itemModel.getRowCount();
		for (int i = 0; i < rows; ++i) {
			int type = ViewModels.getValueAt(itemModel, i, "TYPE", Integer.class).intValue();
			if (type == 24) {
				String miColumnName = ViewModels.getValueAt(itemModel, i, "MI_COLUMN_NAME", String.class);
				if (miColumnName.equals(columnName)) {
					// The node is read before deleteRow, since its index is needed after the row
					// is gone.
					RdNetItemNode node = ViewModels.getValueAt(itemModel, i, "TABLE_NODE", RdNetItemNode.class);
					itemModel.deleteRow(i);
					int index = node.getIndex();
					options.nsd.removeNetSource(index);
					for (int j = 0; j < itemModel.getRowCount(); j++) {
						type = ViewModels.getValueAt(itemModel, j, "TYPE", Integer.class).intValue();
						if ((type == 24) || (type == 31)) {
							if (type == 24) {
								RdNetItemNode netItemNode = ViewModels.getValueAt(itemModel, j, "TABLE_NODE", RdNetItemNode.class);
								if (netItemNode.getIndex() > index) {
									netItemNode.setIndex(netItemNode.getIndex() - 1);
								}
							} else {
								RdKeyItemNode keyItemNode = ViewModels.getValueAt(itemModel, j, "TABLE_NODE", RdKeyItemNode.class);
								if (keyItemNode.getIndex() > index) {
									keyItemNode.setIndex(keyItemNode.getIndex() - 1);
								}
							}
						}
					}
					return;
				}
			}
		}
	}

	// Sucht vor maxRow einen Anker (Netzfeld) mit gleichem MiColName
	private static boolean existNetField(ViewModel itemModel, String columnName, int maxRow) {
		// maxRow is exclusive: only rows before it count as anchors.
		for (int i = 0; i < maxRow; ++i) {
			Integer type = ViewModels.getValueAt(itemModel, i, "TYPE", Integer.class);
			if (type.intValue() == 24) {
				String miColumnName = ViewModels.getValueAt(itemModel, i, "MI_COLUMN_NAME", String.class);
				if (miColumnName.equals(columnName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies the marked items into the shared buffer and shows the new count on the paste button;
	 * copyItem does not log a snapshot.
	 */
	void copyItem() {
		try {
			RdToXmlOptions copyOptions = new RdToXmlOptions(tableNode.getOptions().defaults);
			copyOptions.panel = options.panel;
			copyOptions.tableLayout = options.tableLayout;
			copyOptions.context = options.context;
			copyOptions.itemPanel = options.itemPanel;
			copyOptions.nsd = options.nsd;
			copyOptions.rnsd = options.rnsd;
			COPY_PASTE.copy(editLayout, null, copyOptions);
			int remaining = COPY_PASTE.getRemaining();
			pasteItemAction.putValue(Action.NAME, remaining >= 0 ? "paste (" + remaining + ")" : "paste");
		} catch (IOException exc) {
			Global.err(getViewContext(), "can't add item", exc); //$NON-NLS-1$
		}
	}

	/**
	 * Package entry that pastes the shared buffer with the same settings as a plain click on
	 * paste.
	 */
	void pasteItem() {
		pasteItem(COPY_PASTE, false, true, true, false, true);
	}

	/**
	 * overwrite first removes the marked items and keeps the selection. enBlock pastes all entries
	 * at once. Without it one entry is pasted per call, and a call that finds 0 remaining only
	 * rewinds. Example: with 3 entries, three calls paste them, and the fourth only rewinds so the
	 * next call starts again at the first entry.
	 */
	private void pasteItem(CopyPaste copyPaste, boolean overwrite, boolean enBlock, boolean keepDistance, boolean rightToPos, boolean setSize) {
		try {
			if (overwrite) {
				boolean[][] sel = editLayout.saveSelection();
				removeItem(false);
				editLayout.restoreSelection(sel);
			}
			if (enBlock) {
				copyPaste.paste(editLayout, base, level, options, enBlock, keepDistance, rightToPos, setSize);
			} else {
				int remaining = copyPaste.getRemaining();
				if (remaining == 0) {
					copyPaste.rewind();
				} else {
					copyPaste.paste(editLayout, base, level, options, enBlock, keepDistance, rightToPos, setSize);
				}
			}
			updateCopyGui(copyPaste);
		} catch (IOException exc) {
			Global.err(getViewContext(), "can't add item", exc); //$NON-NLS-1$
		}
	}

	private void updateCopyGui(CopyPaste copyPaste) {
		// Only the shared buffer is tied to the paste button; the temporary buffers of move and
		// doPaste leave its label alone.
		if (copyPaste != COPY_PASTE) {
			return;
		}
		int remaining = copyPaste.getRemaining();
		String actionName = remaining >= 0 ? "paste (" + remaining + ")" : "paste";
		pasteItemAction.putValue(Action.NAME, actionName);
	}

	private void doOk() throws Exception {
		// Both writers are closed by try-with-resources after the XML is taken.
		try (StringWriter stringWriter = new StringWriter(); XmlOutWriter out = new XmlOutWriter(stringWriter)) {
			RdToXmlOptions copyOptions = new RdToXmlOptions(tableNode.getOptions().defaults);
			copyOptions.panel = options.panel;
			copyOptions.tableLayout = options.tableLayout;
			copyOptions.context = options.context;
			copyOptions.itemPanel = options.itemPanel;
			copyOptions.nsd = options.nsd;
			copyOptions.rnsd = options.rnsd;
			// The net source description is reset before each serialization.
			copyOptions.rnsd.reset();
			tableNode.rdToXml(out, myCss, copyOptions);
			String xml = stringWriter.toString();
			base.setSpec(xml);
			// The final XML is logged as well, unless it equals the last snapshot.
			saveStatus(xml);
			// The options row (item type, GRID, LOCKED) is stored before the dialog closes.
			optionsViewModel.save(true);
			closeDialog();
		}
	}

	/**
	 * Undo state: recoveryViewModel is created lazily, recoveryRow is the undo cursor, lastXml is
	 * the last logged snapshot, recoveryDate is the time of the first snapshot of this session
	 * (used by doCancel), and lastTime is the timestamp of the previous snapshot.
	 */
	private final ValueGenerator currentTimeGenerator = new CurrentTimeGenerator();
	private ViewModel recoveryViewModel;
	private int recoveryRow = -1;
	private String lastXml;
	private Date recoveryDate;
	private long lastTime;

	/**
	 * Logs the layout as one recovery row unless the table node has no name or the XML equals the
	 * last snapshot. With xml null, the current tree is serialized first.
	 */
	void saveStatus(String xml) throws Exception {
		String name = getTableNode().getName();
		if (name == null) {
			return;
		}
		if (xml == null) {
			try (StringWriter stringWriter = new StringWriter(); XmlOutWriter out = new XmlOutWriter(stringWriter)) {
				RdToXmlOptions copyOptions = new RdToXmlOptions(tableNode.getOptions().defaults);
				copyOptions.panel = options.panel;
				copyOptions.tableLayout = options.tableLayout;
				copyOptions.context = options.context;
				copyOptions.itemPanel = options.itemPanel;
				copyOptions.nsd = options.nsd;
				copyOptions.rnsd = options.rnsd;
				copyOptions.rnsd.reset();
				tableNode.rdToXml(out, myCss, copyOptions);
				xml = stringWriter.toString();
			}
		}
		if (Objects.equals(xml, lastXml)) {
			return;
		}
		String viewName = base.getViewName();
		Date currTime = (Date) currentTimeGenerator.makeValue(null, -1, -1, null);
		long time = currTime.getTime();
		// Each timestamp is at least one second after the previous one. Example: lastTime 10000
		// and now 10400 give a difference of 400, so the time becomes 11400.
		while (time - lastTime < 1000) {
			time += 1000;
		}
		currTime.setTime(time);
		lastTime = time;
		if (recoveryViewModel == null) {
			makeRecoveryModel();
		}
		// The where term is never true, so the model is emptied and the new row is row 0; after
		// save it is removed locally, which leaves the model empty for undo's check.
		recoveryViewModel.refresh("1=0"); //$NON-NLS-1$
		recoveryViewModel.insertRow();
		ViewModels.setValueAt(recoveryViewModel, viewName, 0, "VIEW_NAME"); //$NON-NLS-1$
		ViewModels.setValueAt(recoveryViewModel, name, 0, "NAME"); //$NON-NLS-1$
		ViewModels.setValueAt(recoveryViewModel, currTime, 0, "DATUM"); //$NON-NLS-1$
		ViewModels.setValueAt(recoveryViewModel, xml, 0, "XML"); //$NON-NLS-1$
		recoveryViewModel.save(true);
		recoveryViewModel.deleteRow(0);
		// Only the first snapshot sets recoveryDate, so Cancel can delete every row written since
		// then.
		if (recoveryDate == null) {
			recoveryDate = currTime;
		}
		lastXml = xml;
	}

	private void makeRecoveryModel() {
		recoveryViewModel = ViewModelGenerators.generateViewModel(viewPanel.getViewContext(), "XF_RECOVERY", true);
	}

	/**
	 * Closing without keeping anything needs confirmation. When snapshots were written, the
	 * recovery rows for this view from recoveryDate on are deleted in one transaction with bound
	 * parameters. The dialog closes even if the delete fails; the error is shown.
	 */
	private void doCancel() {
		String question = "<html>Sollen wirklich alle Änderungen seit dem letzten Öffnen<br>" + (recoveryDate != null ? "(auch im Undo-Log) " : "") + "verworfen werden?</html>";
		int result = JOptionPane.showConfirmDialog(this, question, Labels.cancelLabel(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (result != JOptionPane.OK_OPTION) {
			return;
		}
		if (recoveryDate != null) {
			try {
				SqlExecutor.executeCmdInTransaction(viewPanel.getViewContext(),
						"delete from xf_recovery where view_name=? and datum>=?",
						base.getViewName(), recoveryDate
				);
			} catch (SQLException exceptionOnDelete) {
				Global.err(getViewContext(), "can't delete from xf_recovery", exceptionOnDelete);
			}
		}
		closeDialog();
	}

	private void closeDialog() {
		dialog.setVisible(false);
		dialog.dispose();
	}

	private void makeModels() {
		ViewContext context = viewPanel.getViewContext();

		// Column and row panels come from the same view name but are separate instances with their
		// own models.
		columnPanel = ViewPanelGenerators.generateViewPanel(context, "XF_RC_MODEL", true);
		columnPanel.init();
		columnPanel.start();
		columnModel = columnPanel.getViewModel();

		rowPanel = ViewPanelGenerators.generateViewPanel(context, "XF_RC_MODEL", true);
		rowPanel.init();
		rowPanel.start();
		rowModel = rowPanel.getViewModel();

		// The item panel starts without data; init or the spec parse fills it.
		itemPanel = ViewPanelGenerator.generator(context).viewName("XF_ITEM").noData().generateViewPanel();
		itemPanel.init();
		itemPanel.start();
		itemModel = itemPanel.getViewModel();
	}

	private void makeAttributePanel() {
		attributePanel = ViewPanelGenerators.generateViewPanel(viewPanel.getViewContext(), "XF_COLUMNS", true);
		attributePanel.init();
		attributePanel.start();
		attributeModel = attributePanel.getViewModel();
		MouseAdapter mouseListener = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				attributeClicked(event);
			}

		};
		// A double click on an attribute adds an item for it (see attributeClicked).
		attributePanel.getJTable().addMouseListener(mouseListener);
	}

	private void attributeClicked(MouseEvent event) {
		if (event.getClickCount() < 2) {
			return;
		}
		try {
			String columnName = getSelectedColumnName();
			if (columnName == null) {
				return;
			}
			CopyPaste copyPaste = new CopyPaste();
			Integer type = (Integer) ViewModels.getValueAt(optionsViewModel, 0, "TYPE");
			// TYPE 13 adds a one-column mask field; every other type adds a two-column mask item,
			// whatever addItem would do for that type. The xml variable declared in the first case
			// is in scope in default, since both share the switch block.
			switch (type.intValue()) {
			case 13:
				String xml = RdMaskFieldNode.makeDefaultXml(0, 0, columnName);
				copyPaste.copy(xml, 1, 0, -1, -2);
				break;

			default:
				xml = RdMaskItemNode.makeDefaultXml(0, 0, columnName);
				copyPaste.copy(xml, 2, -2, -1, -2);
				break;
			}
			pasteItem(copyPaste, false, true, false, false, false);
		} catch (IOException exc) {
			Global.err(getViewContext(), "can't copy/paste item", exc); //$NON-NLS-1$
		}
	}

	private String getSelectedColumnName() {
		// Returns null unless exactly one attribute row is selected; the view row is converted to
		// a model row before reading COLUMN_NAME.
		if (attributePanel.getJTable().getSelectedRowCount() != 1) {
			return null;
		}
		return ViewModels.getValueAt(attributeModel, JTables.selectedModelRowOf(attributePanel.getJTable()), "COLUMN_NAME", String.class);
	}

	ViewContext getViewContext() {
		return viewPanel.getViewContext();
	}

	private SimpleRdTableNode getTableNode() {
		return tableNode;
	}

	void setCss(String css) {
		myCss = css;
	}

	static void informUser(Component component, String msg, String title) {
		JOptionPane.showMessageDialog(component, msg, title, JOptionPane.INFORMATION_MESSAGE);
	}

	// Verdoppelt Hochkommas fuer SQL-Literale; null bleibt null
	private static String escapeSql(String value) {
		// Example: it's becomes it''s, so the value stays one SQL string literal.
		return value == null ? null : value.replace("'", "''");
	}

}
