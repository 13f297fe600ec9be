/*
 * Imports an exchange: loads the spec and view list, asks for a directory, optionally previews
 * each view, then merges file data into the database. For each view a ViewMerger pairs a
 * destination model, loaded from the database, with a source model parsed from the view's XML
 * file, plus key and column index maps matched by column name. Views flagged for display are shown
 * in ExchangeImportDialog first, and a cancel there ends the import before anything is written.
 * The writing runs in one transaction: deletes over all views in reverse order, then inserts and
 * updates in forward order.
 */
package xcnf.importPackage;

import java.awt.Component;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.exportPackage.XcnfXmlImport;

public final class ExchangeImport extends Exchange {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	// ////////////////////////////////////////////////////////////
	// CONSTR
	// ////////////////////////////////////////////////////////////

	public ExchangeImport(final ViewContext context, final String exchangeName, final Component locator) {
		super(context, exchangeName, locator);
	}

	// ////////////////////////////////////////////////////////////
	// IMPORT
	// ////////////////////////////////////////////////////////////

	public void doImport() throws Exception {
		// get exchange-spec
		loadExchangeSpec();

		// views
		loadExchangeViews();

		// No views configured means there is nothing to ask for or merge.
		if (myViewName.length == 0) {
			return;
		}

		getDirPath();
		// The user chose no directory, so the import stops.
		if (myDirPath == null) {
			return;
		}

		// if displaying, then build merge views first; dialog gets set to
		// cancelled, if a button "Cancel" is pressed
		for (int i = 0; i < myViewName.length; i++) {
			// A cancel in any preview stops the whole import before the transaction starts.
			if (displayImport(i)) {
				return;
			}
		}

		// execution
		ViewContexts.applyInTransaction(context, ctx1 -> {
			// first apply deletes for all views in reverse order
			if (myDeletes) {
				// Deletes run from the last view to the first; with three views the order is 2, 1,
				// 0.
				for (int i = myViewName.length - 1; i >= 0; i--) {
					importView(i, false, false, myDeletes);
				}
			}
			// proceed on views in traditional order
			if (myInserts || myUpdates) {
				for (int i = 0; i < myViewName.length; i++) {
					// Deletes are passed as false here so the second pass only inserts and
					// updates.
					importView(i, myInserts, myUpdates, false);
				}
			}
			// The transaction's result value is not used.
			return null;
		});
	}

	private boolean displayImport(final int index) throws IOException, UserErrorException {
		if (!myDisplay[index]) {
			return false;
		}
		// get merger to build the panel
		makeMerger(index);
		ViewPanel mergePanel = viewMerger[index].getMergePanel();
		ExchangeImportDialog dialog = new ExchangeImportDialog(mergePanel, myLocator);
		dialog.setVisible(true);
		dialog.dispose();
		// True when Cancel was pressed or the window was closed.
		return dialog.isCancelled();
	}

	private void makeMerger(final int index) throws IOException, UserErrorException {

		// Created lazily with one slot per view; a slot is overwritten each time makeMerger runs
		// for that view.
		if (viewMerger == null) {
			viewMerger = new ViewMerger[myViewName.length];
		}

		ViewModel dstModel = ViewModelGenerator.generator(context).viewName(myViewName[index])
				.columnModifier(new DisableSelectModifier()).noData().generateViewModel();
		// Work on the base model, then refresh it with no where term.
		dstModel = dstModel.getBaseModel();
		dstModel.refresh(null);

		// For example "/data/exch/" + "orders" + "." + "xml" gives "/data/exch/orders.xml".
		String filePath = myDirPath + myFileName[index] + "." + myExportExt;
		try (Reader reader = Files.newBufferedReader(Path.of(filePath))) {
			XcnfXmlImport imp = new XcnfXmlImport(reader);
			ViewModel srcModel = imp.importXml(null, context).getBaseModel();
			int[] srcKeyIndex = srcModel.getKeyIndizes();
			int[] srcIndex = imp.getColumns();
			// find analog data columns in dstModel
			int[] dstkeyIndex = dstModel.getKeyIndizes();
			int[] dstIndex = new int[srcIndex.length];
			for (int i = 0; i < srcIndex.length; i++) {
				// Each file column maps to the destination column of the same name, or -1 when the
				// source has no column or the destination lacks that name, which is also logged.
				if (srcIndex[i] != -1) {
					AbstractColumnDesc columnDesc = srcModel.getColumnDesc(srcIndex[i]);
					dstIndex[i] = dstModel.findColumn(columnDesc.columnName);
					if (dstIndex[i] == -1) {
						logger.warn("Expected destination column {} not found.", columnDesc.columnName);
					}
				}
				else {
					dstIndex[i] = -1;
				}
			}
			// merger to do the work
			viewMerger[index] = new ViewMerger(context, srcModel, srcKeyIndex, srcIndex, dstModel, dstkeyIndex,
					dstIndex);
		}
	}

	/**
	 * The merger is rebuilt on every call, so the insert/update pass reads the database again
	 * after the delete pass has run.
	 */
	final void importView(final int index, final boolean inserts, final boolean updates, final boolean deletes)
			throws Exception {
		// merge in database
		makeMerger(index);
		viewMerger[index].merge(inserts, updates, deletes);
	}

	// ////////////////////////////////////////////////////////////
	// INSTANCE MEMBERS
	// ////////////////////////////////////////////////////////////

	// Resulting merge-info, built up per view; used for displaying and merging
	private ViewMerger[] viewMerger;

}
