/*
 * Stand-in for the iowizard import wizard library, which no registry serves here. Written from
 * its callers in xcnf.core.view.importer.wizard; only the members they use.
 */
package iowizard.ui.importwizard;

import iowizard.io.DataObject;
import iowizard.io.DataObjectMetaData;
import iowizard.io.OutputDataFormat;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.collections4.Transformer;

import xcnf.core.view.importer.wizard.ViewOutputDataFormatFactory;

/**
 * Modal import wizard: the user picks a profile, a delimited text file (separator ";", "," or tab,
 * optional header line) and assigns its fields to the target attributes; then every row is
 * written as a DataObject through the factory's OutputDataFormat and committed (rolled back on
 * failure).
 *
 * <p>The settings live in the Properties given to the constructor: "file.name", "separator",
 * "header", "mappings" (and "mappings1".."mappingsN", one per assignment set) as
 * "attributeName:fieldIndex,..." with -1 for an unassigned attribute, and "dictionaries" as
 * "attributeName:dictionaryId,...".</p>
 */
public class ImportWizardDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** status after the import ran and was committed */
	public static final int STATUS_FINISHED = 1;
	/** status while the wizard runs or after it was cancelled */
	public static final int STATUS_CANCELLED = 0;

	static final String FILE_NAME = "file.name";
	static final String SEPARATOR = "separator";
	static final String HEADER = "header";
	static final String MAPPINGS = "mappings";
	static final String DICTIONARIES = "dictionaries";

	private final Properties properties;
	private final List<AbstractImportWizardPanel> pages = new ArrayList<>();
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cards = new JPanel(cardLayout);
	private final JLabel titleLabel = new JLabel();
	private final JButton backButton = new JButton("< Zurück");
	private final JButton nextButton = new JButton("Weiter >");
	private final JButton finishButton = new JButton("Fertig stellen");
	private final JButton cancelButton = new JButton("Abbrechen");
	private int pageIndex;

	private boolean multiFieldAssignmentEnabled;
	private Function<String, String> propertyResolver = Function.identity();
	private Profile profile;
	private DataObjectMetaData targetMetaData;
	private ViewOutputDataFormatFactory outputDataFormatFactory;
	private int status = STATUS_CANCELLED;
	private SourceFile sourceFile;

	public ImportWizardDialog(Window owner, Dialog.ModalityType modalityType, Properties properties,
			Class<? extends AbstractImportWizardPanel> startPanelClass) {
		super(owner, "Import", modalityType);
		this.properties = properties;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				cancel();
			}
		});
		pages.add(newPanel(startPanelClass));
		if (!(pages.get(0) instanceof FileWizardPanel)) {
			pages.add(new FileWizardPanel(this));
		}
		pages.add(new AssignmentWizardPanel(this));
		for (int index = 0; index < pages.size(); index++) {
			cards.add(pages.get(index), String.valueOf(index));
		}

		titleLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize2D() + 2f));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		backButton.addActionListener(event -> showPage(pageIndex - 1));
		nextButton.addActionListener(event -> {
			if (pages.get(pageIndex).leave()) {
				showPage(pageIndex + 1);
			}
		});
		finishButton.addActionListener(event -> finish());
		cancelButton.addActionListener(event -> cancel());

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(cards, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(720, 520);
	}

	private AbstractImportWizardPanel newPanel(Class<? extends AbstractImportWizardPanel> panelClass) {
		try {
			return panelClass.getConstructor(ImportWizardDialog.class).newInstance(this);
		} catch (InvocationTargetException exc) {
			throw new IllegalArgumentException("Can't create wizard panel " + panelClass.getName(), exc.getCause());
		} catch (ReflectiveOperationException exc) {
			throw new IllegalArgumentException("Wizard panel " + panelClass.getName() + " needs a public constructor (ImportWizardDialog)", exc);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			showPage(0);
		}
		super.setVisible(visible);
	}

	private void showPage(int index) {
		pageIndex = index;
		AbstractImportWizardPanel page = pages.get(index);
		page.enter();
		titleLabel.setText(page.getTitle());
		cardLayout.show(cards, String.valueOf(index));
		backButton.setEnabled(index > 0);
		nextButton.setEnabled(index < pages.size() - 1);
		finishButton.setEnabled(index == pages.size() - 1);
	}

	private void cancel() {
		status = STATUS_CANCELLED;
		setVisible(false);
	}

	private void finish() {
		if (!pages.get(pageIndex).leave()) {
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String message;
		try {
			int count = runImport();
			status = STATUS_FINISHED;
			message = count + " Datensätze importiert.";
		} catch (InterruptedException exc) {
			message = "Der Import wurde abgebrochen.";
		} catch (Exception exc) {
			message = "Der Import ist fehlgeschlagen: " + exc.getMessage();
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
		if (status == STATUS_FINISHED) {
			setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, message, "Import", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes every row once per assignment set and commits; any failure rolls back.
	 *
	 * @return the number of records written
	 */
	int runImport() throws Exception {
		List<int[]> assignments = readAssignments();
		Map<String, Dictionary<?, ?>> dictionaries = readDictionaries();
		OutputDataFormat output = outputDataFormatFactory.makeOutputDataFormat();
		try {
			int count = 0;
			for (int row = 0; row < sourceFile.rows.size(); row++) {
				for (int[] assignment : assignments) {
					output.write(new RowDataObject(row, sourceFile.rows.get(row), assignment, dictionaries));
					count++;
				}
			}
			output.commit();
			return count;
		} catch (Exception failure) {
			output.rollback();
			throw failure;
		} finally {
			output.close();
		}
	}

	/**
	 * One source row seen through one assignment set; values are looked up in the attribute's
	 * dictionary, parsed with the wizard's number or date format where the attribute wants one,
	 * then converted by the attribute's transformer.
	 */
	private final class RowDataObject implements DataObject {

		private final int rowNumber;
		private final String[] fields;
		private final int[] assignment;
		private final Map<String, Dictionary<?, ?>> dictionaries;

		RowDataObject(int rowNumber, String[] fields, int[] assignment, Map<String, Dictionary<?, ?>> dictionaries) {
			this.rowNumber = rowNumber;
			this.fields = fields;
			this.assignment = assignment;
			this.dictionaries = dictionaries;
		}

		private String text(int attribute) {
			int field = assignment[attribute];
			if (field < 0 || field >= fields.length || fields[field].trim().isEmpty()) {
				return null;
			}
			return fields[field].trim();
		}

		@Override
		public Object getObject(String attributeName) {
			int attribute = attributeIndexOf(attributeName);
			if (attribute < 0) {
				return null;
			}
			Object value = text(attribute);
			if (value == null) {
				return null;
			}
			Dictionary<?, ?> dictionary = dictionaries.get(attributeName);
			if (dictionary != null && dictionary.getMap() != null && dictionary.getMap().containsKey(value)) {
				value = dictionary.getMap().get(value);
			}
			value = parse(value, targetMetaData.getAttributeClass(attribute));
			Transformer<Object, Object> transformer = targetMetaData.getTransformer(attribute);
			return transformer == null ? value : transformer.transform(value);
		}

		@Override
		public String dump() {
			Map<String, String> values = new LinkedHashMap<>();
			for (int attribute = 0; attribute < targetMetaData.getAttributeCount(); attribute++) {
				if (assignment[attribute] >= 0) {
					values.put(targetMetaData.getAttributeName(attribute), text(attribute));
				}
			}
			return "Zeile " + (rowNumber + 1) + ": " + values;
		}
	}

	/**
	 * Text meant for a number or date attribute is parsed with getNumberFormat or getDateFormat if
	 * the whole text fits; otherwise it is passed on as it is.
	 */
	private Object parse(Object value, Class<?> attributeClass) {
		if (!(value instanceof String) || attributeClass == null) {
			return value;
		}
		String text = (String) value;
		ParsePosition position = new ParsePosition(0);
		Object parsed = null;
		if (Number.class.isAssignableFrom(attributeClass)) {
			parsed = getNumberFormat().parse(text, position);
		} else if (Date.class.isAssignableFrom(attributeClass)) {
			parsed = getDateFormat().parse(text, position);
		}
		return parsed != null && position.getIndex() == text.length() ? parsed : value;
	}

	private int attributeIndexOf(String attributeName) {
		for (int attribute = 0; attribute < targetMetaData.getAttributeCount(); attribute++) {
			if (targetMetaData.getAttributeName(attribute).equals(attributeName)) {
				return attribute;
			}
		}
		return -1;
	}

	/**
	 * The assignment sets from "mappings1".."mappingsN", or "mappings" alone.
	 */
	List<int[]> readAssignments() {
		List<int[]> assignments = new ArrayList<>();
		for (int set = 1; properties.getProperty(MAPPINGS + set) != null; set++) {
			assignments.add(parseAssignment(properties.getProperty(MAPPINGS + set)));
		}
		if (assignments.isEmpty() && properties.getProperty(MAPPINGS) != null) {
			assignments.add(parseAssignment(properties.getProperty(MAPPINGS)));
		}
		return assignments;
	}

	private int[] parseAssignment(String mappings) {
		int[] assignment = new int[targetMetaData.getAttributeCount()];
		java.util.Arrays.fill(assignment, -1);
		for (Map.Entry<String, String> entry : parsePairs(mappings).entrySet()) {
			int attribute = attributeIndexOf(entry.getKey());
			if (attribute >= 0) {
				try {
					assignment[attribute] = Integer.parseInt(entry.getValue().trim());
				} catch (NumberFormatException exc) {
					assignment[attribute] = -1;
				}
			}
		}
		return assignment;
	}

	/**
	 * Stores the assignment sets as "mappings" (the first) and "mappings1".."mappingsN".
	 */
	void writeAssignments(List<int[]> assignments) {
		for (int set = 1; properties.getProperty(MAPPINGS + set) != null; set++) {
			properties.remove(MAPPINGS + set);
		}
		for (int set = 0; set < assignments.size(); set++) {
			StringBuilder text = new StringBuilder();
			for (int attribute = 0; attribute < targetMetaData.getAttributeCount(); attribute++) {
				if (text.length() > 0) {
					text.append(',');
				}
				text.append(targetMetaData.getAttributeName(attribute)).append(':').append(assignments.get(set)[attribute]);
			}
			if (set == 0) {
				properties.setProperty(MAPPINGS, text.toString());
			}
			properties.setProperty(MAPPINGS + (set + 1), text.toString());
		}
	}

	/**
	 * Attribute name to dictionary id, from "dictionaries".
	 */
	Map<String, String> readDictionaryIds() {
		return parsePairs(properties.getProperty(DICTIONARIES, ""));
	}

	void writeDictionaryIds(Map<String, String> dictionaryIds) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : dictionaryIds.entrySet()) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(entry.getKey()).append(':').append(entry.getValue());
		}
		properties.setProperty(DICTIONARIES, text.toString());
	}

	private Map<String, Dictionary<?, ?>> readDictionaries() {
		Map<String, Dictionary<?, ?>> dictionaries = new HashMap<>();
		for (Map.Entry<String, String> entry : readDictionaryIds().entrySet()) {
			Dictionary<?, ?> dictionary = doLoadDictionary(entry.getValue());
			if (dictionary != null) {
				dictionaries.put(entry.getKey(), dictionary);
			}
		}
		return dictionaries;
	}

	/**
	 * "a:1,b:2" gives {a=1, b=2}; a pair without ':' is skipped. The last ':' splits a pair.
	 */
	private static Map<String, String> parsePairs(String text) {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (String pair : text.split(",")) {
			int colon = pair.lastIndexOf(':');
			if (colon > 0) {
				pairs.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
			}
		}
		return pairs;
	}

	/**
	 * Reads the file named in the properties with the separator and header setting given there.
	 */
	void loadSourceFile() throws IOException {
		sourceFile = SourceFile.read(resolveFile(properties.getProperty(FILE_NAME, "")), getSeparator(), isHeader());
	}

	Path resolveFile(String fileName) {
		return Paths.get(propertyResolver.apply(fileName.trim()));
	}

	SourceFile getSourceFile() {
		return sourceFile;
	}

	char getSeparator() {
		String separator = properties.getProperty(SEPARATOR, ";");
		return "\\t".equals(separator) || separator.isEmpty() ? '\t' : separator.charAt(0);
	}

	boolean isHeader() {
		return Boolean.parseBoolean(properties.getProperty(HEADER, "true"));
	}

	Properties getProperties() {
		return properties;
	}

	Profile getProfile() {
		return profile;
	}

	/**
	 * Takes the settings of the profile (all but the file name) in place of the current ones.
	 */
	void applyProfile(Profile profile) {
		this.profile = profile;
		if (profile.getProperties() == null) {
			return;
		}
		for (String key : new ArrayList<>(properties.stringPropertyNames())) {
			if (key.startsWith(MAPPINGS) || key.equals(DICTIONARIES)) {
				properties.remove(key);
			}
		}
		for (String key : profile.getProperties().stringPropertyNames()) {
			if (!FILE_NAME.equals(key)) {
				properties.setProperty(key, profile.getProperties().getProperty(key));
			}
		}
	}

	/**
	 * Saves the current settings (without the file name) as a profile the user names.
	 */
	void saveProfile(Component parent) {
		String title = JOptionPane.showInputDialog(parent, "Name des Profils:", profile == null ? "" : profile.getTitle());
		if (title == null || title.trim().isEmpty()) {
			return;
		}
		String comment = JOptionPane.showInputDialog(parent, "Kommentar:", profile == null ? "" : profile.getComment());
		Profile newProfile = new SimpleProfile();
		newProfile.setTitle(title.trim());
		newProfile.setComment(comment);
		Properties profileProperties = new Properties();
		for (String key : properties.stringPropertyNames()) {
			if (!FILE_NAME.equals(key)) {
				profileProperties.setProperty(key, properties.getProperty(key));
			}
		}
		newProfile.setProperties(profileProperties);
		if (doSaveProfile(newProfile)) {
			profile = newProfile;
		} else {
			JOptionPane.showMessageDialog(parent, "Das Profil wurde nicht gespeichert.", "Profil", JOptionPane.WARNING_MESSAGE);
		}
	}

	boolean isMultiFieldAssignmentEnabled() {
		return multiFieldAssignmentEnabled;
	}

	DataObjectMetaData getTargetMetaData() {
		return targetMetaData;
	}

	public void setMultiFieldAssignmentEnabled(boolean multiFieldAssignmentEnabled) {
		this.multiFieldAssignmentEnabled = multiFieldAssignmentEnabled;
	}

	/**
	 * Resolves placeholders in the file name.
	 */
	public void setPropertyResolver(Function<String, String> propertyResolver) {
		this.propertyResolver = propertyResolver;
	}

	/**
	 * The profile whose settings the wizard starts with.
	 */
	public void setDefaultProfile(Profile profile) {
		if (profile != null) {
			applyProfile(profile);
		}
	}

	public void setTargetMetaData(DataObjectMetaData targetMetaData) {
		this.targetMetaData = targetMetaData;
	}

	public void setOutputDataFormatFactory(ViewOutputDataFormatFactory outputDataFormatFactory) {
		this.outputDataFormatFactory = outputDataFormatFactory;
	}

	/**
	 * @return {@link #STATUS_FINISHED} (1) after a committed import, else {@link #STATUS_CANCELLED}
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * The format for date fields of the source file.
	 */
	protected DateFormat getDateFormat() {
		return DateFormat.getDateTimeInstance();
	}

	/**
	 * The format for number fields of the source file.
	 */
	protected NumberFormat getNumberFormat() {
		return NumberFormat.getInstance();
	}

	/**
	 * Lets the user choose a stored profile; null if none (the default: no profile store).
	 */
	protected Profile showSelectProfileDialog(Component parentComponent) {
		return null;
	}

	/**
	 * Stores the profile; false if it was not stored (the default: no profile store).
	 */
	protected boolean doSaveProfile(Profile profile) {
		return false;
	}

	/**
	 * Lets the user choose a dictionary; null if none (the default: no dictionaries).
	 */
	protected Dictionary<?, ?> showSelectDictionaryDialog(Component parentComponent) {
		return null;
	}

	/**
	 * The dictionary with the given id; null if there is none (the default: no dictionaries).
	 */
	public Dictionary<?, ?> doLoadDictionary(String id) {
		return null;
	}
}
