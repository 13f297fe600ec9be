/*
 * Pastes rows and cascades the copy into detail views linked to them. When the source is not a
 * ViewModel, it just delegates to the destination model's paste. Otherwise it collects the names
 * of source links with cascade copy enabled and pastes every source row one at a time. After each
 * row it finds the new destination rows and, for each matching destination link, builds a source
 * and a destination detail panel. It copies the source detail rows through the destination's paste
 * description and attaches the destination detail panel to the destination's view panel.
 */
package xcnf.core.view.panel;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

import xcnf.core.view.CopyDesc;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.paster.PasterAdapter;

/**
 * Paster, der ein Lookahead auf die Linkdefinitionen macht und bei aktivierter Kaskadierung dafür sorgt, dass
 * Detail-Linkviews mit kopiert werden.
 */
public final class CascadeCopyPaster extends PasterAdapter {
    @Override
    public int[] paste(
            final ViewModel dstModel,
            final int[] dstSelected,
            final TableModel srcModel,
            final int[] srcSelected,
            final int[] srcIndex,
            final int[] dstIndex,
            final boolean accessControl,
            final boolean mustPaste,
            final boolean ctrl) {
        if (!(srcModel instanceof ViewModel)) {
            // Only this path returns the model's own result; no cascade takes place.
            return dstModel.paste(srcModel, srcSelected, srcIndex, dstIndex, accessControl, mustPaste);
        }

        final ViewModel srcViewModel = (ViewModel) srcModel;
        final LinkDesc[] srcLinkDescs = srcViewModel.getViewDesc().getLinkDescs(srcViewModel.getViewContext());

        // Only link names are kept, so each destination link is matched to a source link by name,
        // not by object.
        final Set<String> linksToCopy =
                Arrays.stream(srcLinkDescs)
                        .filter(LinkDesc::isCascadeCopyEnabled)
                        .map(LinkDesc::getLinkName)
                        .collect(Collectors.toSet());

        // Loops over every row of the source model, whatever srcSelected holds, and pastes them
        // one at a time so that each new master row can be paired with its own source row.
        IntStream
                .range(0, srcViewModel.getRowCount())
                .forEach(rowIndex -> {
                    final int[] srcRow = new int[]{rowIndex};
                    final int rowCountBeforePaste = dstModel.getRowCount();
                    dstModel.paste(srcModel, srcRow, srcIndex, dstIndex, accessControl, mustPaste);

                    // Example: the destination has 5 rows before and 6 after the paste, so the
                    // range is [5, 6) and row 5 is kept if the model marks it as new.
                    final int[] pastedMasterRows =
                            IntStream
                                    .range(rowCountBeforePaste, dstModel.getRowCount())
                                    .filter(dstModel::isNew)
                                    .toArray();

                    Arrays
                            .stream(dstModel.getViewDesc().getLinkDescs(dstModel.getViewContext()))
                            .filter(linkDesc -> linksToCopy.contains(linkDesc.getLinkName()))
                            .forEach(linkDesc -> {
                                final ViewPanel srcDetailPanel =
                                        generateLinkPanel(
                                                srcViewModel,
                                                LinkDesc.getByName(srcLinkDescs, linkDesc.getLinkName()),
                                                srcRow);
                                final ViewPanel dstDetailPanel = generateLinkPanel(dstModel, linkDesc, pastedMasterRows);
                                final String trimmedPasteDesc =
                                        Strings.nullToEmpty(dstDetailPanel.getViewDesc().getPasteDesc()).trim();

                                // With a null or blank paste description nothing is copied, but
                                // the empty detail panel is still attached below.
                                if (!trimmedPasteDesc.isEmpty()) {
                                    final CopyDesc copyDesc = new CopyDesc(dstDetailPanel.getViewContext());
                                    copyDesc.parseParams(trimmedPasteDesc);
                                    // All rows of the source detail model are copied, not only
                                    // selected ones.
                                    copyDesc.paste(
                                            null,
                                            IntStream.range(0, srcDetailPanel.getViewModel().getRowCount()).toArray(),
                                            srcDetailPanel.getViewDesc().getCopyDesc(),
                                            srcDetailPanel.getViewModel(),
                                            dstDetailPanel.getViewModel(),
                                            accessControl,
                                            ctrl);
                                }
                                ((SimpleViewPanel) dstModel.getViewPanel()).addLinkedPanel(dstDetailPanel);
                            });
                });

        // On the cascade path no pasted row indices are reported back.
        return new int[0];
    }

    /**
     * Generates a detail panel for the link's detail view under the given master model. It starts
     * without data and applies the link's view and column modifiers when they are present. Master
     * rows are set and the model refreshed only when selected is not empty, so an empty selection
     * leaves the detail panel unloaded.
     */
    private static ViewPanel generateLinkPanel(
            final ViewModel masterViewModel,
            final LinkDesc linkDesc,
            final int[] selected) {
        try {
            final ViewPanelGenerator<?> panelGenerator =
                    ViewPanelGenerator
                            .generator(masterViewModel.getViewContext())
                            .viewName(linkDesc.detailView)
                            .masterModel(masterViewModel, linkDesc)
                            .noData();
            linkDesc.getViewModifier().ifPresent(viewModifier ->
                    panelGenerator.viewModifier(new SimpleViewDescModifier(viewModifier)));
            linkDesc.getColumnModifier().ifPresent(columnModifier ->
                    panelGenerator.columnModifier(new SimpleColumnDescModifier(columnModifier)));

            final ViewPanel detailPanel = panelGenerator.generateViewPanel();
            if (selected.length > 0) {
                ViewModel detailModel = detailPanel.getViewModel();
                detailModel.setMasterRows(selected);
                detailModel.refresh(null);
            }

            return detailPanel;
        } catch (IOException exc) {
          // The checked IOException from panel generation is rethrown unchecked, which stops the
          // rest of the paste loop.
          throw new IllegalStateException(exc);
        }
    }
}
