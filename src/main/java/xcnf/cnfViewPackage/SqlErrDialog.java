/*
 * Shows a document-modal dialog that turns a DbiException into a readable message. analyzeSql
 * parses the exception text and routes known "ORA" error numbers to builders that produce HTML
 * label text. Along the way it records constraint names, constraint columns and foreign view names
 * in fields that later steps reuse. build lays out the label with an OK button, a toggle for the
 * raw SQL and error text, and, only when integrityConstraint found foreign views, a button whose
 * doShow opens the first such view holding rows that reference the failing row.
 */
package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AccessDesc;
import xcnf.core.Labels;
import xcnf.core.Messages;
import xcnf.core.jdbc.DbiException;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.XJToggleButton;
import xcnf.core.util.Loggers;
import xcnf.core.util.Strings;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class SqlErrDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SqlErrDialog.class);

	/**
	 * Number of &nbsp; entities put before each listed column name.
	 */
	private static final int INDENT = 4;

	private JLabel myLabel;

	/**
	 * Set only by integrityConstraint during analyzeSql; build reads it afterwards to decide
	 * whether the show button exists.
	 */
	private boolean hasShowButton;

	private JToggleButton sqlButton;

	private JButton showButton;

	private JTextArea textArea;

	/**
	 * The view model and row the error refers to; the exception's own model and row index take
	 * precedence over the caller's.
	 */
	private final ViewModel myViewModel;

	private final int myRow;

	/**
	 * Names of the columns listed in the label, filled by addColumns or addNullColumns and cleared
	 * by integrityConstraint.
	 */
	private String[] columnNames;

	private final String mySql;

	private final String mySqlErr;

	/**
	 * Schema and name parsed from the error text by getConstraint; both stay null when the text
	 * has no left parenthesis.
	 */
	private String constraintSchema;

	private String constraint;

	/**
	 * The referenced constraint read from XDBA_CONSTRAINTS; null unless exactly one matching row
	 * exists.
	 */
	private String foreignConstraintSchema;

	private String foreignConstraint;

	/**
	 * Parallel arrays from XDBA_CONS_COLUMNS, where entry i is a column name and the table it
	 * belongs to; getForeignConstraintColumns overwrites them with the referenced constraint's
	 * columns.
	 */
	private String[] constraintColumns;

	private String[] constraintTables;

	/**
	 * Column descriptors of this view matching the referenced constraint, paired by index with
	 * foreignColumnDescs in makeForeignKeyWhere.
	 */
	private AbstractColumnDesc[] columnDescs = new AbstractColumnDesc[0];

	private AbstractColumnDesc[] foreignColumnDescs = new AbstractColumnDesc[0];

	/**
	 * View names from XConstraintView; null when none were found, which keeps the show button out.
	 */
	private String[] foreignViews;

	private SqlErrDialog(final Window owner,
						 final ViewModel model,
						 final int row,
						 final DbiException exc) {

		// The fields are assigned before build because analyzeSql reads myViewModel and myRow
		// while producing the label.
		super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
		myViewModel = exc.getViewModel().orElse(model);
		myRow = exc.getViewModel().isPresent() ? exc.getRowIndex() : row;
		mySqlErr = exc.getMessage();
		mySql = exc.getSql();
		build(exc);
	}

	/**
	 * Builds, centres and shows the dialog over the window holding parent; with a modal dialog
	 * setVisible does not return until doOk hides it.
	 */
	public static void showSqlError(final Component parent,
									final ViewModel model,
									final int row,
									final DbiException exc) {

		LOGGER.debug("About to show SQL error dialog...", exc);
		final Window windowAncestor = SwingUtilities.getWindowAncestor(parent);
		final SqlErrDialog errorDialog = new SqlErrDialog(windowAncestor, model, row, exc);
		Utilities.centerDialogToReference(errorDialog, parent);
		errorDialog.setVisible(true);
	}

	private void build(final DbiException exc) {

		// analyzeSql must run first: it creates myLabel and may set hasShowButton, both read
		// below.
		analyzeSql(exc);
		setTitle(Messages.i18n("XCNFCORE500"));

		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		final JPanel buttonPanel = new JPanel(new BorderLayout());

		final JButton okButton = new XJButton(Labels.okLabel());
		okButton.addActionListener(evnet -> doOk());
		final JPanel okPanel = new JPanel();
		okPanel.add(okButton);
		buttonPanel.add(okPanel, BorderLayout.EAST);

		sqlButton = new XJToggleButton(Messages.i18n("XCNFCORE505"));
		sqlButton.addActionListener(event -> doSql());
		final JPanel sqlPanel = new JPanel();
		sqlPanel.add(sqlButton);
		buttonPanel.add(sqlPanel, BorderLayout.CENTER);

		if (hasShowButton) {
			showButton = new XJButton(Messages.i18n("XCNFCORE510"));
			showButton.addActionListener(event -> doShow());
			final JPanel showPanel = new JPanel();
			showPanel.add(showButton);
			buttonPanel.add(showPanel, BorderLayout.WEST);
		}

		final JPanel labelPanel = new JPanel();
		labelPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 20, 10));
		labelPanel.add(myLabel);

		contentPane.add(labelPanel, BorderLayout.NORTH);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	private void doShow() {

		// Tries each foreign view in order, opens the first one that has rows matching the failing
		// row's key values and then closes this dialog; if none does, a message box reports it.
		getConstraintColumns();

		for (final String element : foreignViews) {
			final ViewModel foreign =
				ViewModelGenerator
					.generator(myViewModel.getViewContext())
					.viewName(element)
					.noData()
					.generateViewModel();

			// Reloads this constraint's columns because getForeignConstraintColumns in the
			// previous pass replaced them with the referenced constraint's.
			getConstraintColumns();
			// A view that cannot map every constraint column gets an empty array and is skipped.
			foreignColumnDescs = resolveConstraintColumns(foreign);
			if (foreignColumnDescs.length == 0) {
				continue;
			}
			// When no single referenced constraint is found, columnDescs keeps its prior value,
			// and an empty one makes makeForeignKeyWhere return 1=0.
			getForeignConstraint();
			if (foreignConstraint != null) {
				getForeignConstraintColumns();
				columnDescs = resolveConstraintColumns(myViewModel);
			}

			try {
				// The frame does not preselect its first row, every column has selectEnabled
				// cleared, and only rows passing the foreign key condition are loaded.
				final ViewFrame viewFrame =
					ViewFrameGenerator
						.generator(myViewModel.getViewContext())
						.viewName(element)
						.viewModifier((viewContext, viewDesc) -> viewDesc.setSelectFirst(false))
						.columnModifier((viewName, columnDescsToModify) -> Arrays
							.stream(columnDescsToModify)
							.forEach(columnDesc -> columnDesc.selectEnabled = false))
						.andWhere(makeForeignKeyWhere())
						.generateViewFrame();

				// An empty result, including the 1=0 case, discards the frame and moves on to the
				// next view.
				if (viewFrame.getViewPanel().getViewModel().getRowCount() == 0) {
					viewFrame.dispose();
					continue;
				}

				viewFrame.setVisible(true);

				doOk();
				return;
			} catch (final ViewGeneratorException masked) {
				// A view that fails to generate is logged and the loop goes on.
				Loggers.logMaskedThrowable(LOGGER, masked);
			}
		}

		JOptionPane.showMessageDialog(this, Messages.i18n("XCNFCORE565"));
	}

	private void doSql() {

		// Adds a fresh read-only text area while the toggle is selected and removes it when
		// deselected, with pack resizing the dialog each time. The SQL, wrapped at about 72
		// characters, comes before a blank line and the error text; without SQL only the error
		// text shows.
		final Container contentPane = getContentPane();
		if (sqlButton.isSelected()) {
			textArea = new JTextArea(4, 50);
			final var sql = getFormattedSql(mySql, 72);
			textArea.setText((mySql == null ? "" : (sql + "\n\n")) + mySqlErr);
			textArea.setEditable(false);
			contentPane.add(textArea, BorderLayout.CENTER);
		} else {
			contentPane.remove(textArea);
		}
		pack();
	}

	private static String getFormattedSql(final String sql, final int width) {

		// Breaks a line only after a space or comma met once the line already holds more than
		// width characters. With width 72, 73 characters are copied unchanged; the next space or
		// comma is copied, a newline follows and the count restarts at zero. A line with no spaces
		// or commas is never broken.
		if (sql == null) {
			return null;
		}

		final StringBuilder formattedSql = new StringBuilder();
		final int length = sql.length();
		for (int i = 0, count = 0; i < length; i++) {
			final char currentChar = sql.charAt(i);
			if (count > width) {
				switch (currentChar) {
					case ' ':
					case ',':
						formattedSql.append(currentChar);
						formattedSql.append('\n');
						count = 0;
						break;
					default:
						formattedSql.append(currentChar);
						count += 1;
						break;
				}
			} else {
				formattedSql.append(currentChar);
				count += 1;
			}
		}

		return formattedSql.toString();
	}

	private void doOk() {

		// Hiding the dialog ends the modal wait in showSqlError; dispose frees its native
		// resources.
		setVisible(false);
		dispose();
	}

	// TODO Improve error parsing
	private void analyzeSql(final DbiException exc) {

		// When the first symbol is "ORA", the next one is skipped and the one after must be an
		// integer: 1, 1400, 1407 and 2292 have builders, and other numbers get a generic message
		// with the number. Any other first symbol gives a fixed message, and any exception during
		// parsing or metadata lookup yields XCNFCORE525 with that exception's message.
		String labelText;
		try {
			final var str = new Stream("");
			str.parse(exc.getMessage(), 1, 1, Symbol.EOF_SYM);
			Symbol sym = str.nextSymbol();

			if ("ORA".equals(sym.getValue())) {
				str.nextSymbol();
				sym = str.nextSymbol();
				// the error number must follow the "ORA" prefix
				if (sym.getType() != Symbol.INT_SYM) {
					throw unexpectedSymbol(sym);
				}
				final int err = Integer.parseInt(sym.getValue());
				switch (err) {
					case 1:
						labelText = uniqueConstraint(str);
						break;
					case 1400:
						labelText = insertNull();
						break;
					case 1407:
						labelText = updateNull();
						break;
					case 2292:
						labelText = integrityConstraint(str);
						break;
					default:
						labelText = MessageFormat.format(Messages.i18n("XCNFCORE515"), String.valueOf(err));
						break;
				}
			} else {
				labelText = Messages.i18n("XCNFCORE520");
			}
		} catch (final Exception exception) {
			LOGGER.debug("", exception);
			labelText = MessageFormat.format(Messages.i18n("XCNFCORE525"), exception.getMessage());
		}

		// The label is created only here, after its text is final, so build can add it.
		myLabel = new JLabel();
		myLabel.setText(labelText);
	}

	private String uniqueConstraint(final Stream str) {

		// Lists the columns of the violated constraint as this view shows them; the message
		// differs for zero, one or several columns, and zero also covers a constraint whose
		// columns this view cannot all map.
		final StringBuilder buf = new StringBuilder();
		addHead(buf);

		getConstraint(str);
		getConstraintColumns();
		final AbstractColumnDesc[] resolvedConstraintColumns = resolveConstraintColumns(myViewModel);

		switch (resolvedConstraintColumns.length) {
			case 0:
				buf.append(Messages.i18n("XCNFCORE530"));
				break;
			case 1:
				buf.append(MessageFormat.format(Messages.i18n("XCNFCORE535"), addColumns(resolvedConstraintColumns)));
				break;
			default:
				buf.append(MessageFormat.format(Messages.i18n("XCNFCORE540"), addColumns(resolvedConstraintColumns)));
				break;
		}

		addTail(buf);
		return buf.toString();
	}

	private void getConstraint(final Stream str) {

		// Expects text like "(schema.name)": skips to the first left parenthesis, then requires a
		// name, a period and a name. Reaching end of input first leaves both fields null, and a
		// mismatch after the parenthesis throws.
		constraintSchema = null;
		constraint = null;
		Symbol sym = str.nextSymbol();

		// skip ahead to the symbol preceding "schema<separator>constraint"
		while (sym.getType() != Symbol.LPARENTH_SYM) {
			if (sym.getType() == Symbol.EOF_SYM) {
				return;
			}
			sym = str.nextSymbol();
		}
		sym = str.nextSymbol();
		if (!Symbol.isNameOrKeyw(sym.getType())) {
			throw unexpectedSymbol(sym);
		}
		constraintSchema = sym.getValue();
		sym = str.nextSymbol();
		if (sym.getType() != Symbol.PERIOD_SYM) {
			throw unexpectedSymbol(sym);
		}
		sym = str.nextSymbol();
		if (!Symbol.isNameOrKeyw(sym.getType())) {
			throw unexpectedSymbol(sym);
		}
		constraint = sym.getValue();
	}

	private static IllegalArgumentException unexpectedSymbol(final Symbol symbol) {

		// The symbol value reaches the label through the catch block in analyzeSql.
		return new IllegalArgumentException("unexpected item: " + symbol.getValue());
	}

	private void getForeignConstraint() {

		// Reads R_OWNER and R_CONSTRAINT_NAME of the parsed constraint; zero or several matching
		// rows clear both foreign fields.
		final String schemaWhereTerm = SqlTools.toEqualsCondition("OWNER", SqlTools.toSQLString(constraintSchema));

		final ViewModel model = ViewModelGenerator
			.generator(myViewModel.getViewContext())
			.viewName("XDBA_CONSTRAINTS")
			.andWhere(ownerColumnEquals(constraintSchema))
			.andWhere(constraintNameColumnEquals(constraint))
			.generateViewModel();
		if (model.getRowCount() == 1) {
			foreignConstraintSchema = ViewModels.getValueAt(model,
															0,
															"R_OWNER",
															String.class);
			foreignConstraint = ViewModels.getValueAt(model,
													  0,
													  "R_CONSTRAINT_NAME",
													  String.class);
		} else {
			foreignConstraintSchema = null;
			foreignConstraint = null;
		}
	}

	private void getConstraintColumns() {

		getConstraintColumns(constraintSchema, constraint);
	}

	private void getForeignConstraintColumns() {
		getConstraintColumns(foreignConstraintSchema, foreignConstraint);
	}

	private void getConstraintColumns(final String constraintOwner,
									  final String constraintName) {

		// Fills constraintColumns and constraintTables with one entry per row, so no rows give two
		// empty arrays.
		final ViewModel model =
			ViewModelGenerator
				.generator(myViewModel.getViewContext())
				.viewName("XDBA_CONS_COLUMNS")
				.where(ownerColumnEquals(constraintOwner))
				.andWhere(constraintNameColumnEquals(constraintName))
				.generateViewModel();
		final int rows = model.getRowCount();
		constraintColumns = new String[rows];
		constraintTables = new String[rows];
		final int columnNameIndex = ViewModels.findColumn(model, "COLUMN_NAME");
		final int tableNameIndex = ViewModels.findColumn(model, "TABLE_NAME");
		for (int rowIndex = 0; rowIndex < rows; rowIndex += 1) {
			constraintColumns[rowIndex] =
				ViewModels.getValueAt(model, rowIndex, columnNameIndex, String.class);
			constraintTables[rowIndex] =
				ViewModels.getValueAt(model, rowIndex, tableNameIndex, String.class);
		}
	}

	private AbstractColumnDesc[] resolveConstraintColumns(final ViewModel model) {

		// All or nothing: for column i, the first access descriptor whose table equals
		// constraintTables[i] supplies a table synonym, and the first model column with that
		// synonym and database column constraintColumns[i] is taken. Example: columns A and B on
		// table T with synonym t; if the model has t.A but not t.B, an empty array is returned, as
		// it is when T has no access descriptor.
		final AbstractColumnDesc[] constraintColumnDescs = new AbstractColumnDesc[constraintColumns.length];
		final ViewDesc viewDesc = model.getViewDesc();
		for (int i = 0; i < constraintColumnDescs.length; i += 1) {
			final AccessDesc[] accessDescs = viewDesc.ad;
			final String constraintTable = constraintTables[i];
			Optional<AccessDesc> accessDesc;
			accessDesc = Arrays.stream(accessDescs)
					.filter(element -> element.getDbTable().equals(constraintTable))
					.findFirst();
			if (accessDesc.isEmpty()) {
				return new AbstractColumnDesc[0];
			}

			final String tableSyn = accessDesc.get().getTableSyn();
			final int columns = model.getColumnCount();
			for (int k = 0; k < columns; k += 1) {
				final AbstractColumnDesc columnDesc = model.getColumnDesc(k);
				if (columnDesc.tableSyn != null && columnDesc.dbColumn != null &&
					columnDesc.tableSyn.equals(tableSyn) &&
					columnDesc.dbColumn.equals(constraintColumns[i])) {

					constraintColumnDescs[i] = columnDesc;
					break;
				}
			}
		}

		return Arrays.stream(constraintColumnDescs).anyMatch(Objects::isNull)
			? new AbstractColumnDesc[0]
			: constraintColumnDescs;
	}

	private String insertNull() {

		// insertNull and updateNull differ only in the message key around the same column list.
		final StringBuilder buf = new StringBuilder();
		addHead(buf);
		buf.append(MessageFormat.format(Messages.i18n("XCNFCORE545"), addNullColumns()));
		addTail(buf);
		return buf.toString();
	}

	private String updateNull() {

		final StringBuilder buf = new StringBuilder();
		addHead(buf);
		buf.append(MessageFormat.format(Messages.i18n("XCNFCORE550"), addNullColumns()));
		addTail(buf);
		return buf.toString();
	}

	private StringBuilder addNullColumns() {

		// Two passes with the same test, the first building the HTML list and counting, the second
		// filling columnNames sized to that count. A column is listed when it is declared not null
		// but its value in myRow is null.
		final StringBuilder buf = new StringBuilder();
		int count = 0;
		final int columns = myViewModel.getColumnCount();
		for (int k = 0; k < columns; k += 1) {
			final AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(k);
			if (columnDesc.isNotNull()) {
				final Object cellValue = myViewModel.getValueAt(myRow, k);
				if (cellValue == null) {
					addNewline(buf);
					addIndent(buf, INDENT);
					buf.append("- ");
					addColumnName(buf, columnDesc);
					count += 1;
				}
			}
		}
		columnNames = new String[count];
		count = 0;
		for (int k = 0; k < columns; k += 1) {
			final AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(k);
			if (columnDesc.isNotNull()) {
				final Object cellValue = myViewModel.getValueAt(myRow, k);
				if (cellValue == null) {
					columnNames[count++] = columnDesc.columnName;
				}
			}
		}
		return buf;
	}

	private StringBuilder addColumns(final AbstractColumnDesc[] columnDescs) {

		// Builds one indented line per descriptor and keeps columnNames parallel to the array.
		final StringBuilder buf = new StringBuilder();
		columnNames = new String[columnDescs.length];
		for (int k = 0; k < columnDescs.length; k += 1) {
			addNewline(buf);
			addIndent(buf, INDENT);
			buf.append("- ");
			addColumnName(buf, columnDescs[k]);
			columnNames[k] = columnDescs[k].columnName;
		}
		return buf;
	}

	private static void addColumnName(final StringBuilder buf,
									  final AbstractColumnDesc columnDesc) {

		// Shows the bare name when it equals the label, otherwise the label passed through
		// Strings.trimHtmlTagsFrom followed by the name in parentheses.
		if (columnDesc.columnName.equals(columnDesc.columnLabel)) {
			buf.append(columnDesc.columnName);
		} else {
			buf.append(Strings.trimHtmlTagsFrom(columnDesc.columnLabel));
			buf.append('(');
			buf.append(columnDesc.columnName);
			buf.append(')');
		}
	}

	private static void addHead(final StringBuilder buf) {

		// addHead and addTail wrap the text in html tags so the JLabel renders the br and nbsp
		// entities as HTML.
		buf.append("<html>");
	}

	private static void addNewline(final StringBuilder buf) {

		buf.append("<br>");
	}

	private static void addIndent(final StringBuilder buf,
								  final int indent) {

		// With INDENT at 4 this appends four &nbsp; entities.
		for (int i = 0; i < indent; i += 1) {
			buf.append("&nbsp;");
		}
	}

	private static void addTail(final StringBuilder buf) {

		buf.append("</html>");
	}

	private String integrityConstraint(final Stream str) {

		// Resets the column state, parses the constraint and looks up views built on its first
		// column; finding any enables the show button for build.
		columnNames = null;
		columnDescs = new AbstractColumnDesc[0];

		final StringBuilder buf = new StringBuilder();
		addHead(buf);

		getConstraint(str);
		getConstraintView();
		if (foreignViews != null) {
			buf.append(Messages.i18n("XCNFCORE555"));
			hasShowButton = true;
		} else {
			buf.append(Messages.i18n("XCNFCORE560"));
		}

		addTail(buf);
		return buf.toString();
	}

	private void getConstraintView() {

		// Takes the first column and table of the constraint from XDBA_CONS_COLUMNS and asks
		// XConstraintView for views containing them. Both values go into quoted literals with
		// single quotes doubled, so O'X becomes 'O''X'. Zero rows leave foreignViews null.
		foreignViews = null;
		ViewModel model =
			ViewModelGenerator
				.generator(myViewModel.getViewContext())
				.viewName("XDBA_CONS_COLUMNS")
				.where(ownerColumnEquals(constraintSchema))
				.andWhere(constraintNameColumnEquals(constraint))
				.generateViewModel();
		final int columnNameIndex = ViewModels.findColumn(model, "COLUMN_NAME");
		final String columnName = (String)model.getValueAt(0, columnNameIndex);
		final int tableNameIndex = ViewModels.findColumn(model, "TABLE_NAME");
		final String tableName = (String)model.getValueAt(0, tableNameIndex);
		model = ViewModelGenerator
				.generator(myViewModel.getViewContext())
				.viewName("XConstraintView")
				.andWhere("C.DB_COLUMN='" + String.valueOf(columnName).replace("'", "''") + "'")
				.andWhere("T.DB_TABLE='" + String.valueOf(tableName).replace("'", "''") + "'")
				.generateViewModel();

		final int rows = model.getRowCount();
		if (rows > 0) {
			foreignViews = new String[rows];
			final int viewNameIndex = ViewModels.findColumn(model, "VIEW_NAME");
			for (int rowIndex = 0; rowIndex < rows; rowIndex += 1) {
				foreignViews[rowIndex] =
					ViewModels.getValueAt(model, rowIndex, viewNameIndex, String.class);
			}
		}
	}

	private static String ownerColumnEquals(final String owner) {

		// Builds an equality condition on OWNER, and the next method one on CONSTRAINT_NAME, with
		// values turned into SQL literals by SqlTools.
		return SqlTools.toEqualsCondition("OWNER", SqlTools.toSQLString(owner));
	}

	private static String constraintNameColumnEquals(final String constraint) {

		return SqlTools.toEqualsCondition("CONSTRAINT_NAME", SqlTools.toSQLString(constraint));
	}

	private String makeForeignKeyWhere() {

		// Joins one equality per column pair with a newline and AND, so two pairs give term0, a
		// newline, "AND " and term1. When either array is empty the result is 1=0, which matches
		// nothing.
		if (columnDescs.length == 0 || foreignColumnDescs.length == 0) {
			return "1=0"; // nothing will be found
		}

		return IntStream
			.range(0, foreignColumnDescs.length)
			.mapToObj(this::makeForeignColumnEqualsTerm)
			.collect(Collectors.joining("\nAND "));
	}

	private String makeForeignColumnEqualsTerm(final int index) {

		// Compares the foreign view's qualified column with the failing row's value in the paired
		// column of this view, as rendered by storeValue.
		return ColumnDescs.qualifiedColumnNameOf(foreignColumnDescs[index])
				+ "="
				+ columnDescs[index].storeValue(myViewModel.getValueAt(myRow,
																	   columnDescs[index].columnIndex));
	}
}
