/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import iowizard.io.DataObjectMetaData;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Page assigning source fields to the target attributes, one table per assignment set (several
 * only with multi field assignment), with a dictionary per attribute.
 */
final class AssignmentWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;
	private static final String UNASSIGNED = "(nicht zugeordnet)";

	private final JTabbedPane tabs = new JTabbedPane();
	private final List<AssignmentModel> models = new ArrayList<>();
	private final Map<String, String> dictionaryIds = new LinkedHashMap<>();
	private final JButton addSetButton = new JButton("Zuordnung hinzufügen");
	private final JButton removeSetButton = new JButton("Zuordnung entfernen");

	public AssignmentWizardPanel(ImportWizardDialog dialog) {
		super(dialog);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(tabs, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton dictionaryButton = new JButton("Wörterbuch …");
		dictionaryButton.addActionListener(event -> chooseDictionary());
		buttons.add(dictionaryButton);
		addSetButton.addActionListener(event -> {
			int[] assignment = new int[getDialog().getTargetMetaData().getAttributeCount()];
			Arrays.fill(assignment, -1);
			addSet(assignment);
			tabs.setSelectedIndex(tabs.getTabCount() - 1);
		});
		buttons.add(addSetButton);
		removeSetButton.addActionListener(event -> {
			if (models.size() > 1) {
				models.remove(models.size() - 1);
				tabs.removeTabAt(tabs.getTabCount() - 1);
			}
		});
		buttons.add(removeSetButton);
		JButton saveButton = new JButton("Profil speichern …");
		saveButton.addActionListener(event -> {
			store();
			getDialog().saveProfile(this);
		});
		buttons.add(saveButton);
		add(buttons, BorderLayout.SOUTH);
	}

	@Override
	protected String getTitle() {
		return "Feldzuordnung";
	}

	/**
	 * Starts from the stored assignments; without any, fields are assigned to the attributes of
	 * the same name or label.
	 */
	@Override
	protected void enter() {
		models.clear();
		tabs.removeAll();
		dictionaryIds.clear();
		dictionaryIds.putAll(getDialog().readDictionaryIds());
		List<int[]> assignments = getDialog().readAssignments();
		if (assignments.isEmpty()) {
			assignments.add(assignByName());
		}
		if (!getDialog().isMultiFieldAssignmentEnabled()) {
			assignments = assignments.subList(0, 1);
		}
		for (int[] assignment : assignments) {
			addSet(assignment);
		}
		addSetButton.setVisible(getDialog().isMultiFieldAssignmentEnabled());
		removeSetButton.setVisible(getDialog().isMultiFieldAssignmentEnabled());
	}

	private int[] assignByName() {
		DataObjectMetaData metaData = getDialog().getTargetMetaData();
		String[] fieldNames = getDialog().getSourceFile().fieldNames;
		int[] assignment = new int[metaData.getAttributeCount()];
		Arrays.fill(assignment, -1);
		for (int attribute = 0; attribute < assignment.length; attribute++) {
			for (int field = 0; field < fieldNames.length; field++) {
				if (fieldNames[field].equalsIgnoreCase(metaData.getAttributeName(attribute))
						|| fieldNames[field].equalsIgnoreCase(metaData.getAttributeLabel(attribute))) {
					assignment[attribute] = field;
					break;
				}
			}
		}
		return assignment;
	}

	private void addSet(int[] assignment) {
		AssignmentModel model = new AssignmentModel(assignment.clone());
		models.add(model);
		JTable table = new JTable(model);
		JComboBox<String> fieldBox = new JComboBox<>();
		fieldBox.addItem(UNASSIGNED);
		for (String name : getDialog().getSourceFile().fieldNames) {
			fieldBox.addItem(name);
		}
		table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(fieldBox));
		table.setRowHeight(Math.max(table.getRowHeight(), fieldBox.getPreferredSize().height));
		tabs.addTab("Zuordnung " + models.size(), new JScrollPane(table));
	}

	private void chooseDictionary() {
		int set = tabs.getSelectedIndex();
		if (set < 0) {
			return;
		}
		JTable table = (JTable) ((JScrollPane) tabs.getComponentAt(set)).getViewport().getView();
		int row = table.getSelectedRow();
		if (row < 0) {
			JOptionPane.showMessageDialog(this, "Bitte zuerst ein Zielfeld wählen.", "Wörterbuch", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String attributeName = getDialog().getTargetMetaData().getAttributeName(row);
		Dictionary<?, ?> dictionary = getDialog().showSelectDictionaryDialog(this);
		if (dictionary == null) {
			dictionaryIds.remove(attributeName);
		} else {
			dictionaryIds.put(attributeName, dictionary.getID());
		}
		for (AssignmentModel model : models) {
			model.fireTableDataChanged();
		}
	}

	private void store() {
		List<int[]> assignments = new ArrayList<>();
		for (AssignmentModel model : models) {
			assignments.add(model.assignment);
		}
		getDialog().writeAssignments(assignments);
		getDialog().writeDictionaryIds(dictionaryIds);
	}

	/**
	 * Stores the assignments; refuses while a mandatory attribute is unassigned.
	 */
	@Override
	protected boolean leave() {
		DataObjectMetaData metaData = getDialog().getTargetMetaData();
		for (AssignmentModel model : models) {
			for (int attribute = 0; attribute < model.assignment.length; attribute++) {
				if (metaData.isMandatory(attribute) && model.assignment[attribute] < 0) {
					JOptionPane.showMessageDialog(this, "Dem Pflichtfeld " + metaData.getAttributeLabel(attribute)
							+ " ist kein Quellfeld zugeordnet.", "Import", JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		store();
		return true;
	}

	private final class AssignmentModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		final int[] assignment;

		AssignmentModel(int[] assignment) {
			this.assignment = assignment;
		}

		@Override
		public int getRowCount() {
			return assignment.length;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			return new String[] {"Zielfeld", "Quellfeld", "Wörterbuch"}[column];
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 1;
		}

		@Override
		public Object getValueAt(int row, int column) {
			DataObjectMetaData metaData = getDialog().getTargetMetaData();
			switch (column) {
				case 0:
					return metaData.getAttributeLabel(row) + (metaData.isMandatory(row) ? " *" : "");
				case 1:
					String[] fieldNames = getDialog().getSourceFile().fieldNames;
					int field = assignment[row];
					return field < 0 || field >= fieldNames.length ? UNASSIGNED : fieldNames[field];
				default:
					return dictionaryIds.getOrDefault(metaData.getAttributeName(row), "");
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			assignment[row] = Arrays.asList(getDialog().getSourceFile().fieldNames).indexOf(value);
			fireTableCellUpdated(row, column);
		}
	}
}
