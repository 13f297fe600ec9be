/*
 * Edits a column-mapping string for an export by opening a dialog built from a generated view
 * panel, one row per non-dependent column of the master model. startCellEditing builds the panel
 * on first use and loads the current value into its rows with setXmlValue. It then opens the
 * dialog and, if the dialog returns a panel, reads the rows back into a string with getXmlValue.
 * EditorControl.push is paired with a pop on the normal path, on the early return and when
 * building the panel fails. The two static methods convert between the row model and a tag stream,
 * where each entry is an n tag followed by optional l, r, t, rw, hw, k and ll tags.
 */
package xcnf.exportPackage;

import java.util.stream.Stream;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.XmlIn;
import xcnf.core.parser.XmlOut;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.BasicTextEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public class ColumnMapEditor extends BasicTextEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * Names the view-panel definition handed to ViewPanelGenerators; a subclass reassigns it in
	 * its constructor, before any edit builds the panel.
	 */
	protected String myExportMap = "XCNF_EXPORT_MAP";
	/**
	 * Stays null until the first startCellEditing, then is reused for every later edit.
	 */
	private ViewPanel viewPanel;

	public ColumnMapEditor() {
	}

	@Override
	public ColumnMapEditor getEditor(ViewContext ctx, String params) {
		return Editors.initalizeEditor(ctx, this, params);
	}

	@Override
	public boolean editOnClick(boolean selectMode) {
		// Outside select mode a click always starts editing; in select mode the superclass
		// decides.
		return !selectMode || super.editOnClick(selectMode);
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	@Override
	protected void updateValue() {
		// An empty string is stored as null, so "no mapping" has only one representation.
		if (myValue != null && ((String) myValue).isEmpty()) {
			myValue = null;
		}
	}

	@Override
	protected String checkValue() {
		return null;
	}

	@Override
	public void startCellEditing() {
		// textField/components is null if we edit in the mask field

		EditorControl.push();
		// The panel is built lazily; on failure the control is popped before rethrowing so push
		// and pop stay balanced.
		if (viewPanel == null) {
			try {
				makeViewPanel();
			} catch (RuntimeException | Error exc) {
				EditorControl.pop();
				throw exc;
			}
		}

		ViewModel masterModel = ((ViewModel) myModel).getMasterModel();
		if (masterModel == null) {
			Global.err(getViewContext(), "missing master model");
			EditorControl.pop();
			return;
		}

		// A null value becomes the empty string, so the parser finds no entries and the rows hold
		// only the master's column names.
		setXmlValue(masterModel, StringUtils.defaultString((String) myValue));

		if (viewPanel != null) {
			viewPanel.getViewModel().confirm();
		}
		ViewPanel panel = XViewDialogs.openDialog(getViewContext(), Global.getMainFrame(), textField, null, viewPanel);
		// Only a non-null dialog result copies the edited rows back into myValue; otherwise the
		// previous value is kept.
		if (panel != null) {
			myValue = getXmlValue();
		}
		if (textField != null) {
			textField.requestFocus();
		}
		EditorControl.pop();

		stopCellEditing();
	}

	private void makeViewPanel() {
		viewPanel = ViewPanelGenerators.generateViewPanel(getViewContext(), myExportMap, true);
		viewPanel.init();
		viewPanel.start();
	}

	/**
	 * Does nothing before the panel exists; the selection is saved and restored around the reload
	 * because the reload deletes and reinserts every row.
	 */
	private void setXmlValue(ViewModel master, String xmlValue) {
		if (viewPanel == null) {
			return;
		}

		viewPanel.saveSelection();
		setXmlValue(viewPanel.getViewModel(), master, xmlValue);
		viewPanel.restoreSelection();
	}

	public static void setXmlValue(ViewModel viewModel, ViewModel master, String xmlValue) {
		ViewModel baseModel = viewModel.getBaseModel();
		int rows = baseModel.getRowCount();
		// Rows are deleted from last to first so the indices still to be deleted stay valid.
		for (int row = rows - 1; row >= 0; row--) {
			baseModel.deleteRow(row);
		}

		viewModel.remap(true);

		int columns = master.getColumnCount();
		for (int column = 0; column < columns; column++) {
			AbstractColumnDesc columnDesc = master.getColumnDesc(column);
			// Dependent columns get no row, so any entry naming one is later skipped.
			if (!columnDesc.dependent) {
				int row = baseModel.insertRow();
				ViewModels.setValueAt(baseModel, columnDesc.columnName, row, "COLUMN_NAME");
				ViewModels.setValueAt(baseModel, columnDesc.columnLabel, row, "COLUMN_LABEL");
				ViewModels.setValueAt(baseModel, columnDesc.maskLabel, row, "MASK_LABEL");
			}
		}

		// Tags are checked in a fixed order; a missing, unclosed or out-of-order tag breaks out of
		// the loop, keeping the entries already applied and dropping the current one.
		XmlIn xml = new XmlIn(xmlValue);
		while (xml.hasMore()) {
			String label = null;
			String renderer = null;
			String type = null;
			// Flags start false for each entry, so an entry without a flag tag clears that flag on
			// its row.
			Boolean rwTagExists = false;
			Boolean hwTagExists = false;
			Boolean keyTagExists = false;
			Boolean llTagExists = false;

			if (!xml.checkStartTag("n")) {
				break;
			}

			String columnName = xml.readContents();
			if (columnName == null || !xml.checkEndTag("n")) {
				break;
			}

			if (xml.checkStartTag("l")) {
				label = xml.readContents();
				if (label == null || !xml.checkEndTag("l")) {
					break;
				}
			}

			if (xml.checkStartTag("r")) {
				renderer = xml.readContents();
				if (renderer == null || !xml.checkEndTag("r")) {
					break;
				}
			}

			if (xml.checkStartTag("t")) {
				type = xml.readContents();
				if (type == null || !xml.checkEndTag("t")) {
					break;
				}
			}

			// Abwärtskompabilität: ignorieren
			if (xml.checkStartTag("d")) {
				// The content is read only to move past the tag.
				String dbfType = xml.readContents();
				if (dbfType == null || !xml.checkEndTag("d")) {
					break;
				}
			}

			// Abwärtskompabilität: ignorieren
			if (xml.checkStartTag("s")) {
				String dbfSize = xml.readContents();
				if (dbfSize == null || !xml.checkEndTag("s")) {
					break;
				}
			}

			// Presence alone sets the flag; any content is not kept.
			if (xml.checkStartTag("rw")) {
				rwTagExists = true;
				if (!xml.checkEndTag("rw")) {
					break;
				}
			}

			if (xml.checkStartTag("hw")) {
				hwTagExists = true;
				if (!xml.checkEndTag("hw")) {
					break;
				}
			}

			if (xml.checkStartTag("k")) {
				keyTagExists = true;
				if (!xml.checkEndTag("k")) {
					break;
				}
			}
			
			if (xml.checkStartTag("ll")) {
				llTagExists = true;
				if (!xml.checkEndTag("ll")) {
					break;
				}
			}

			// Linear search by COLUMN_NAME, and the first match wins; an entry naming no row is
			// skipped.
			int current = -1;
			int rowCount = baseModel.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				String value = ViewModels.getValueAt(baseModel, i, "COLUMN_NAME", String.class);
				if (value.equals(columnName)) {
					current = i;
					break;
				}
			}

			if (current == -1) {
				continue;
			}

			if (label != null) {
				ViewModels.setValueAt(baseModel, label, current, "EXPORT_NAME");
			}

			if (renderer != null) {
				ViewModels.setValueAt(baseModel, renderer, current, "RENDERER");
			}

			if (type != null) {
				// For example, "-" becomes 1 and "+" or any other text becomes 2; getXmlValue
				// writes 1 back as "-" and anything else as "+".
				int typeKeyValue = "-".equals(type) ? 1 : 2;
				ViewModels.setValueAt(baseModel, typeKeyValue, current, "VAL_DEF");
			}

			// All four flags are written for each matched entry, false included.
			ViewModels.setValueAt(baseModel, rwTagExists, current, "RW");
			ViewModels.setValueAt(baseModel, hwTagExists, current, "HW");
			ViewModels.setValueAt(baseModel, keyTagExists, current, "KEY");
			ViewModels.setValueAt(baseModel, llTagExists, current, "LABEL");
		}
		viewModel.remap(true);
		viewModel.confirm();
	}

	private String getXmlValue() {
		return viewPanel == null ? null : getXmlValue(viewPanel.getViewModel());
	}

	/**
	 * Walks the base model's rows in order and returns the built string.
	 */
	public static String getXmlValue(ViewModel model) {
		ViewModel baseModel = model.getBaseModel();
		XmlOut xml = new XmlOut();
		int rows = baseModel.getRowCount();
		for (int row = 0; row < rows; row++) {
			String exportName = ViewModels.getValueAt(baseModel, row, "EXPORT_NAME", String.class);
			String renderer = ViewModels.getValueAt(baseModel, row, "RENDERER", String.class);
			Integer valDef = ViewModels.getValueAt(baseModel, row, "VAL_DEF", Integer.class);
			Boolean rechtswert = ViewModels.getValueAt(baseModel, row, "RW", Boolean.class);
			Boolean hochwert = ViewModels.getValueAt(baseModel, row, "HW", Boolean.class);
			Boolean key = ViewModels.getValueAt(baseModel, row, "KEY", Boolean.class);
			Boolean label = ViewModels.getValueAt(baseModel, row, "LABEL", Boolean.class);

			// A row with no export name, renderer or value definition and no true flag is left
			// out, so an untouched row produces no entry.
			if (ObjectUtils.anyNotNull(exportName, renderer, valDef)
				|| Stream.of(rechtswert, hochwert, key, label).anyMatch(Boolean.TRUE::equals)) {

				String columnName = ViewModels.getValueAt(baseModel, row, "COLUMN_NAME", String.class);
				// For example, row "A" with export name "X" and only KEY true yields n A, l X, k
				// x.
				xml.putStartTag("n");

				xml.putContents(columnName);
				xml.putEndTag("n");

				if (exportName != null) {
					xml.putStartTag("l");

					xml.putContents(exportName);
					xml.putEndTag("l");
				}

				if (renderer != null) {
					xml.putStartTag("r");

					xml.putContents(renderer);
					xml.putEndTag("r");
				}

				if (valDef != null) {
					xml.putStartTag("t");
					xml.putContents(valDef == 1 ? "-" : "+");
					xml.putEndTag("t");
				}

				// A null flag counts as false.
				if ((rechtswert != null) && rechtswert) {
					xml.putStartTag("rw");
					xml.putContents("x");
					xml.putEndTag("rw");
				}

				if ((hochwert != null) && hochwert) {
					xml.putStartTag("hw");
					xml.putContents("x");
					xml.putEndTag("hw");
				}

				if ((key != null) && key) {
					xml.putStartTag("k");
					xml.putContents("x");
					xml.putEndTag("k");
				}

				if ((label != null) && label) {
					xml.putStartTag("ll");
					xml.putContents("x");
					xml.putEndTag("ll");
				}
			}
		}
		return xml.getResult();
	}
}
