/*
 * Cascades copy and delete operations from one master row to the detail views reached through its
 * links. `setEnvironment` must be called first. `insertCopy` builds source and destination detail
 * models for each cascade-copy link and copies the source detail rows into the destination,
 * rewriting the link columns from the destination master row. `delete` loads the cascade-delete
 * details of the source row and deletes all their rows. `save` then saves whichever destination
 * models the last of those two operations prepared.
 */
package xcnf.core.view.panel;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModels;

public final class RelationHandler {
	private xcnf.core.view.panel.ViewPanel masterViewPanel;
	/**
	 * Master row whose details are read, or deleted in `delete`.
	 */
	private int srcRow;
	/**
	 * Master row whose values are written into the link columns of copied detail rows.
	 */
	private int dstRow;
	private LinkDesc[] linkDescs;
	/**
	 * Number of models in dstDetailModels. It is also reused as a fill index while the models are
	 * built.
	 */
	private int linkCount;
	private xcnf.core.view.model.ViewModel[] srcDetailModels;
	private xcnf.core.view.model.ViewModel[] dstDetailModels;
	private ViewDesc[] detailViewDesc;
	/**
	 * Distinct master column names used by any cascade-copy link. masterLinkIndex holds their
	 * indices in the master model, in the same order.
	 */
	private List<String> masterLinkColumn;
	private int[] masterLinkIndex;

	/**
	 * Must precede insertCopy and delete, which read all four values.
	 */
	void setEnvironment(final xcnf.core.view.panel.ViewPanel masterViewPanel_, int srcRow_, int dstRow_, LinkDesc[] linkDescs_) {
		masterViewPanel = masterViewPanel_;
		srcRow = srcRow_;
		dstRow = dstRow_;
		linkDescs = linkDescs_;
	}

	/**
	 * The order matters. The counts size the model arrays, and the master column indices must
	 * exist before any rows are copied. `count` indexes the models, while `i` indexes all links,
	 * including those that are not cascaded.
	 */
	boolean insertCopy() {
		initalizeLinkCount();
		initalizeMasterLink();
		buildModels();

		int count = 0;
		for (int i = 0; i < linkDescs.length; i++) {
			if (linkDescs[i].cascadeCopy) {
				insertIntoModel(count++, i);
			}
		}
		return false;
	}

	private void initalizeLinkCount() {
		linkCount = 0;
		for (LinkDesc linkDesc2 : linkDescs) {
			if (linkDesc2.cascadeCopy) {
				linkCount++;
			}
		}
	}

	private void buildModels() {
		final int links = linkDescs.length;
		srcDetailModels = new xcnf.core.view.model.ViewModel[linkCount];
		dstDetailModels = new xcnf.core.view.model.ViewModel[linkCount];
		detailViewDesc = new ViewDesc[linkCount];

		// Reset so that it can serve as the fill index. When the loop ends it equals the count
		// again.
		linkCount = 0;
		for (int i = 0; i < links; i++) {
			final String detailView = linkDescs[i].detailView;
			if (linkDescs[i].cascadeCopy) {
				final String whereTemplate = linkDescs[i].whereTemplate;

				final xcnf.core.view.generator.ViewFrameGenerator srcDetailGenerator = xcnf.core.view.generator.ViewFrameGenerator.generator(masterViewPanel.getViewContext());
				if (linkDescs[i].viewModifier != null) {
					srcDetailGenerator.viewModifier(new xcnf.cnfViewPackage.LinkModifier(masterViewPanel.getViewModel(), srcRow, masterViewPanel.getViewModel(), linkDescs[i].viewModifier));
				}
				if (linkDescs[i].columnModifier != null) {
					srcDetailGenerator.columnModifier(new SimpleColumnDescModifier(linkDescs[i].columnModifier));
				}
				srcDetailGenerator.setMasterPanel(masterViewPanel, linkDescs[i]);
				srcDetailGenerator.noData();
				srcDetailGenerator.viewName(detailView);

				if (whereTemplate != null) {
					// Only "@" templates can be resolved here. Any other template aborts the copy.
					if (!whereTemplate.startsWith("@"))
						throw new IllegalStateException("can't cascade for link with where-template to" + detailView);
					srcDetailGenerator.resolveQuery('@', getReplace(whereTemplate, masterViewPanel.getViewModel(), srcRow));
				}

				srcDetailModels[linkCount] = srcDetailGenerator.generateViewModel();
				try {
					// The source model is tied to srcRow and refreshed so that it holds that row's
					// existing detail rows before they are copied.
					srcDetailModels[linkCount].setMasterRow(srcRow);
					srcDetailModels[linkCount].refresh(null);
				} catch (IOException failure) {
					throw new IllegalStateException("can't refresh detail model", failure);
				}

				detailViewDesc[linkCount] = srcDetailGenerator.getViewDesc();
				// With a sort column, copies go into a separate model built without data.
				// Otherwise they are inserted into the source model itself.
				if (detailViewDesc[linkCount].getSortColumn() != null) {
					final xcnf.core.view.generator.ViewFrameGenerator dstDetailGenerator = xcnf.core.view.generator.ViewFrameGenerator.generator(masterViewPanel.getViewContext());
					if (linkDescs[i].viewModifier != null) {
						dstDetailGenerator.viewModifier(new xcnf.cnfViewPackage.LinkModifier(masterViewPanel.getViewModel(), srcRow, masterViewPanel.getViewModel(), linkDescs[i].viewModifier));
					}
					dstDetailGenerator.setMasterPanel(masterViewPanel, srcRow, linkDescs[i]);
					dstDetailGenerator.viewName(detailView);
					if (whereTemplate != null) {
						if (!whereTemplate.startsWith("@"))
							throw new IllegalStateException("can't cascade for link with where-template to" + detailView);
						dstDetailGenerator.resolveQuery('@', getReplace(whereTemplate, masterViewPanel.getViewModel(), srcRow));
					}
					dstDetailGenerator.noData();
					dstDetailModels[linkCount] = dstDetailGenerator.generateViewModel();
					dstDetailModels[linkCount].setMasterModel(masterViewPanel.getViewModel().getBaseModel(), masterViewPanel.getViewModel().getBaseRow(srcRow), linkDescs[i]);

				} else {
					dstDetailModels[linkCount] = srcDetailModels[linkCount];
				}
				srcDetailModels[linkCount].setMasterModel(masterViewPanel.getViewModel().getBaseModel(), masterViewPanel.getViewModel().getBaseRow(srcRow), linkDescs[i]);
				linkCount++;
			}
		}
	}

	/**
	 * For example, links (ID to A_ID) and (ID to B_ID, TYPE to B_TYPE) give [ID, TYPE] and their
	 * two master indices.
	 */
	private void initalizeMasterLink() {
		if (linkCount == 0)
			return;

		xcnf.core.view.model.ViewModel masterModel = masterViewPanel.getViewModel();

		masterLinkColumn = new ArrayList<>();
		for (LinkDesc element : linkDescs) {
			if (element.cascadeCopy) {
				LinkColumnDesc[] lcd = element.linkColumn;
				for (LinkColumnDesc element2 : lcd) {
					String name = element2.masterColumn;
					if (masterLinkColumn.indexOf(name) == -1)
						masterLinkColumn.add(name);
				}
			}
		}

		int size = masterLinkColumn.size();
		masterLinkIndex = new int[size];
		for (int k = 0; k < size; k++) {
			String columnName = masterLinkColumn.get(k);
			masterLinkIndex[k] = masterModel.findColumn(columnName);
			if (masterLinkIndex[k] == -1)
				throw new IllegalStateException("can't find detail column " + columnName);
		}
	}

	/**
	 * modelIndex is the position among cascade-copy links, and linkIndex is the position in
	 * linkDescs. Column indices found in the source model are used on the destination model.
	 */
	private void insertIntoModel(int modelIndex, int linkIndex) {
		xcnf.core.view.model.ViewModel srcDetailModel = srcDetailModels[modelIndex];
		LinkColumnDesc[] linkColumnDesc = linkDescs[linkIndex].linkColumn;
		int linkColumnCount = linkColumnDesc.length;
		int[] detailColumnIndex = new int[linkColumnCount];
		int[] masterColumnIndex = new int[linkColumnCount];

		for (int i = 0; i < linkColumnCount; i++) {
			detailColumnIndex[i] = srcDetailModel.findColumn(linkColumnDesc[i].detailColumn);

			if (detailColumnIndex[i] == -1) {
				throw new IllegalStateException("can't find detail column " + linkColumnDesc[i].detailColumn);
			}

			masterColumnIndex[i] = masterLinkIndex[masterLinkColumn.indexOf(linkColumnDesc[i].masterColumn)];
		}

		boolean[] copyDetail = getDetailCopy(detailViewDesc[modelIndex], srcDetailModel);
		int dmColumns = srcDetailModel.getColumnCount();
		// Read once before inserting, so the loop covers only the rows that existed beforehand.
		int dmRows = srcDetailModel.getRowCount();

		xcnf.core.view.model.ViewModel dstDetailModel = dstDetailModels[modelIndex];
		for (int i = 0; i < dmRows; i++) {
			int newRow = dstDetailModel.insertRow();

			for (int k = 0; k < dmColumns; k++) {
				if (copyDetail[k]) {
					final Object copyValue = srcDetailModel.getValueAt(i, k);
					dstDetailModel.setValueAt(copyValue, newRow, k);
				}
			}

			xcnf.core.view.model.ViewModel masterModel = masterViewPanel.getViewModel();
			// Overwrites the link columns after the general copy, so each copy belongs to dstRow
			// rather than srcRow.
			for (int k = 0; k < linkColumnCount; k++) {
				final Object value = masterModel.getValueAt(dstRow, masterColumnIndex[k]);
				dstDetailModel.setValueAt(value, newRow, detailColumnIndex[k]);
			}
		}
	}

	/**
	 * Parses the detail view's dup-columns list. By default every column is copied and each listed
	 * column is excluded. "$p" clears all flags, so only columns listed after it are copied, and
	 * ":" ends the list. For example, `$p NAME QTY` copies only NAME and QTY.
	 */
	private static boolean[] getDetailCopy(ViewDesc detailViewDesc, xcnf.core.view.model.ViewModel detailModel) {
		int columns = detailModel.getColumnCount();
		boolean[] detailCopy = new boolean[columns];
		Arrays.fill(detailCopy, true);
		boolean positive = false;

		if (detailViewDesc.getDupColumns() != null) {
			StringTokenizer tokenizer = new StringTokenizer(detailViewDesc.getDupColumns());
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();

				if (":".equals(token)) {
					break;
				}
				if ("$p".equals(token)) {
					positive = true;
					Arrays.fill(detailCopy, false);
					continue;
				}
				int index = detailModel.findColumn(token);
				if (index == -1)
					throw new IllegalStateException("invalid master column " + token);

				detailCopy[index] = positive;
			}
		}
		return detailCopy;
	}

	/**
	 * Rebuilds dstDetailModels for the cascade-delete links and leaves linkCount at their number,
	 * so that save afterwards saves these models.
	 */
	void delete(boolean refresh) {
		linkCount = 0;
		for (LinkDesc linkDesc2 : linkDescs) {
			if (linkDesc2.cascadeDelete) {
				linkCount++;
			}
		}
		dstDetailModels = new xcnf.core.view.model.ViewModel[linkCount];

		linkCount = 0;
		for (LinkDesc linkDesc : linkDescs) {
			if (linkDesc.cascadeDelete) {
				try {

					final String whereTemplate = linkDesc.whereTemplate;

					final xcnf.core.view.generator.ViewFrameGenerator generator = xcnf.core.view.generator.ViewFrameGenerator.generator(masterViewPanel.getViewContext());
					generator.setMasterPanel(masterViewPanel, srcRow, linkDesc);
					generator.viewName(linkDesc.detailView);
					generator.viewModifier((viewContext, viewDesc) -> {
						viewDesc.setSelectFirst(false);
						return;
					});
					generator.noData();

					if (whereTemplate != null) {
						// "@" templates are resolved into the query. Other templates become an
						// extra where condition built from the master row.
						if (whereTemplate.startsWith("@")) {
							generator.resolveQuery('@', getReplace(whereTemplate, masterViewPanel.getViewModel(), srcRow));
						} else {
							generator.andWhere(Utilities.buildWhere(whereTemplate, '@', masterViewPanel.getViewModel(), srcRow));
						}
					}
					xcnf.core.view.model.ViewModel viewModel = generator.generateViewModel();
					viewModel.setMasterRow(srcRow);
					viewModel.refresh(null);
					viewModel.setMasterModel(masterViewPanel.getViewModel().getBaseModel(), masterViewPanel.getViewModel().getBaseRow(srcRow), generator.getLinkDesc());
					if (refresh) {
						viewModel.refresh(null);
					}
					dstDetailModels[linkCount++] = viewModel;

					// Deletes from the last row to the first, so the remaining indices do not
					// shift.
					int delRows = viewModel.getRowCount();
					for (int k = delRows - 1; k >= 0; k--)
						viewModel.deleteRow(k);
				} catch (IOException failure) {
					throw new IllegalStateException("can't make detail model: " + linkDesc.detailView, failure);
				}
			}
		}
	}

	/**
	 * Saves the models prepared by the most recent insertCopy or delete, in link order.
	 */
	void save(boolean commit) throws Exception {
		for (int i = 0; i < linkCount; i++) {
			dstDetailModels[i].save(commit);
		}
	}

	private static String[] getReplace(String template, xcnf.core.view.model.ViewModel model, int row) {
		return Splitter.on(CharMatcher.whitespace()) //
		.omitEmptyStrings() //
		.splitToList(template)//
		.stream() //
		.map(token -> token.substring(1)) //
		.map(columnName -> {//
			final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(model, columnName);
			final Object value = ViewModels.getValueAt(model, row, columnName);
			return columnDesc.storeValue(value);
		}) //
		.toArray(String[]::new);
	}

}
