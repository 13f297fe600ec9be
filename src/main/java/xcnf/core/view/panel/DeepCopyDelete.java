package xcnf.core.view.panel;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Copy and delete of master rows together with the rows of their detail views (links with
 * cascadeCopy / cascadeDelete), for views with the new cascade handling. The changes are made in
 * the models at once and stored with the next commit of the panel: storeDelete before the master
 * rows are stored, storeCopy after them, so the copied detail rows get the keys of the stored
 * master rows.
 */
public final class DeepCopyDelete {
    /**
     * The detail rows copied for one new master row.
     */
    private static final class DetailCopy {
        private final LinkDesc linkDesc;
        private final ViewModel detailModel;
        private final int masterRow;
        private final List<Integer> detailRows = new ArrayList<>();

        private DetailCopy(LinkDesc linkDesc, ViewModel detailModel, int masterRow) {
            this.linkDesc = linkDesc;
            this.detailModel = detailModel;
            this.masterRow = masterRow;
        }
    }

    private final ViewContext viewContext;
    private final ViewPanel viewPanel;
    /**
     * Depth of the master view below the panel's own view; 0 for the panel's view.
     */
    private final int level;
    private final ViewModel viewModel;
    private final LinkDesc[] linkDescs;

    private final List<DetailCopy> detailCopies = new ArrayList<>();
    private final List<ViewModel> deleteModels = new ArrayList<>();
    private final Map<String, ViewModel> dstDetailModels = new HashMap<>();

    public DeepCopyDelete(ViewContext viewContext, ViewPanel viewPanel, int level, ViewModel viewModel,
            LinkDesc[] linkDescs) {
        this.viewContext = viewContext;
        this.viewPanel = viewPanel;
        this.level = level;
        this.viewModel = viewModel;
        this.linkDescs = linkDescs == null ? new LinkDesc[0] : linkDescs;
    }

    /**
     * Copies the master row into a new row (columns as the view's dup-column spec says) and the
     * rows of every cascadeCopy link into new detail rows of the new master row.
     *
     * @return the model index of the new master row, or -1 if the copy was cancelled
     */
    public int copySingle(int srcRow) throws Exception {
        int dstRow = new CopyParams(viewPanel.getJTable(), viewPanel.getViewDesc(), viewModel).insertCopy(srcRow);
        if (dstRow == -1) {
            return -1;
        }
        for (LinkDesc linkDesc : linkDescs) {
            if (linkDesc.cascadeCopy) {
                ViewModel detailModel = loadDetailModel(linkDesc, srcRow);
                DetailCopy copy = new DetailCopy(linkDesc, detailModel, dstRow);
                CopyParams copyParams = new CopyParams(viewPanel.getJTable(), detailModel.getViewDesc(), detailModel);
                // Only the rows present before the copy are copied.
                int rows = detailModel.getRowCount();
                for (int row = 0; row < rows; row++) {
                    int newRow = copyParams.insertCopy(row);
                    if (newRow != -1) {
                        copy.detailRows.add(newRow);
                    }
                }
                setLinkValues(copy);
                detailCopies.add(copy);
                dstDetailModels.put(linkDesc.linkName, detailModel);
            }
        }
        return dstRow;
    }

    /**
     * Deletes the given rows of the model and, for every cascadeDelete link, all detail rows of
     * each of them.
     *
     * @return the number of master rows deleted
     */
    public int delete(ViewModel model, int[] rows) throws Exception {
        for (int row : rows) {
            for (LinkDesc linkDesc : linkDescs) {
                if (linkDesc.cascadeDelete) {
                    ViewModel detailModel = loadDetailModel(linkDesc, row);
                    // Deleting from the last row keeps the lower indices valid.
                    for (int detailRow = detailModel.getRowCount() - 1; detailRow >= 0; detailRow--) {
                        detailModel.deleteRow(detailRow);
                    }
                    deleteModels.add(detailModel);
                }
            }
        }
        model.deleteRows(rows);
        return rows.length;
    }

    /**
     * Stores the deleted detail rows, inside the caller's transaction.
     */
    public void storeDelete() throws Exception {
        for (ViewModel detailModel : deleteModels) {
            detailModel.save(false);
        }
        deleteModels.clear();
    }

    /**
     * Stores the copied detail rows, inside the caller's transaction. The link columns are set
     * again from the new master rows, which are stored by now.
     */
    public void storeCopy() throws Exception {
        for (DetailCopy copy : detailCopies) {
            setLinkValues(copy);
            copy.detailModel.save(false);
        }
        detailCopies.clear();
    }

    /**
     * @return the model that received the copied rows of the link with the given name, or null
     */
    public ViewModel getDstDetailModel(String linkName) {
        return dstDetailModels.get(linkName);
    }

    private void setLinkValues(DetailCopy copy) {
        for (LinkColumnDesc linkColumn : copy.linkDesc.linkColumn) {
            Object value = ViewModels.getValueAt(viewModel, copy.masterRow, linkColumn.masterColumn);
            int detailColumn = copy.detailModel.findColumn(linkColumn.detailColumn);
            if (detailColumn == -1) {
                throw new IllegalStateException("can't find detail column " + linkColumn.detailColumn);
            }
            for (int detailRow : copy.detailRows) {
                copy.detailModel.setValueAt(value, detailRow, detailColumn);
            }
        }
    }

    /**
     * Loads the rows of the detail view of the link that belong to the given master row.
     */
    private ViewModel loadDetailModel(LinkDesc linkDesc, int masterRow) throws Exception {
        ViewFrameGenerator generator = ViewFrameGenerator.generator(viewContext);
        generator.setMasterPanel(viewPanel, masterRow, linkDesc);
        generator.viewName(linkDesc.detailView);
        generator.viewModifier((ctx, viewDesc) -> viewDesc.setSelectFirst(false));
        generator.noData();
        String whereTemplate = linkDesc.whereTemplate;
        if (whereTemplate != null) {
            if (whereTemplate.startsWith("@")) {
                generator.resolveQuery('@', getReplace(whereTemplate, masterRow));
            } else {
                generator.andWhere(Utilities.buildWhere(whereTemplate, '@', viewModel, masterRow));
            }
        }
        ViewModel detailModel = generator.generateViewModel();
        detailModel.setMasterRow(masterRow);
        detailModel.refresh(null);
        return detailModel;
    }

    /**
     * "@A @B" gives the stored values of the columns A and B of the master row.
     */
    private String[] getReplace(String template, int row) {
        return Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(template).stream()
                .map(token -> token.substring(1))
                .map(columnName -> ViewModels.findColumnDesc(viewModel, columnName)
                        .storeValue(ViewModels.getValueAt(viewModel, row, columnName)))
                .toArray(String[]::new);
    }

    @Override
    public String toString() {
        return "DeepCopyDelete[" + viewModel.getViewDesc().getViewName() + ", level " + level + "]";
    }
}
