/*
 * Reads XML in the view, title, columns and data layout and inserts its rows into a view model,
 * generating one from the title with the context when none is given. Of each column entry only the
 * name is kept; names are matched to model columns, with -1 for names the model lacks. Cells of
 * each row are then placed by position through this map, converted with the column's xmlObject,
 * and cells of unmatched columns are dropped. getColumns returns a copy of the map built by the
 * last import.
 */
package xcnf.exportPackage;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.XmlInReader;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public final class XcnfXmlImport {
    private final Reader reader;
    private XmlInReader myR;
    private ViewModel model;
    /**
     * Empty until an import has run, so getColumns gives an empty array before that.
     */
    private int[] columnMap = new int[0];

    public XcnfXmlImport(Reader reader) {
        this.reader = reader;
    }

    public ViewModel importXml(ViewModel model, ViewContext context) throws IOException, UserErrorException {
        myR = new XmlInReader(reader);
        skipHeader();
        String viewName = getViewName();
        if (model == null) {
            makeModel(viewName, context);
        } else {
            this.model = model;
        }
        initializeColumnMap();
        inittializeRows();
        return this.model;
    }

    public int[] getColumns() {
        return columnMap.clone();
    }

    private void skipHeader() throws IOException {
        // When neither check matches, two tags are read and discarded as a header.
        if (!(myR.checkStartTag("xcnfViewExport") || myR.checkStartTag("view"))) {
            // skip two header tags
            myR.getTag();
            myR.getTag();
            return;
        }
    }

    private String getViewName() throws IOException, UserErrorException {
        final String tag = "title";
        if (!myR.checkStartTag(tag)) {
            invalidTag(tag);
        }
        String viewName;
        viewName = myR.getContents();
        // Consumes the closing title tag after the text.
        myR.getTag();
        return viewName;
    }

    ViewModel makeModel(String viewName, ViewContext context) {
        model = ViewModelGenerators.generateViewModel(context, viewName, true);
        return model;
    }

    private void initializeColumnMap() throws IOException, UserErrorException {
        final String tag = "columns";
        if (!myR.checkStartTag(tag)) {
            invalidTag(tag);
        }
        List<String> columns = new ArrayList<String>();
        String tag2 = myR.getTag();
        // The loop runs while the next tag is cd; the first other tag ends the column list.
        while ("cd".equals(tag2)) {
            tag2 = myR.getTag();
            // Children before the name tag, such as label, are skipped with their contents.
            while (tag2 != null && !("name".equals(tag2) || "/cd".equals(tag2))) {
                myR.getContents();
                tag2 = myR.getTag();
            }
            if ("name".equals(tag2)) {
                columns.add(myR.getContents());
                // The tag read here is taken as </name>; any later children are skipped together
                // with their contents until </cd> appears.
                myR.getTag(); // Ende-Tag
                tag2 = myR.getTag();
                while (tag2 != null && !"/cd".equals(tag2)) {
                    myR.getContents();
                    tag2 = myR.getTag();
                }
                if (tag2 == null) {
                    invalidEof();
                }
                // Reads the tag after </cd> so the outer loop can test for a further cd.
                tag2 = myR.getTag();
            } else if (tag2 == null) {
                invalidEof();
            } else {
                // Only a column entry that ends without any name tag fails here.
                throw new UserErrorException("missing name tag");
            }
        }
        columnMap = new int[columns.size()];
        for (int i = 0; i < columnMap.length; i++) {
            // findColumn gives -1 for names the model does not have; cells of those columns are
            // skipped on import.
            columnMap[i] = model.findColumn(columns.get(i));
        }
    }

    private void inittializeRows() throws IOException, UserErrorException {
        final String tag = "data";
        if (!myR.checkStartTag(tag)) {
            invalidTag("data");
        }
        // Each loop pass reads one row until the closing data tag.
        while (!myR.checkEndTag("data")) {
            readInsertRow();
        }
    }

    private void readInsertRow() throws IOException, UserErrorException {
        final String tag = "row";
        if (!myR.checkStartTag(tag)) {
            invalidTag(tag);
        }
        final int row = model.insertRow();
        int column = 0;
        while (!myR.checkEndTag(tag)) {
            // Cells are counted by position, so the n-th c of a row belongs to the n-th column
            // entry read.
            readPutValue(row, column++);
        }
    }

    private void readPutValue(int row, int column) throws IOException, UserErrorException {
        final String tag = "c";
        if (!myR.checkStartTag(tag)) {
            invalidTag(tag);
        }
        String val = myR.getContents();
        myR.getTag();
        // E.g. with columnMap {2, -1}, the first cell goes into model column 2 and the second is
        // dropped.
        column = columnMap[column];
        if (column != -1) {
            AbstractColumnDesc cd = model.getColumnDesc(column);
            // xmlObject turns the text into the column's value type before it is stored.
            model.setValueAt(cd.xmlObject(val), row, column);
        }
    }

    private static void invalidTag(final String tag1) throws UserErrorException {
        throw new UserErrorException("expected tag <" + tag1 + "> not found");
    }

    private static void invalidEof() throws UserErrorException {
        throw new UserErrorException("unexpected end-of-file");
    }
}
