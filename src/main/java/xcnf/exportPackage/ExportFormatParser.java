/*
 * Parses an export format string into a tree of XMLExportFormat objects for a view panel and its
 * linked detail views. Each bracketed group "[link ...]" names a link of the current panel, whose
 * detail panel is found or generated and then parsed recursively with the same grammar. After the
 * groups come either "$all" or a list of column names. All levels read one shared symbol stream,
 * created by parse, and each level pushes back the symbol that ended its column list so the
 * enclosing level can check for "]" or end of input. For example, "[orders.items $all] name city"
 * yields a root with one sub-format for link "orders-items" holding all its columns, plus the root
 * columns name and city.
 */
package xcnf.exportPackage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import xcnf.basicPackage.IMaskPane;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.panePackage.LinkPane;

/**
 * parser for export format definitions of a data view.
 */
public final class ExportFormatParser
{
    // private fields ==========================================================
    private final ViewContext context;
    /**
     * Created anew by each parse call and read by every level of the recursion, so the private
     * parsing methods only work after parse has set it.
     */
    private Stream myStream;

    // constructor =============================================================

    public ExportFormatParser(final ViewContext ctx) {
        this.context = ctx;
    }

    // public methods ==========================================================

    /**
     * @param exportFormat a String which defines the output of the data view
     * @return a intermediate object containing descriptors and a new pane
     */
    public XMLExportFormat parse(final String exportFormat, final ViewPanel viewPanel) throws LexException {
        myStream = new Stream("");
        myStream.parse(exportFormat, 1, 1, Symbol.EOF_SYM);
        return parseViewFormat(viewPanel);
    }

    // private methods =========================================================

    /**
     * determines descriptors and sub-panes for a view to be exported.
     */
    private XMLExportFormat parseViewFormat(final ViewPanel viewPanel) throws LexException {
        final var xmlExportFormat = new XMLExportFormat();
        xmlExportFormat.viewPanel = viewPanel;
        final ViewModel viewModel = viewPanel.getViewModel();
        xmlExportFormat.vd = viewModel.getViewDesc();
        var sym = myStream.nextSymbol();

        final var parentLds = viewPanel.getLinkDescs();

        final List<XMLExportFormat> exportFormats = new ArrayList<>();
        // links may be concatenated
        while (sym.getType() == Symbol.LBRACK_SYM) { // "["
            var linkName = getLinkName();
            if (linkName == null || linkName.isEmpty()) {
                throw new LexException(errMsg("invalid link name", sym));
            }
            final var linkDesc = LinkDesc.getByName(parentLds, linkName);
            // Unknown links and links of any type other than 2 or 9 are rejected; the error
            // position is that of the opening "[" because sym still holds it.
            if (linkDesc == null || linkDesc.linkType != 2
                    && linkDesc.linkType != 9) {
                throw new LexException(errMsg("invalid link name", sym));
            }
            // create sub-pane as master pane for detail panes
            final var detailPanel = makeViewPanel(viewPanel, 0, linkDesc, linkDesc.detailView);
            // The nested call stops at the first symbol that is not part of its own format and
            // pushes it back, so the next symbol read here must be the closing "]".
            final var exportFormat = parseViewFormat(detailPanel); // recursive call
            exportFormat.ld = linkDesc;
            exportFormats.add(exportFormat);
            sym = myStream.nextSymbol();
            if (sym.getType() != Symbol.RBRACK_SYM) { // "]"
                throw new LexException(errMsg("missing ]", sym));
            }
            sym = myStream.nextSymbol();
        }

        // format stays null, not an empty array, when the view has no link groups.
        if (!exportFormats.isEmpty()) {
            xmlExportFormat.format = new XMLExportFormat[exportFormats.size()];
            xmlExportFormat.format = exportFormats.toArray(xmlExportFormat.format);
        }
        final List<AbstractColumnDesc> columnDescs = new ArrayList<>();
        if (sym.getType() == Symbol.DOLLAR_SYM) { // "$"
            sym = myStream.nextSymbol();
            // "$" must be followed by the word all; any other value raises an error at that
            // symbol.
            if (!"all".equals(sym.getValue())) {
                throw new LexException(errMsg("$all expected", sym));
            }
            final var columns = viewModel.getColumnCount();
            for (var k = 0; k < columns; k++) {
                columnDescs.add(viewModel.getColumnDesc(k));
            }
            sym = myStream.nextSymbol();
        } else {
            // Column names not found in the model (findColumn returns -1) are skipped silently;
            // the list ends at the first symbol that is neither a name nor a keyword.
            while (Symbol.isNameOrKeyw(sym.getType())) {
                final var index = viewModel.findColumn(sym.getValue());
                if (index != -1) {
                    columnDescs.add(viewModel.getColumnDesc(index));
                }
                sym = myStream.nextSymbol();
            }
        }
        // Returns the terminating symbol to the stream: a nested level's caller reads it as "]",
        // and at top level it is the end-of-input symbol.
        myStream.pushbSym();
        // cds stays null when no column was selected or matched.
        if (!columnDescs.isEmpty()) {
            xmlExportFormat.cds = columnDescs.toArray(new AbstractColumnDesc[0]);
        }
        return xmlExportFormat;
    }

    private String getLinkName() {
        var sym = myStream.nextSymbol();
        // The first symbol after "[" is the link name; a following "." plus a name joins both with
        // a hyphen, so "orders.items" becomes "orders-items".
        final var linkName = new StringBuilder(sym.getValue());
        sym = myStream.nextSymbol();
        if (sym.getType() == 25) { // "."
            sym = myStream.nextSymbol();
            if (sym.getValue() != null) {
                linkName.append('-').append(sym.getValue());
            }
        } else {
            // The symbol after a single-part name belongs to the nested format, so it is pushed
            // back for parseViewFormat to read.
            myStream.pushbSym();
        }
        return linkName.toString();
    }

    /**
     * creates an embedded view panel to resolve link descriptions of main data source's columns.
     */
    private ViewPanel makeViewPanel(final ViewPanel parent, final int parentRow, final LinkDesc linkDesc, final String viewName) {
        ViewPanel viewPanel = null;
        // An existing panel is looked up first in the parent's tabbed view panel by link name,
        // then among link panes in the parent's mask tabs; only if both fail is a new panel
        // generated.
        final TabbedViewPanel tabbedViewPanel = parent.getTabbedViewPanel();
        if (tabbedViewPanel != null) {
            final var index = tabbedViewPanel.getIndex(linkDesc.linkName);
            if (index != -1) {
                viewPanel = tabbedViewPanel.getPanel(index);
            }

        }
        if (viewPanel == null) {
            // Mask?
            final JComponent component = parent.getTabbedPane();
            if (component instanceof JTabbedPane) {
                final var tabbedPane = (JTabbedPane) component;
                final var tabs = tabbedPane.getTabCount();
                for (var i = 0; i < tabs; i++) {
                    // Every tab component is cast to IMaskPane, so a tab holding any other
                    // component type throws ClassCastException here.
                    final var maskPane = (IMaskPane) tabbedPane.getComponentAt(i);
                    if (maskPane instanceof LinkPane) {
                        final var linkPane = (LinkPane) maskPane;
                        if (linkDesc.linkName.equals(linkPane.getLinkName())) {
                            viewPanel = linkPane.getEmbedded();
                            break;
                        }
                    }
                }
            } else {
                // A null component passes the cast and fails the instanceof check, which leads to
                // generating a new panel.
                final var maskPane = (IMaskPane) component;
                if (maskPane instanceof LinkPane) {
                    final var linkPane = (LinkPane) maskPane;
                    if (linkDesc.linkName.equals(linkPane.getLinkName())) {
                        viewPanel = linkPane.getEmbedded();
                    }
                }
            }
        }
        if (viewPanel == null) {
            // the ViewContext supplies its own generator
            final ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(context);
            // The generated view is built without loading data; only its structure is needed to
            // resolve columns and links.
            generator.noData();
            generator.viewName(viewName);
            // set master model if available
            final var parentModel = parent.getViewModel();
            if (parentModel != null) {
                // A parentRow past the last row becomes -1: with an empty parent model, 0 > 0 - 1
                // holds, so no master row is set.
                generator.setMasterModel(parentModel,
                        ( parentRow > parentModel.getRowCount() - 1 ) ? -1 : parentRow,
                        linkDesc
                );
            }

            final var viewModel = generator.generateViewModel();

            viewPanel = viewModel.getViewPanel();
            // The generated model may already carry a panel; otherwise a panel is generated from
            // it and must be initialised before use.
            if (viewPanel == null) {
                generator.setViewModel(viewModel);
                viewPanel = generator.generateViewPanel();
                viewPanel.init();
            }
        }
        return viewPanel;
    }

    private static String errMsg(final String msg, final Symbol sym) {
        return "***error parsing SQL: " + msg + '\n' + "   line:   " + sym.getLine() + '\n' + "   column: " + sym.getColumn();
    }
}
