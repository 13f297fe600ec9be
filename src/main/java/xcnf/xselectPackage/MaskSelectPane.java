/*
 * Lays out one mask item per row of a column model in a grid inside a vertically scrolling pane,
 * and binds each item to a select model. Building is deferred. build always runs deferredBuild,
 * while load, save and reload run it only while toBeBuild is set. So the view model, column model,
 * select model and dialog panel must be in place before the first of these calls. After that,
 * load, save and reload forward to every built item. isAnyOn reads the items, or the model
 * descriptions if nothing has been built yet.
 */
package xcnf.xselectPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.ISelectModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ViewTable;

public class MaskSelectPane extends JPanel implements ISelectPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Cleared only by a build that laid out items. When there is nothing to show it stays set, so
	 * each later load, save or reload tries the build again.
	 */
	protected boolean toBeBuild = true;
	protected ViewModel myViewModel;
	/**
	 * Each row becomes one mask item; getBaseRow maps the row to a column of myViewModel, or
	 * returns -1 for a placeholder slot.
	 */
	protected ViewModel myColumnModel;
	protected ISelectDialogPanel myDialogPanel;
	protected ISelectModel mySelectModel;
	protected int myDisplayColumns;
	protected int myItemCount;

	/**
	 * One slot per column-model row. Slots stay null when the build stops early, which is why
	 * every loop below checks for null.
	 */
	protected IMaskItem[] myMaskItem;

	public MaskSelectPane() {
		this(new BorderLayout());
}
	/**
	 * Makes the panel its own focus cycle root so that XFocusPolicy orders focus inside it; the
	 * models are left unset here.
	 */
	MaskSelectPane(LayoutManager layout) {
		super(layout);
		//demand with XFocusPolicy
		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new XFocusPolicy());
	}

	protected MaskSelectPane(ViewModel model, ViewModel columnModel, int displayColumns) {
		this(new BorderLayout(), model, columnModel, displayColumns);
	}
	protected MaskSelectPane(LayoutManager layout, ViewModel model, ViewModel columnModel, int displayColumns) {
		super(layout);
		myColumnModel = columnModel;
		myViewModel   = model;
		myDisplayColumns = displayColumns;
	}

	/**
	 * Parameter ignorieren wir in Basisklasse.
	 */
	public void parseParams(String params) {
	}

	public void setTable(ViewTable table) {
		myViewModel = table.getModel();
	}
	public void setDialogPanel(ISelectDialogPanel dialogPanel) {
		myDialogPanel = dialogPanel;
	}
	@Override
	public ISelectDialogPanel getDialogPanel() {
		return myDialogPanel;
	}
	public void setSelectModel(ISelectModel selectModel) {
		mySelectModel = selectModel;
	}

	public void build() {
		deferredBuild();
	}

	/**
	 * Anzahl der Items bestimmen und Items schon mal vorladen.
	 * Kann delayed geschehen nachdem das SelectModel gesetzt wurde.
	 * Wird von build, load, save oder reload aufgerufen
	 */
	protected void deferredBuild() {
		// Caps a local copy so the configured value is kept: 5 requested display columns with 3
		// items give a 3-column grid.
		int displayColumns = myDisplayColumns;
		myItemCount = myColumnModel.getRowCount();
		myMaskItem = new IMaskItem[myItemCount];

		if (displayColumns > myItemCount) {
			displayColumns = myItemCount;
		}
		if (myItemCount == 0 || displayColumns == 0) {
			return;
		}

		GridbagPane itemPane = new GridbagPane();
		itemPane.setColumns(displayColumns);
		for (int i = 0; i < myItemCount; i++) {
			int baseRow = myColumnModel.getBaseRow(i);
			// A placeholder row still gets an EmptyMaskItem, which is added to the grid like any
			// other item.
			if (baseRow == -1) {
				myMaskItem[i] = new EmptyMaskItem();
			}
			else {
				ViewModel model = myViewModel;
				AbstractColumnDesc columnDesc =
					model.getColumnDesc(baseRow);
				myMaskItem[i] = new SelectMaskItem(columnDesc.createSelectField(), false, true);
				// The description's selectable flag sets the select mode and, when false, makes
				// the item read-only. The view-model column index is then also used as the column
				// in the select model.
				myMaskItem[i].setSelectMode(columnDesc.selectable);
				if (columnDesc.selectable == false) {
					myMaskItem[i].setReadOnly();
				}
				myMaskItem[i].setModel(mySelectModel, baseRow);
				myMaskItem[i].setSelectDialogPanel(myDialogPanel);
			}
			itemPane.addItem(
				myMaskItem[i].getLabel(),
				myMaskItem[i].getField(),
				myMaskItem[i].getLines());
		}
		itemPane.conclude();

		// get proper border
		itemPane.setBorder(new EmptyBorder(
			XCNFSettings.getInstance().getDataBorder()));

		JScrollPane scrollPane = makeScrollPane(itemPane);
		add(scrollPane, BorderLayout.CENTER);

		toBeBuild = false;
	}

	/**
	 * Laden der Maskenfelder vom CriteriaSaveModel.
	 */
	public boolean load(ICriteriaSaveModel csm) {
		if (toBeBuild) {
			deferredBuild();
		}

		for (IMaskItem element : myMaskItem) {
			if (element != null) {
				element.loadCriteria(csm);
			}
		}

		// Always reports false, whatever the items loaded.
		return false;
	}
	/**
	 * Speichern der Maskenfelder ins CriteriaSaveModel.
	 */
	public void save(ICriteriaSaveModel csm, String viewName, long context) {
		if (toBeBuild) {
			deferredBuild();
		}

		for (IMaskItem element : myMaskItem) {
			if (null != element) {
				element.saveCriteria(csm, context);
			}
		}
	}

	/**
	 * Anzeige/Datenmodell neu laden.
	 */
	@Override
	public void reload() {
		if (toBeBuild) {
			deferredBuild();
		}
		for (IMaskItem element : myMaskItem) {
			if (element != null) {
				element.loadValue(0);
				element.reloadMode();
			}
		}
	}
	@Override
	public void restore() {
	}
	/*
	 * NOP
	 */
	@Override
	public void saveLastValues() {
	}
	@Override
	public boolean isAnyOn() {

		// After a build, only ToggleMaskItem entries that are on count. Before any build the array
		// is null and the check falls back to the edit descriptions: base rows -1 and 4, for
		// example, give true only if edit description 4 is selectEnabled.
		if (myMaskItem != null) {
			return Stream
				.of(myMaskItem)
				.anyMatch(
						element -> element instanceof ToggleMaskItem
								&& ((ToggleMaskItem) element).isOn());
		}
		return IntStream.range(0, myColumnModel.getRowCount())
				.map(myColumnModel::getBaseRow)
				.anyMatch(
						baseRow -> baseRow != -1
								&& myViewModel.getEditDesc(baseRow).selectEnabled);
	}

	@Override
	public void setEditable(boolean editable) {
		if (myMaskItem == null) {
			return;
		}

		for (IMaskItem element : myMaskItem) {
			if (element instanceof SelectMaskItem) {
				((SelectMaskItem)element).setEditable(editable);
			}
		}
	}
	public void setDisplayColumns(int columns) {
		myDisplayColumns = columns;
	}
	/**
	 * Always type 0, and switchType below does nothing.
	 */
	@Override
	public int getType() {
		return 0;
	}
	@Override
	public void switchType() {
	}

	protected JScrollPane makeScrollPane(Component component) {
		JScrollPane scrollPane = new JScrollPane(component);
		scrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// A mouse release on the scroll area ends any active cell editing through EditorControl
		// and moves focus to the scroll pane.
		scrollPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent evt) {
				EditorControl.stopEditing();
				scrollPane.requestFocus();
			}
		});
		return scrollPane;
	}

}
