/*
 * Reads an exchange specification and its list of views from the database and asks the user for an
 * import directory, leaving the results in protected fields for subclasses. loadExchangeSpec
 * fetches the XCNF_EXCHANGE row for the exchange name and fills the profile, export format, file
 * extension and the insert, update and delete flags. loadExchangeViews fetches the
 * XCNF_EXCHANGE_VIEW rows into parallel arrays, one slot per view. getDirPath sets myDirPath,
 * which stays null when the user chooses nothing; file paths are built from it and myExportExt, so
 * both loaders and getDirPath must run first.
 */
package xcnf.importPackage;

import java.awt.Component;
import java.io.IOException;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.ExportFormat;
import xcnf.core.swing.filechooser.ExtensionFileFilter;
import xcnf.core.swing.filechooser.XJFileChooser;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.table.TableModels;

public class Exchange {

	// ////////////////////////////////////////////////////////////
	// CONSTR
	// ////////////////////////////////////////////////////////////

	public Exchange(final ViewContext context, final String exchangeName, final Component locator) {
		myExchangeName = exchangeName;

		myLocator = locator;
		this.context = context;
		myFileChooser = new XJFileChooser(context, false, true);
		myFileChooser.setDialogTitle("Import Verzeichnis");
	}

	// ////////////////////////////////////////////////////////////
	// UTIL
	// ////////////////////////////////////////////////////////////

	protected void getDirPath() throws UserErrorException {
		ExtensionFileFilter fileFilter = new ExtensionFileFilter(ExtensionFileFilter.FileType.XML_EXCHANGE);
		myFileChooser.addFilter(fileFilter);
		// A null path means the chooser returned nothing; myDirPath is left null and callers test
		// for that.
		myDirPath = myFileChooser.getSelectedPath(myLocator);
		if (myDirPath == null) {
			return;
		}
		// A path ending in ".xml" is a picked file, not a directory, so it is rejected with a
		// user-facing error; for example "/data/exch/a.xml" throws.
		if (myDirPath.endsWith(".xml")) {
			throw new UserErrorException("Geben Sie ein Verzeichnis an!");
		}

		// The trailing slash lets a file name be appended directly: "/data/exch" becomes
		// "/data/exch/".
		myDirPath += "/";
	}

	// doubles single quotes so the value can be used inside an SQL string literal
	private static String escapeSql(final String value) {
		// For example O'Neil becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	// ////////////////////////////////////////////////////////////
	// LOADING
	// ////////////////////////////////////////////////////////////

	protected void loadExchangeSpec() throws Exception {

		ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_EXCHANGE").noData()
				.generateViewModel();
		model.refresh("exchange_name = '" + escapeSql(myExchangeName) + "'");
		// Without a matching row there is nothing to import; if several rows match, only row 0 is
		// read.
		if (model.getRowCount() == 0) {
			throw new Exception("Unkown Exchange Spec. " + myExchangeName);
		}
		// The Integer is unboxed into an int field, so PROFILE_NR must hold a value.
		myProfileNr = (Integer) ViewModels.getValueAt(model, 0, "PROFILE_NR");
		myProfileName = (String) ViewModels.getValueAt(model, 0, "PROFILE_NAME");
		Integer exportFormat = (Integer) ViewModels.getValueAt(model, 0, "EXPORT_FORMAT");
		// A missing EXPORT_FORMAT falls back to format 3.
		myExportFormat = exportFormat != null ? exportFormat.intValue() : 3;
		getFileExtension(myExportFormat);
		// These Booleans are unboxed into boolean fields, so the three columns must not be null.
		myInserts = (Boolean) ViewModels.getValueAt(model, 0, "INSERTS");
		myUpdates = (Boolean) ViewModels.getValueAt(model, 0, "UPDATES");
		myDeletes = (Boolean) ViewModels.getValueAt(model, 0, "DELETES");
	}



	private void getFileExtension(final int exportFormat) {

		// The extension is looked up from the format number through ExportFormat and stored for
		// building import file names.
		myExportExt = (String) new ExportFormat(null).getValue(exportFormat);
	}



	protected void loadExchangeViews() throws IOException {

		ViewModel model = ViewModelGenerator.generator(context).viewName("XCNF_EXCHANGE_VIEW").noData()
				.generateViewModel();
		model.refresh("exchange_name='" + escapeSql(myExchangeName) + "'");
		int rows = model.getRowCount();

		// The four arrays have one slot per fetched row, in the query's row order, which
		// ExchangeImport walks forwards and backwards.
		myViewName = new String[rows];
		myFileName = new String[rows];
		myDisplay = new boolean[rows];
		myWhereTerm = new String[rows];

		int viewIndex = model.findColumn("VIEW_NAME");
		int fileIndex = model.findColumn("FILE_NAME");
		int displayIndex = model.findColumn("DISPLAY");
		int whereTermIndex = model.findColumn("WHERE_TERM");

		for (int i = 0; i < rows; i++) {
			myViewName[i] = (String) model.getValueAt(i, viewIndex);
			myFileName[i] = (String) model.getValueAt(i, fileIndex);
			// Without a FILE_NAME the file name is derived from the view name via
			// Utilities.stringToJava.
			if (myFileName[i] == null) {
				myFileName[i] = Utilities.stringToJava(myViewName[i], true);
			}
			// DISPLAY is unboxed, so it must not be null.
			myDisplay[i] = ((Boolean) model.getValueAt(i, displayIndex)).booleanValue();
			myWhereTerm[i] = (String) TableModels.getValueAtQuietly(model, i, whereTermIndex);
		}

	}

	/**
	 * Turns off selectEnabled on every column description it is given; ExchangeImport applies it
	 * when generating each destination model.
	 */
	public static final class DisableSelectModifier implements ColumnDescModifier {

		@Override
		public void modifyColumnDescs(final String viewName, final AbstractColumnDesc[] columnDescs) {
			for (final AbstractColumnDesc columnDesc : columnDescs) {
				columnDesc.selectEnabled = false;
			}
		}
	}

	// ////////////////////////////////////////////////////////////
	// INSTANCE MEMBERS
	// ////////////////////////////////////////////////////////////

	// comes from exchange
	private final String myExchangeName;

	protected final Component myLocator;

	protected final ViewContext context;

	protected int myProfileNr;

	protected String myProfileName;

	protected int myExportFormat;

	protected String myExportExt;

	protected boolean myInserts;

	protected boolean myUpdates;

	protected boolean myDeletes;

	// views

	protected String[] myViewName;

	protected String[] myFileName;

	protected boolean[] myDisplay;

	protected String[] myWhereTerm;

	// file choosing

	private final XJFileChooser myFileChooser;

	/**
	 * Null until getDirPath succeeds; afterwards it ends with "/".
	 */
	protected String myDirPath;

}
