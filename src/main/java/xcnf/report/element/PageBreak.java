/*
 * Report element that starts a new page and ignores the current row.
 */
package xcnf.report.element;

import com.lowagie.text.Document;

import xcnf.report.helper.IViewRowModel;

public final class PageBreak implements ReportElement {
    @Override
    public void addToDocument(final Document doc, final IViewRowModel currentRow) {
        doc.newPage();
    }
}
