/*
 * Builds a JDOM element tree for a view panel and its linked views, as a type section followed by
 * a contents section. setViewContext and setEnvironment must be called before generateXml, because
 * the format string is parsed with the context into an XMLExportFormat tree whose child nodes
 * describe the linked views. The type section nests each link's view name, columns and further
 * links. In the contents section, each exported row is followed by the rows of every linked view,
 * which is first pointed at that row as its master and refreshed. Panel selections are saved
 * before this and restored after it, and filter settings are saved and restored around every data
 * section.
 */
package xcnf.exportPackage;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jdom2.Element;

import xcnf.basicPackage.IXmlGen;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

public final class XMLExport implements IXmlGen {
    private ViewContext context;
    private Element root;

    private String myFormat;
    private ViewPanel myViewPanel;
    /**
     * Model row indexes to export; null means every row of the top view's model.
     */
    private int[] mySelected;

    @Override
    public void generateXml(Element root) throws IOException {
        this.root = root;
        exportXML();
    }

    public void setEnvironment(String format, ViewPanel viewPanel, int[] selected) {
        myFormat = format;
        myViewPanel = viewPanel;
        // Cloned so that a later change to the caller's array does not change which rows are
        // exported.
        mySelected = selected == null ? null : selected.clone();
    }

    public void setViewContext(ViewContext ctx) {
        context = ctx;
    }

    private void exportXML() throws IOException {
        // Uses the context, so setViewContext must have been called before.
        XMLExportFormat f = new ExportFormatParser(context).parse(myFormat, myViewPanel);
        exportXML(f);
    }

    private void exportXML(XMLExportFormat f) throws IOException {
        // The selections of the view and its linked views are saved before exporting and restored
        // afterwards, because exporting linked data sets master rows and refreshes the linked models.
        f.saveSelection();
        Element view = new Element("view");
        root.addContent(view);
        exportType(f, view);
        exportData(f, mySelected, view);
        // Linked models were re-pointed at each exported row, so the saved selection is rebuilt
        // top-down; null means the top view is not refreshed from a master.
        f.viewPanel.clearSelection();
        f.restoreSelection(null);
    }

    private void exportType(XMLExportFormat f, Element parent) {
        Element viewType = new Element("viewType");
        parent.addContent(viewType);
        Element e = new Element("viewName");
        viewType.addContent(e);
        e.addContent(f.vd.getViewName());
        // The columns element is left out when there are no column descriptors, and linkTypes when
        // there are no child formats.
        if (f.cds != null && f.cds.length > 0) {
            exportColumns(f.cds, viewType);
        }
        if (f.format != null && f.format.length > 0) {
            exportLinkTypes(f.format, viewType);
        }
    }

    private static void exportColumns(AbstractColumnDesc[] cds, Element parent) {
        Element columns = new Element("columns");
        parent.addContent(columns);
        for (AbstractColumnDesc cd : cds) {
            exportColumn(cd, columns);
        }
    }

    private static void exportColumn(AbstractColumnDesc cd, Element parent) {
        Element col = new Element("col");
        parent.addContent(col);
        col.addContent(new Element("type").addContent(cd.xmlType()));
        col.addContent(new Element("name").addContent(cd.columnName));
    }

    private void exportLinkTypes(XMLExportFormat[] format, Element parent) {
        Element linkTypes = new Element("linkTypes");
        parent.addContent(linkTypes);
        for (XMLExportFormat f : format) {
            exportLinkType(f, linkTypes);
        }
    }

    private void exportLinkType(XMLExportFormat f, Element parent) {
        Element linkType = new Element("linkType");
        parent.addContent(linkType);
        linkType.addContent(new Element("linkName").addContent(f.ld.linkName));
        // Recursion gives the link its own viewType with view name, columns and nested link types,
        // so the type tree mirrors the format tree.
        exportType(f, linkType);
    }

    private void exportData(XMLExportFormat f, int[] selectedRows, Element parent) throws IOException {
        Element contents = new Element("contents");
        parent.addContent(contents);
        SimpleFilterPanel filterPanel = (SimpleFilterPanel) f.viewPanel.getFilterPanel();
        List<AbstractFilter> savedFilters;
        if (filterPanel != null) {
            savedFilters = filterPanel.saveStatus();
        } else {
            savedFilters = Collections.emptyList();
        }
        // The filter state is cleared only for the export and is put back in the finally block,
        // even when writing a row throws.
        SimpleFilterPanel.clearStatus(savedFilters);
        try {
            final int[] rows;
            if (selectedRows == null) {
                // With no selection every model row is taken, e.g. a row count of 3 gives {0, 1,
                // 2}.
                rows = IntStream.range(0, f.viewPanel.getViewModel().getRowCount()).toArray();
            } else {
                rows = selectedRows;
            }
            exportRows(rows, f, contents);
        } finally {
            SimpleFilterPanel.restoreStatus(savedFilters);
        }
    }

    private void exportRows(int[] selectedRows, XMLExportFormat f, Element parent) throws IOException {
        Set<String> seenKeys = new HashSet<String>();
        ViewModel viewModel = f.viewPanel.getViewModel();
        for (int selectedRow : selectedRows) {
            Object[] array = viewModel.getKeys(selectedRow);
            String key = getKeyString(array);
            // Rows whose key values join to the same string are written once; e.g. keys [7, "A"]
            // give "7/A", and a second row with those keys is skipped.
            if (seenKeys.add(key)) {
                exportRow(f, selectedRow, parent);
            }
        }
    }

    private static String getKeyString(Object[] array) {
        return Stream.of(array).map(Objects::toString).collect(Collectors.joining("/"));
    }

    private void exportRow(XMLExportFormat f, int row, Element parent) throws IOException {
        Element rowElement = new Element("row");
        parent.addContent(rowElement);
        if (f.cds != null && f.cds.length > 0) {
            exportRowData(f.cds, f.viewPanel, row, rowElement);
        }
        if (f.format != null && f.format.length > 0) {
            exportLinkData(f.format, row, rowElement);
        }
    }

    private static void exportRowData(AbstractColumnDesc[] cds, ViewPanel viewPanel, int row, Element parent) {
        ViewModel viewModel = viewPanel.getViewModel();
        Element data = new Element("data");
        parent.addContent(data);
        String viewName = viewPanel.getViewName();
        data.addContent(new Element("viewName").addContent(viewName));
        for (AbstractColumnDesc cd : cds) {
            Object value = viewModel.getValueAt(row, cd.columnIndex);
            String xml = cd.xmlValue(viewModel, row, value, true);
            Element e = new Element("value").addContent(xml);
            data.addContent(e);
        }
    }

    private void exportLinkData(XMLExportFormat[] format, int row, Element parent) throws IOException {
        Element linkData = new Element("linkData");
        parent.addContent(linkData);
        for (XMLExportFormat f : format) {
            // Each child model is re-pointed at this row before its data is read, so the child
            // section holds only the rows belonging to this master row.
            loadData(f, row);
            // Null exports every row the refreshed child model now holds.
            exportData(f, null, linkData);
        }
    }

    private static void loadData(XMLExportFormat f, int parentRow) throws IOException {
        ViewModel viewModel = f.viewPanel.getViewModel();
        // The master row must be set before refresh so the reload uses it.
        viewModel.setMasterRow(parentRow);
        viewModel.refresh(null);
    }
}
