/*
 * Contract for a piece of report content written to a document for a row.
 */
package xcnf.report.element;

import com.lowagie.text.Document;

import xcnf.report.helper.IViewRowModel;

public interface ReportElement {
    void addToDocument(Document doc, IViewRowModel currentRow);
}
