package xcnf.report.element;

import com.lowagie.text.Document;
import com.lowagie.text.Element;

import xcnf.report.helper.IViewRowModel;

/**
 * Screenshot for the pdf.
 */
public final class ReportScreenshot implements ReportElement {
    /**
     * Holds the content.
     */
    private final Element content;

    /**
     * Create new instance holding the given element.
     *
     * @param element The element that will be added to the document.
     */
    public ReportScreenshot(final Element element) {
        // Stored without copying; each call to addToDocument adds this same instance.
        content = element;
    }

    @Override
    public void addToDocument(final Document doc, final IViewRowModel currentRow) {
        doc.add(content);
    }
}
