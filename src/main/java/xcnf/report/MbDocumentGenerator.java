package xcnf.report;

import com.google.common.base.Strings;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.model.ViewModel;
import xcnf.exportPackage.ExportFormatReader;
import xcnf.report.element.AbstractReportTable;
import xcnf.report.element.PageBreak;
import xcnf.report.element.ReportElement;
import xcnf.report.element.ReportParagraph;
import xcnf.report.element.ReportScreenshot;
import xcnf.report.element.ReportSeparator;
import xcnf.report.helper.IViewRowModel;
import xcnf.report.helper.IViewTableModel;
import xcnf.report.helper.ViewTableModel;
import xcnf.report.pdf.ExtendedPdfPTable;
import xcnf.report.pdf.FontFactory;
import xcnf.report.pdf.ModelReportTable;

/**
 * Builds a PDF through iText. The document opens on the first added element, and a page listener
 * draws headers, footers and the content header on every page. The total page count is filled into
 * reserved templates when the document is closed.
 */
public abstract class MbDocumentGenerator implements IMbDocument {

    /**
     * {@link Logger} for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(MbDocumentGenerator.class);

    // patterns used for parsing the table layout

    private static final Pattern COLUMN_LAYOUT_SPLIT_PATTERN = Pattern.compile("\\s(?=\\w+\\s\\d+\\s\\d+)");

    /**
     * Keeps the leading word of one layout entry. For example, "NAME 3 70" becomes "NAME"; the
     * empty match at the end adds nothing.
     */
    private static final Pattern COLUMN_NAME_FROM_LAYOUT_PATTERN = Pattern.compile("(\\w*).*");

    /**
     * Captures only the first digit of the width, but replaceAll keeps the unmatched tail. So
     * "NAME 3 70" becomes "7" + "0" = "70". An entry that does not match stays unchanged, fails to
     * parse, and falls back to width 70.
     */
    private static final Pattern COLUMN_WIDTH_FROM_LAYOUT_PATTERN = Pattern.compile("\\w*\\s\\d+\\s(\\d)");

    /**
     * Each element holding <n>name</n> becomes two property lines. For example,
     * "<c><n>PRICE</n><h>2</h><v>0</v></c>" becomes "PRICE.header=2\nPRICE.value=0\n". A missing
     * <h> or <v> leaves an empty value, and text outside the matches is passed to Properties.load
     * unchanged.
     */
    private static final Pattern PROPERTIES_PARSE_PATTERN = Pattern.compile(".*?<n>(\\w+)</n>.*?(?:<h>(\\d+)</h>)?.*?(?:<v>(\\d+)</v>)?.*?>");

    private final Document mDocument;

    private final MbDocumentPageEvent mPageListener = new MbDocumentPageEvent();

    /**
     * This value is read when a header or footer object is built. Call
     * setNumberOfDigitsOfTotalPages before setHeader or setFooter for it to take effect.
     */
    private int mTotalPageDigits = 3;

    protected MbDocumentGenerator(final OutputStream out, final Rectangle pageSize) {
        mDocument = new Document(pageSize);
        final PdfWriter writer = PdfWriter.getInstance(mDocument, out);
        // The listener is registered before the document opens, so onOpenDocument sees headers and
        // footers set before the first element is added.
        writer.setPageEvent(mPageListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * xcnf.report.IMbDocument#setHeader(java.lang.String, char, xcnf.report.IMbDocument.Font, xcnf.report.IMbDocument.Alignment, int
     * )
     */
    @Override
    public final void setHeader(final String text,
                                final char wildCardChar,
                                final Font font,
                                final Alignment pos,
                                final int distance)
        throws IOException {
        // The header takes a snapshot of the current digit count. Setting the same alignment again
        // replaces the earlier header and marks it as changed for the next page end.
        mPageListener.setHeader(new MbDocumentHeader(wildCardChar, text, FontFactory.convertFont(font), pos, distance, mTotalPageDigits),
                                pos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * xcnf.report.IMbDocument#setFooter(java.lang.String, char, xcnf.report.IMbDocument.Font, xcnf.report.IMbDocument.Alignment, int
     * )
     */
    @Override
    public final void setFooter(final String text,
                                final char wildCardChar,
                                final Font font,
                                final Alignment pos,
                                final int distance)
        throws IOException {
        mPageListener.setFooter(new MbDocumentHeader(wildCardChar, text, FontFactory.convertFont(font), pos, distance, mTotalPageDigits),
                                pos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IMbDocument#setMargins(int, int, int, int)
     */
    @Override
    public final void setMargins(final int left, final int right, final int top, final int bottom) {
        // same order as in iText: left, right, top, bottom
        mDocument.setMargins(left, right, top, bottom);
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IMbDocument#addSeparator(int, java.awt.Color)
     */
    @Override
    public final void addSeparator(final int points, final Color color) {
        add(new ReportSeparator(points, color), null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IMbDocument#addHeadline(java.lang.String, xcnf.report.IMbDocument.Alignment,
     * xcnf.report.IMbDocument.Font, java.awt.Color)
     */
    @Override
    public final void addHeadline(final String text, final Alignment align, final Font font, final Color background)
        throws IOException {
        add(new ReportParagraph(text, background, FontFactory.convertFont(font), align.getITextAlignment()), null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IMbDocument#addImage(com.lowagie.text.Image)
     */
    @Override
    public final void addImage(final Image img) {
        add(new ReportScreenshot(img), null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IMbDocument#newLine()
     */
    @Override
    public final void newLine() {
        // This inserts a page break, not a line feed.
        addPageBreak();
    }

    /**
     * Null elements are ignored. The document opens only here, so margins, headers and footers set
     * before the first element apply from page one.
     */
    private final void add(final ReportElement reportElement, final IViewRowModel row) {
        if (reportElement != null) {
            if (!mDocument.isOpen()) {
                startWritingToDocument();
            }
            reportElement.addToDocument(mDocument, row);
        }
    }

    /**
     * Adds a TableModel to the current Document. This new table is inserted as ModelReportTable.
     * 
     * @param expParameter
     *            - the export parameter model
     * @param exportMap
     *            - the model containing the export name mapping for the table
     * @param xml
     *            - xml containing the layout of the table, any non xml content is ignored as 'props'
     * @param headerFont
     *            - the Headerfont used for the header-row of the table
     * @param valueFont
     *            - the Valuefont used for the value columns of the table
     * @param model
     *            - the TableModel of the current Document
     * @param rows
     *            - the rows selection
     * @param cols
     *            - the cols selection, only columns with in cols are exported
     * @throws IOException
     *             if the alignment properties could not be read
     */
    private final void addTable(final ViewModel expParameter,
                                final ViewModel exportMap,
                                final String xml,
                                final Font headerFont,
                                final Font valueFont,
                                final ViewModel model,
                                final int[] rows,
                                final int[] cols)
        throws IOException {
        int colNameDefault = 2;
        int valueDefault = 2;
        String colLayout = "";
        final IViewTableModel exportParameter = new ViewTableModel(expParameter);
        for (final IViewRowModel row : exportParameter) {
            // Every row overwrites the values, so the last export parameter row wins. CSV_COL_DEF
            // and CSV_VAL_DEF must hold integer text in each row.
            colNameDefault = Integer.parseInt(row.getValueAt("CSV_COL_DEF").toString());
            valueDefault = Integer.parseInt(row.getValueAt("CSV_VAL_DEF").toString());
            colLayout = Objects.toString(row.getValueAt("COLUMN_LAYOUT"), "");
        }
        // Without a layout no table is added, and the document is not opened.
        if (StringUtils.isBlank(colLayout)) {
            return;
        }

        // Virtual columns are expanded before splitting. The result starts with a space, which the
        // trim below removes.
        colLayout = modifyLayout(colLayout, model);

        colLayout = colLayout.trim();
        // Splits only at whitespace that starts a "name index width" triple. For example, "NAME 1
        // 70 PRICE 2 40" becomes ["NAME 1 70", "PRICE 2 40"].
        final String[] columnLayouts = COLUMN_LAYOUT_SPLIT_PATTERN.split(colLayout);
        final int colLength = columnLayouts.length;
        int[] myColumns = null;
        if (cols != null) {
            // The selection is copied before sorting so the caller's array keeps its order.
            // binarySearch needs the sorted copy.
            myColumns = cols.clone();
            Arrays.sort(myColumns);
        }
        final IViewTableModel exportMapping = new ViewTableModel(exportMap);
        final IViewTableModel dataModel = new ViewTableModel(model, rows);
        final int[] colIndices = new int[colLength];
        final float[] colWidths = new float[colLength];
        Map<Integer, Integer> valueDefaults = new HashMap<>(colLength);
        Map<Integer, String> columnNames = new HashMap<>(colLength);
        int i = 0;
        for (final String columnLayout : columnLayouts) {
            final String columnName = COLUMN_NAME_FROM_LAYOUT_PATTERN.matcher(columnLayout).replaceAll("$1");
            final int colIndex = dataModel.getColumnIndex(columnName);

            // A null selection keeps every layout column. Otherwise only layout columns whose
            // model index is selected are used, in layout order.
            if(myColumns == null|| Arrays.binarySearch(myColumns, colIndex) >= 0) {
                colIndices[i] = colIndex;
                try {
                    colWidths[i] = Float.parseFloat(COLUMN_WIDTH_FROM_LAYOUT_PATTERN.matcher(columnLayout).replaceAll("$1"));
                } catch (final NumberFormatException exc) {
                    logger.debug("", exc);
                    colWidths[i] = 70;
                }
                // The export mapping row for this column overrides the defaults. A missing VAL_DEF
                // uses CSV_VAL_DEF, and a missing EXPORT_NAME uses the label chosen by
                // CSV_COL_DEF.
                int row = exportMapping.getRowIndex(columnName, "COLUMN_NAME");
                Object valDef = exportMapping.getValueAt(row, "VAL_DEF");
                // VAL_DEF must be integer text, or Integer.valueOf throws.
                valueDefaults.put(colIndex, valDef != null ? Integer.valueOf(valDef.toString()) : Integer.valueOf(valueDefault));
                Object colDef = exportMapping.getValueAt(row, "EXPORT_NAME");
                columnNames.put(colIndex, colDef != null ? colDef.toString() : getColName(colNameDefault, dataModel, colIndex));
                i++;
            }
        }

        // A null xml gives an empty string, so no alignment properties are set.
        String alignProperties = PROPERTIES_PARSE_PATTERN.matcher(Strings.nullToEmpty(xml)).replaceAll("$1.header=$2\n$1.value=$3\n");

        final Properties props = new Properties();
        try (Reader reader = new StringReader(alignProperties)) {
            props.load(reader);
        }

        // The table is built over the selected rows only, with columns in the order collected
        // above.
        final ModelReportTable table = new ModelReportTable(AbstractReportTable.Type.HORIZONTAL, dataModel, true, Arrays.copyOf(colIndices, i));
        table.setHeaderFont(FontFactory.convertFont(headerFont));
        table.setValueFont(FontFactory.convertFont(valueFont));
        table.setWidths(Arrays.copyOf(colWidths, i));
        table.setValueDefs(valueDefaults);
        table.setColumnNames(columnNames);
        table.setAlignments(props);
        add(table, null);
    }

    /**
     * The layout is read as triples of "name index width". A virtual column is replaced by the run
     * of dependent columns that directly follows it. Each of those gets its own model index and
     * the virtual column's width. Names the model does not know are dropped together with their
     * two tokens. A token count that is not a multiple of three makes nextToken throw.
     */
    private static String modifyLayout(String layout, ViewModel model) {
        // this function replaces the virtual columns in the layout.
        // if any column is a virtual column so it will replaced with their dependent columns
        final StringBuilder res = new StringBuilder();
        final StringTokenizer tokenizer = new StringTokenizer(layout);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            int cdIndex = model.findColumn(token);
            if (cdIndex != -1) {
                AbstractColumnDesc columnDesc = model.getColumnDesc(cdIndex);
                if (columnDesc instanceof ColumnDescVirtual) {
                    // it is a virtual column so replace with their dependent columns
                    token = tokenizer.nextToken();
                    final String columnWidth = tokenizer.nextToken();
                    boolean dependent = false;
                    // The run ends at the first column that is not dependent, or at the end of the
                    // model. A virtual column with no dependents disappears from the layout.
                    cdIndex = cdIndex + 1;
                    if (cdIndex < model.getColumnCount()) {
                        columnDesc = model.getColumnDesc(cdIndex);
                        dependent = columnDesc.dependent;
                    }
                    while (cdIndex < model.getColumnCount() && (dependent)) {
                        res.append(' ').append(columnDesc.columnName).append(' ').append(columnDesc.columnIndex).append(' ')
                                        .append(columnWidth);
                        cdIndex = cdIndex + 1;
                        if (cdIndex < model.getColumnCount()) {
                            columnDesc = model.getColumnDesc(cdIndex);
                            dependent = columnDesc.dependent;
                        }
                    }
                } else {
                    // normal column, copy it
                    res.append(' ').append(token);
                    // get index
                    token = tokenizer.nextToken();
                    res.append(' ').append(token);
                    // get width
                    token = tokenizer.nextToken();
                    res.append(' ').append(token);
                }
            } else {
                // column index not found so ignore the column and skip two tokens (index and width)
                tokenizer.nextToken();
                tokenizer.nextToken();
            }
        }
        return res.toString();
    }

    /**
     * Returns a String containing the column name for the given column.<br>
     * 
     * @param nameDef
     *            - 1 or 2 = column label, 3 = column mask label, any other value = no column name
     * @param model
     *            - the TableModel containing the data
     * @param colIndex
     *            - the columnIndex
     * @return the column name, or an empty string
     */
    private static final String getColName(final int nameDef, final IViewTableModel model, final int colIndex) {
        // Values 1 and 2 both give the plain label. Any other value gives an empty name.
        switch (nameDef) {
        case 1:
        case 2:
            return model.getColumnLabel(colIndex);
        case 3:
            return model.getColumnMaskLabel(colIndex);
        }

        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see xcnf.report.IMbDocument#addTable(xcnf.core.context.ViewContext, java.lang.String, int, java.lang.String, java.lang.String,
     * xcnf.report.IMbDocument.Font, xcnf.report.IMbDocument.Font, xcnf.core.view.model.ViewModel, int[], int[])
     */
    @Override
    public final void addTable(final ViewContext context,
                               final String viewName,
                               final int layoutProfileNr,
                               final String profileName,
                               final String xml,
                               final Font headerFont,
                               final Font valueFont,
                               final ViewModel model,
                               final int[] rows,
                               final int[] cols)
        throws IOException, UserErrorException {

        final ExportFormatReader reader = new ExportFormatReader();
        // Loads the export profile, which supplies the parameter and mapping models used by the
        // private overload.
        reader.readXmlFormat(viewName, layoutProfileNr, profileName, context);
        final ViewModel expParameter = reader.getExpParameter();
        final ViewModel exportMap = reader.getExportMap();
        addTable(expParameter, exportMap, xml, headerFont, valueFont, model, rows, cols);
    }

    /**
     * Inserts a page break in the current document.
     */
    private final void addPageBreak() {
        add(new PageBreak(), null);
    }

    @Override
    public final void addContentHeader(final PdfPCell cell) {
        // The content header is staged. It is first drawn on the page after the current one ends,
        // or on the first page if the document is not open yet.
        mPageListener.setContentHeader(cell);
    }

    @Override
    public final void setNumberOfDigitsOfTotalPages(final int numberOfDigits) {
        mTotalPageDigits = numberOfDigits;
    }

    private final void startWritingToDocument() {
        // Opening fires onOpenDocument, which creates the page total templates.
        mDocument.open();
    }

    public final void end() {
        // This must be called. Closing fires onCloseDocument, which writes the total page count
        // into every template already placed.
        mDocument.close();
    }

    /**
     * <code>MbDocumentPageEvent</code> implements
     * {@link com.lowagie.text.pdf.PdfPageEvent PdfPageEvent} and is used as page listener for the managed {@link Document}.
     */
    private final class MbDocumentPageEvent extends PdfPageEventHelper {

        /**
         * <code>PdfTemplate</code> which is replaced by the correct total page number in the header string, on document close.
         */
        private PdfTemplate mTotalHeader;

        /**
         * <code>PdfTemplate</code> which is replaced by the correct total page number in the footer string, on document close.
         */
        private PdfTemplate mTotalFooter;

        /**
         * <code>List</code> containing the <code>PdfTemplate</code>s to be replaced, on document close.
         */
        private final List<PdfTemplate> mTemplates = new ArrayList<PdfTemplate>();

        /**
         * Map with headers and their alignment on the page.
         */
        private final Map<Alignment, IDocumentHeader> mHeaderMap = new EnumMap<Alignment, IDocumentHeader>(Alignment.class);

        /**
         * Map with footers and their alignment on the page.
         */
        private final Map<Alignment, IDocumentHeader> mFooterMap = new EnumMap<Alignment, IDocumentHeader>(Alignment.class);

        /**
         * <code>Map</code> containing the alignments for the headers, to ensure only the headers which have changed since the last
         * open page are replaced.
         */
        private final Map<Alignment, Boolean> mHeaderChangedMap = new EnumMap<Alignment, Boolean>(Alignment.class);

        /**
         * <code>Map</code> containing the alignments for the footers, to ensure only the footers which have changed since the last
         * open page are replaced.
         */
        private final Map<Alignment, Boolean> mFooterChangedMap = new EnumMap<Alignment, Boolean>(Alignment.class);

        /**
         * The content header is double-buffered. setContentHeader stages mNewContentHeader, and it
         * is swapped in only after a page has been drawn, so the page in progress keeps the old
         * one.
         */
        private boolean mContentHeaderChanged;

        private ExtendedPdfPTable mContentHeader;

        private ExtendedPdfPTable mNewContentHeader;

        private float mContentHeaderHeight;

        private float mNewContentHeaderHeight;

        /**
         * Initializes a new instance of the {@link MbDocumentPageEvent} class.
         */
        MbDocumentPageEvent() {
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.lowagie.text.pdf.PdfPageEventHelper#onEndPage(com.lowagie.text.pdf.PdfWriter, com.lowagie.text.Document)
         */
        @Override
        public void onEndPage(final PdfWriter writer, final Document document) {
            /*
             * At first the templates for the headers will be created and added to the documents header.
             * The addHeader methods adds their contents to the templates, so that the total pages count is updated afterwards at the
             * end of the document.
             * This prevents, that the header item has to be created each time when the header changes.
             */

            for (final Map.Entry<Alignment, Boolean> entry : mHeaderChangedMap.entrySet()) {
                // A changed header gets a new template. The old template goes into mTemplates so
                // pages that already show it still receive the total on close. All alignments
                // share one current template.
                if (entry.getValue()) {
                    mTemplates.add(mTotalHeader);
                    mTotalHeader = createTemplate(mHeaderMap.get(entry.getKey()), writer);
                    entry.setValue(false);
                }
            }
            for (final IDocumentHeader header : mHeaderMap.values()) {
                if (header != null) {
                    // top(-x) lies x above the content top. Adding the content header height
                    // cancels the top margin growth from setContentHeader, so the header keeps its
                    // distance from the original content top.
                    addHeader(header, document.top((header.getDistance() + mContentHeaderHeight) * -1), writer, document, mTotalHeader);
                }
            }
            for (final Map.Entry<Alignment, Boolean> entry : mFooterChangedMap.entrySet()) {
                if (entry.getValue()) {
                    mTemplates.add(mTotalFooter);
                    mTotalFooter = createTemplate(mFooterMap.get(entry.getKey()), writer);
                    entry.setValue(false);
                }
            }
            for (final IDocumentHeader footer : mFooterMap.values()) {
                if (footer != null) {
                    // The footer lies its distance below the bottom of the content area.
                    addHeader(footer, document.bottom(footer.getDistance() * -1), writer, document, mTotalFooter);
                }
            }

            //write the content header before updating it, so only the previous header is added until the template change
            if (mContentHeader != null) {
                // Only the first row is drawn. It sits in the band that setContentHeader added to
                // the top margin.
                mContentHeader.writeSelectedRows(0, 1, document.left(), document.top(mContentHeaderHeight * -1), writer.getDirectContentUnder());
            }
            updateContentHeader();
        }

        /**
         * Adds a new header by writing to the given <code>PdfWriter</code>.
         * <p />
         * Replaces each character with the wildcard, in conjunction with 'n'. This character sequence is then replaces by the total
         * pages in the document on close.
         * 
         * @param header
         *            A <code>IDocumentHeader</code> object which represents the header.
         * @param yPos
         *            {@code float} which specifies the verticle position.
         * @param writer
         *            A <code>PdfWriter</code> object which represents the current writer.
         * @param document
         *            A <code>Document</code> object which represents the document of the writer.
         * @param total
         *            A <code>PdfTemplate</code> object which represents the template replaced on document close, by the total pages.
         */
        private void addHeader(final IDocumentHeader header,
                               final float yPos,
                               final PdfWriter writer,
                               final Document document,
                               final PdfTemplate total) {
            // Empty text draws nothing and places no template.
            if ((header.getText() != null) && !header.getText().isEmpty()) {
                // The wildcard followed by "p" becomes the current page number. The wildcard
                // followed by "n" is left for the total page template.
                String text = header.getText().replace(Character.toString(header.getWildcard()) + "p",
                                                       Integer.toString(document.getPageNumber()));
                final PdfContentByte contentByte = writer.getDirectContentUnder();
                contentByte.setFontAndSize(header.getFont().getBaseFont(), header.getFont().getSize());

                float textPos = 0;
                // If a wildcard remains, the precomputed length is used; it reserves the digit
                // width for the unknown total. Otherwise the final text is measured with kerning.
                final float textLength = text.contains(String.valueOf(header.getWildcard())) ? header.getTextLength() : (header.getFont()
                                .getBaseFont().getWidthPointKerned(text, header.getFont().getSize()));
                // Any other alignment leaves textPos at 0.
                switch (header.getPosition()) {
                 case LEFT:
                     textPos = document.left();
                     break;
                 case RIGHT:
                     textPos = document.right() - textLength;
                     break;
                 case CENTER:
                     textPos = ((document.right() + document.left()) / 2.0f) - (textLength / 2.0f);
                     break;
                 default:
                     break;
                }

                final String del = Character.toString(header.getWildcard()) + "n";
                // StringTokenizer treats the wildcard and "n" as single-character delimiters and
                // returns them as tokens. For example, with '#' the text "Page #n" gives "Page ",
                // "#", "n". A plain "n" in a word becomes its own token and is drawn as text.
                final StringTokenizer tokenizer = new StringTokenizer(text, del, true);
                boolean wasWildcard = false;
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    final boolean isWildCard = token.equalsIgnoreCase(Character.toString(header.getWildcard()));
                    // "n" right after the wildcard places the total template and advances by its
                    // reserved width.
                    if (token.equalsIgnoreCase(Character.toString('n')) && wasWildcard) {
                        contentByte.addTemplate(total, textPos, yPos);
                        total.setFontAndSize(header.getFont().getBaseFont(), header.getFont().getSize());
                        textPos += total.getWidth();
                    } else if (!isWildCard) {
                        contentByte.beginText();
                        // A wildcard not followed by "n" is drawn in front of the next token. A
                        // wildcard at the very end is not drawn.
                        token = wasWildcard ? (Character.toString(header.getWildcard()) + token) : token;
                        contentByte.setTextMatrix(textPos, yPos);
                        contentByte.showText(token);
                        textPos += header.getFont().getBaseFont().getWidthPoint(token, header.getFont().getSize());
                        contentByte.endText();
                    }
                    wasWildcard = isWildCard;
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lowagie.text.pdf.PdfPageEventHelper#onOpenDocument(com.lowagie.text.pdf.PdfWriter, com.lowagie.text.Document)
         */
        @Override
        public void onOpenDocument(final PdfWriter writer, final Document document) {
            // If footers exist at several alignments, the last non-null one in enum order sizes
            // the shared template. The same applies to headers below.
            for (final IDocumentHeader footer : mFooterMap.values()) {
                if (footer != null) {
                    mTotalFooter = createTemplate(footer, writer);
                }
            }
            for (final IDocumentHeader header : mHeaderMap.values()) {
                if (header != null) {
                    mTotalHeader = createTemplate(header, writer);
                }
            }
            // Takes over a content header that was staged before the document opened.
            updateContentHeader();
        }

        /**
         * Creates a new Template to add a new document header ({@link #addHeader(IDocumentHeader, float, PdfWriter, Document,
         * PdfTemplate)}).
         * 
         * @param header
         *            Corresponding {@link IDocumentHeader document header} to the template.
         * @param writer
         *            Current {@link PdfWriter writer}.
         * @return {@link PdfTemplate template} with the new document header.
         */
        private PdfTemplate createTemplate(final IDocumentHeader header, final PdfWriter writer) {
            // Width is the reserved space for the total digits and height is the font size. A
            // total with more digits than reserved may not fit.
            final PdfTemplate template = writer.getDirectContentUnder().createTemplate(header.getTotalPagesLength(), header.getFont()
                            .getSize());
            template.setBoundingBox(new Rectangle(header.getTotalPagesLength(), header.getFont().getSize()));
            template.setFontAndSize(header.getFont().getBaseFont(), header.getFont().getSize());
            return template;
        }

        /**
         * Sets a new header for the document.
         * 
         * @param header
         *            Header which should be set.
         * @param align
         *            Position on the page of the new header.
         */
        public void setHeader(final IDocumentHeader header, final Alignment align) {
            this.mHeaderMap.put(align, header);
            mHeaderChangedMap.put(align, true);
        }

        /**
         * Sets a new footer for the document.
         * 
         * @param footer
         *            Footer which should be set.
         * @param align
         *            Position on the page of the new footer.
         */
        public void setFooter(final IDocumentHeader footer, final Alignment align) {
            this.mFooterMap.put(align, footer);
            mFooterChangedMap.put(align, true);
        }

        @Override
        public void onCloseDocument(final PdfWriter writer, final Document document) {
            //add the current templates to the template list, so they will be replaced
            mTemplates.add(mTotalFooter);
            mTemplates.add(mTotalHeader);
            // At close the writer already counts the page after the last one. For example, 12
            // written pages report 13, so "12" is used.
            final String text = String.valueOf(writer.getPageNumber() - 1);
            for (final PdfTemplate template : mTemplates) {
                // A template is null when no header or footer was ever set.
                if (template != null) {
                    replaceTemplate(template, text);
                }
            }
        }

        /**
         * Replaces the given <code>PdfTemplate</code> with the given new <code>String</code>.
         * 
         * @param template
         *            A <code>PdfTemplate</code> object which should be replaced.
         * @param text
         *            A <code>String</code> object which represents the new string of the template.
         */
        private void replaceTemplate(final PdfTemplate template, final String text) {
            // Draws at the template origin, using the font set when the template was created.
            template.beginText();
            template.setTextMatrix(0, 0);
            template.showText(text);
            template.endText();
        }

        private void updateContentHeader() {
            // Nothing changes unless setContentHeader was called since the last swap.
            if (!mContentHeaderChanged) {
                return;
            }
            this.mContentHeader = this.mNewContentHeader;
            this.mNewContentHeader = null;
            this.mContentHeaderHeight = mNewContentHeaderHeight;
            this.mNewContentHeaderHeight = 0;
            this.mContentHeaderChanged = false;
        }

        public void setContentHeader(final PdfPCell headerElement) {
            float oldHeight = mContentHeaderChanged ? mNewContentHeaderHeight : mContentHeaderHeight;
            mContentHeaderChanged = true;
            if (headerElement == null) {
                this.mNewContentHeader = null;
                this.mNewContentHeaderHeight = 0;
            } else {
                // A one-column table locked to the width between the side margins.
                this.mNewContentHeader = new ExtendedPdfPTable(1, new PdfPCell());
                this.mNewContentHeader.setTotalWidth(mDocument.getPageSize().getWidth() - mDocument.leftMargin() - mDocument.rightMargin());
                this.mNewContentHeader.setLockedWidth(true);
                this.mNewContentHeader.addCell(headerElement);

                // The extra 10 points leave a gap between the content header and the body.
                this.mNewContentHeaderHeight = mNewContentHeader.getTotalHeight() + 10;
            }
            // The top margin grows or shrinks by the height difference, so the body starts below
            // the new content header. For example, a 40 point cell gives height 50 and raises the
            // top margin by 50; passing null later lowers it by 50. iText applies new margins from
            // the next page.
            mDocument.setMargins(mDocument.leftMargin(), mDocument.rightMargin(),
                                 mDocument.topMargin() + mNewContentHeaderHeight - oldHeight, mDocument.bottomMargin());
        }

    }

}
