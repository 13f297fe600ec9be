/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Page choosing the source file, its separator and whether its first line holds the field
 * names; shows the first rows.
 */
final class FileWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;
	private static final String[] SEPARATOR_NAMES = {";", ",", "Tab"};
	private static final String[] SEPARATORS = {";", ",", "\t"};
	private static final int PREVIEW_ROWS = 20;

	private final JTextField fileField = new JTextField(40);
	private final JComboBox<String> separatorBox = new JComboBox<>(SEPARATOR_NAMES);
	private final JCheckBox headerBox = new JCheckBox("Erste Zeile enthält die Feldnamen");
	private final DefaultTableModel previewModel = new DefaultTableModel();

	public FileWizardPanel(ImportWizardDialog dialog) {
		super(dialog);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JPanel form = new JPanel(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.insets = new Insets(2, 2, 2, 2);
		cons.anchor = GridBagConstraints.WEST;
		form.add(new JLabel("Datei: "), cons);
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1;
		form.add(fileField, cons);
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0;
		JButton browse = new JButton("…");
		browse.addActionListener(event -> chooseFile());
		form.add(browse, cons);
		JButton preview = new JButton("Vorschau");
		preview.addActionListener(event -> {
			store();
			showPreview(true);
		});
		form.add(preview, cons);
		cons.gridy = 1;
		form.add(new JLabel("Trennzeichen: "), cons);
		form.add(separatorBox, cons);
		cons.gridy = 2;
		cons.gridx = 1;
		form.add(headerBox, cons);
		add(form, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(previewModel)), BorderLayout.CENTER);
	}

	private void chooseFile() {
		String current = fileField.getText().trim();
		JFileChooser chooser = new JFileChooser();
		if (!current.isEmpty()) {
			chooser.setSelectedFile(getDialog().resolveFile(current).toFile());
		}
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			fileField.setText(chooser.getSelectedFile().getPath());
		}
	}

	@Override
	protected String getTitle() {
		return "Quelldatei";
	}

	@Override
	protected void enter() {
		Properties properties = getDialog().getProperties();
		fileField.setText(properties.getProperty(ImportWizardDialog.FILE_NAME, ""));
		String separator = String.valueOf(getDialog().getSeparator());
		for (int index = 0; index < SEPARATORS.length; index++) {
			if (SEPARATORS[index].equals(separator)) {
				separatorBox.setSelectedIndex(index);
			}
		}
		headerBox.setSelected(getDialog().isHeader());
	}

	private void store() {
		Properties properties = getDialog().getProperties();
		properties.setProperty(ImportWizardDialog.FILE_NAME, fileField.getText().trim());
		properties.setProperty(ImportWizardDialog.SEPARATOR, SEPARATORS[separatorBox.getSelectedIndex()]);
		properties.setProperty(ImportWizardDialog.HEADER, String.valueOf(headerBox.isSelected()));
	}

	/**
	 * Loads the file into the dialog and shows its first rows; false (after a message) if it
	 * cannot be read.
	 */
	private boolean showPreview(boolean quiet) {
		Path path = getDialog().resolveFile(fileField.getText());
		if (fileField.getText().trim().isEmpty() || !Files.isReadable(path)) {
			JOptionPane.showMessageDialog(this, "Die Datei kann nicht gelesen werden: " + path, "Import", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		try {
			getDialog().loadSourceFile();
		} catch (IOException exc) {
			JOptionPane.showMessageDialog(this, "Die Datei kann nicht gelesen werden: " + exc.getMessage(), "Import", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		SourceFile source = getDialog().getSourceFile();
		List<String[]> rows = source.rows;
		Object[][] data = new Object[Math.min(PREVIEW_ROWS, rows.size())][];
		for (int index = 0; index < data.length; index++) {
			data[index] = rows.get(index);
		}
		previewModel.setDataVector(data, source.fieldNames);
		if (!quiet && rows.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Die Datei enthält keine Datensätze.", "Import", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	protected boolean leave() {
		store();
		return showPreview(false);
	}
}
