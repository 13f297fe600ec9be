/*
 * Builds the column descriptor array of a view from the database and moves its column, export,
 * filter and sort layouts to and from whitespace-separated strings. `load` runs COLUMN_QUERY
 * joined with the capability table through ColumnDescsQuery. Each row becomes a descriptor via
 * makeColumnDesc, which picks a class from the DATA_TYPE text or falls back on the SQL type, and
 * then buildKeys parses the view key spec into idKey and ad. The get*Layout writers order
 * descriptors by their position fields. The load* readers match each entry by index, or by name
 * when the index disagrees, and reassign presence flags and consecutive positions. Alignment
 * helpers convert between a bit-packed align value, whose low bits 1, 2, 4 are basic and 8, 16, 32
 * are user alignment, and SwingConstants.
 */
package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.MappingSqlQuery;

import xcnf.basicPackage.AccessDesc;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.JdbcUtils;
import xcnf.core.parser.LexException;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.column.editor.LovOrEditor;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

public final class ColumnDescs {

    /**
     * Receives the NumberFormatExceptions that the layout readers deliberately swallow, and the
     * descriptor creation failures in makeColumnDesc.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ColumnDescs.class);

    private ColumnDescs() {}

    /**
     * Column order in this select list is fixed: makeColumnDesc reads columns by 1-based JDBC
     * index, for example COLUMN_NAME at 2, DATA_TYPE at 8, TYPE_PARAMS at 9 and SQL_TYPE at 23.
     * Inserting or reordering an entry would shift every one of those indexes.
     */
    private static final String COLUMN_QUERY = "select " + String.join(
            ",",
            "C.VIEW_NAME",
            "C.COLUMN_NAME",
            "C.COLUMN_LABEL",
            "C.MASK_LABEL",
            "C.DB_COLUMN",
            "C.COLUMN_EXPRESSION",
            "C.TABLE_SYN",
            "C.DATA_TYPE",
            "C.TYPE_PARAMS",
            "C.EDITOR_TYPE",
            "C.EDITOR_PARAMS",
            "C.INIT_TYPE",
            "C.INIT_PARAMS",
            "C.UPDATE_TYPE",
            "C.UPDATE_PARAMS",
            "C.DATA_SIZE",
            "C.DATA_PRECISION",
            "C.DATA_SCALE",
            "C.INIT_SELECT",
            "C.SELECT_ENABLED",
            "C.NOT_NULL",
            "C.USR_NOT_NULL",
            "C.SQL_TYPE",
            "C.COLOUR_NR",
            "C.ALIGN_NR",
            "C.MASK_PANE",
            "C.MASK_POSITION",
            "C.SELECT_PANE",
            "C.SELECT_POSITION",
            "C.DEPENDENT",
            "C.IMPORTABLE",
            "C.RS_INDEX",
            "C.URI",
            "C.COMMENTS",

            "A.PROFILE_NR",
            "A.READABLE",
            "A.VIEWABLE",
            "A.EDITABLE",
            "A.DISABLE_MEDIT",
            "A.WRITEABLE"
    );

    /**
     * 1-based positions in COLUMN_QUERY; they must be kept in step with the select list above.
     */
    private static final int COLUMN_NAME_RS_INDEX = 2;
    private static final int DATA_TYPE_RS_INDEX = 8;
    private static final int TYPE_PARAMS_RS_INDEX = 9;
    private static final int SQL_TYPE_RS_INDEX = 23;

    /**
     * Uses dbColumn when set, otherwise the part of columnName after its last dot. When there is
     * no dot, lastIndexOf gives -1 and substring(0) keeps the whole name. Example: tableSyn "A"
     * and columnName "X.ID" with no dbColumn give "A.ID".
     */
    public static String qualifiedColumnNameOf(AbstractColumnDesc columnDesc) {

        String columnName = columnDesc.dbColumn != null
                ? columnDesc.dbColumn
                : columnDesc.columnName.substring(columnDesc.columnName.lastIndexOf('.') + 1)
                ;

        if (columnDesc.tableSyn == null) {
            return columnName;
        } else {
            return columnDesc.tableSyn + "." + columnName;
        }
    }

    /**
     * Produces a new array in which each element is the result of that element's clone(), so the
     * caller's descriptors are never shared; a null element makes the method reference throw.
     */
    public static AbstractColumnDesc[] deepCopy(AbstractColumnDesc[] arrayToCopyDeeply) {
        return Arrays.stream(arrayToCopyDeeply.clone())
                .map(AbstractColumnDesc::clone)
                .toArray(AbstractColumnDesc[]::new);
    }

    /**
     * Masks the six low align bits: 1, 2 and 4 are the basic alignments and 8, 16 and 32 the user
     * alignment bits, so higher bits never influence the mapping.
     */
    private static final int TABLE_ALIGN = 63;

    /**
     * A user bit alone or with one basic bit selects the result: 8 gives center and 16 gives
     * right. Without user bits, basic 1 is center and 2 is right. Everything else, including 0, 4,
     * 32 to 36 and mixed user bits such as 24, falls back to left. Example: 74 & 63 = 10 (user 8
     * plus basic 2) gives CENTER.
     */
    public static int alignToSwing(int align) {
        switch (align & TABLE_ALIGN) {
            case 1:
            case 8:
            case 9:
            case 10:
            case 12:
                return SwingConstants.CENTER;
            case 2:
            case 16:
            case 17:
            case 18:
            case 20:
                return SwingConstants.RIGHT;
            default:
                return SwingConstants.LEFT;
        }
    }

    /** Extracts the user alignment (1, 2 or 4) from the user alignment bits of the given align, 0 if none is set. */
    public static int getUsrAlign(int align) {
        // Mixed user bits, such as 8|16 = 24, and values with more than one basic bit fall through
        // to 0.
        switch (align & TABLE_ALIGN) {
            case 8:
            case 9:
            case 10:
            case 12:
                return 1;
            case 16:
            case 17:
            case 18:
            case 20:
                return 2;
            case 32:
            case 33:
            case 34:
            case 36:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Converts given Swing alignment from {@link SwingConstants#CENTER} to 1, {@link SwingConstants#RIGHT} to 2 or
     * other value to 4.
     *
     * @param align Swing alignment
     * @return the xcnf alignment value
     */
    public static int alignToXcnf(int align) {
        switch (align) {
            case SwingConstants.CENTER:
                return 1;
            case SwingConstants.RIGHT:
                return 2;
            default:
                return 4;
        }
    }

    /**
     *
     * @param align basic align
     * @param alignFlag use 1, 2 or 4 to set the user alignment bit 8, 16 or 32 respectively; any other value leaves
     *                  all user alignment bits cleared.
     * @return the basic align with its user alignment bits replaced
     */
    public static int calcUsrAlign(int align, int alignFlag) {
        // All three user bits are cleared first so that at most one user bit is set afterwards.
        // Example: align 18 (16|2) with flag 1 gives 18 & ~56 = 2, then 2|8 = 10.
        int usrAlign = align;
        usrAlign &= ~8;
        usrAlign &= ~0x10;
        usrAlign &= ~0x20;

        switch (alignFlag) {
            case 1:
                usrAlign |= 8;
                break;
            case 2:
                usrAlign |= 0x10;
                break;
            case 4:
                usrAlign |= 0x20;
                break;
        }
        return usrAlign;
    }

    /**
     * Linear search that returns the first index whose columnName equals the argument, or -1. The
     * layout readers use it as the fallback when a stored index no longer points at the named
     * column.
     */
    public static int findColumnByName(AbstractColumnDesc[] columnDescs, String columnName) {

        for (int i = 0; i < columnDescs.length; i++) {
            if (columnDescs[i].columnName.equals(columnName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Multi-line values are carried with "°°°" standing in for each newline; formatForImport turns
     * them back.
     */
    static final CharSequence TARGET = "\n";
    static final CharSequence REPLACEMENT = "°°°";

    /**
     * Replaces every occurrence of REPLACEMENT with a newline, for example "a°°°b" becomes "a",
     * newline, "b".
     */
    public static String formatForImport(String value) {
        return value.replace(REPLACEMENT,TARGET);
    }

    /**
     * Same first-match search as findColumnByName, but returns the descriptor itself or null when
     * the name is absent.
     */
    public static AbstractColumnDesc getByName(AbstractColumnDesc[] columnDescs, String name) {
        for (AbstractColumnDesc columnDesc : columnDescs) {
            if (columnDesc.columnName.equals(name)) {
                return columnDesc;
            }
        }
        return null;
    }

    /**
     * Create array with clone objects of given columnDescs
     *
     * @param columnDescs ColumnDescs
     * @param viewDesc ViewDesc used to restrict editable rights if required.
     *
     * @return Returns an array filled with clone objects of columnDescs
     */
    public static AbstractColumnDesc[] getClones(AbstractColumnDesc[] columnDescs, ViewDesc viewDesc) {
        // Each copy comes from makeClone and then gets the same editable clamp that mapRow applies
        // to freshly loaded rows. A read-only view forces 0, and without update rights level 2 is
        // lowered to 1, while 0 and 1 stay unchanged.
        AbstractColumnDesc[] columnDesc = new AbstractColumnDesc[columnDescs.length];

        for (int i = 0; i < columnDescs.length; i++) {
            columnDesc[i] = columnDescs[i].makeClone();

            if (!viewDesc.isEditable()) {
                columnDesc[i].editable = 0;
            } else if (!viewDesc.hasUpdateRight() && columnDesc[i].editable == 2) {
                columnDesc[i].editable = 1;
            }
        }
        return columnDesc;
    }

    /**
     * Saved columns are placed into map by columnPosition, so those positions must be distinct and
     * lie in [0, length); unused slots stay -1 and are skipped. Each entry is "name index width "
     * with a trailing space. Example: A (index 0, position 1, width 80) and B (index 1, position
     * 0, width 50) give "B 1 50 A 0 80 ".
     */
    public static String getColumnLayout(AbstractColumnDesc[] columnDescs) {
        StringBuilder layoutString = new StringBuilder(4500);
        int[] map = new int[columnDescs.length];
        int i;
        Arrays.fill(map, -1);
        for (i = 0; i < columnDescs.length; i++) {
            if (columnDescs[i].saveLayout()) {
                map[columnDescs[i].columnPosition] = i;
            }
        }
        for (int element : map) {
            if (element == -1) {
                continue;
            }
            AbstractColumnDesc colDesc = columnDescs[element];
            layoutString.append(colDesc.columnName).append(' ').append(colDesc.columnIndex).append(' ');

            if (colDesc instanceof ColumnDescVirtual) {
                ColumnDescVirtual cdv = (ColumnDescVirtual) colDesc;
                // A virtual column writes one width per sequence element when it has per-element
                // widths, and its single columnWidth otherwise.
                int[] widths = cdv.getValues(ColumnDescVirtual.Type.WIDTH);
                if ((widths == null) || (widths.length == 0)) {
                    layoutString.append(colDesc.columnWidth).append(' ');
                } else {
                    layoutString.append(
                            IntStream.of(widths)
                            .mapToObj(Integer::toString)
                            .collect(Collectors.joining(" "))
                    ).append(' ');
                }
            } else {
                layoutString.append(colDesc.columnWidth).append(' ');
            }
        }
        return layoutString.toString();
    }

    /**
     * Same ordering and entry format as the one-argument overload. In addition, a "{ ... }" option
     * group is written before the width so loadColumnLayout can restore switch column, colours and
     * user alignment.
     */
    public static String getColumnLayout(AbstractColumnDesc[] columnDescs, ViewModel viewModel) {
        StringBuilder layoutString = new StringBuilder(4500);
        int[] map = new int[columnDescs.length];
        int i;
        Arrays.fill(map, -1);
        for (i = 0; i < columnDescs.length; i++) {
            if(columnDescs[i].saveLayout()) {
                map[columnDescs[i].columnPosition] = i;
            }
        }
        for (int element : map) {
            if(element == -1) {
                continue;
            }
            AbstractColumnDesc columnDesc = columnDescs[element];
            layoutString.append(columnDesc.columnName).append(' ').append(columnDesc.columnIndex).append(' ');
            if (columnDesc instanceof ColumnDescVirtual) {
                ColumnDescVirtual cdv = (ColumnDescVirtual) columnDesc;
                int[] width = cdv.getValues(ColumnDescVirtual.Type.WIDTH);
                // The align and colour arrays, when present, are indexed by the same k as width,
                // so they must be at least as long as width.
                int[] alignType = cdv.getValues(ColumnDescVirtual.Type.ALIGN);
                int[] tableColourType = cdv.getValues(ColumnDescVirtual.Type.TABLE_COLOUR);
                int[] maskColourType = cdv.getValues(ColumnDescVirtual.Type.MASK_COLOUR);
                if ((width == null) || (width.length == 0)) {
                    // Without per-element widths the descriptor-level options are stored, exactly
                    // as for an ordinary column.
                    storeColumnOptions(columnDesc, viewModel, layoutString);
                    layoutString.append(columnDesc.columnWidth).append(' ');
                } else {
                    int align;
                    int tableColour;
                    int maskColour;
                    for (int k = 0; k < width.length; k++) {
                        align = alignType != null ? alignType[k] : 0;
                        tableColour = tableColourType != null ? tableColourType[k] : 0;
                        maskColour = maskColourType != null ? maskColourType[k] : 0;
                        storeColumnOptions(align, tableColour, maskColour, layoutString);
                        layoutString.append(width[k]).append(' ');
                    }
                }
            } else {
                storeColumnOptions(columnDesc, viewModel, layoutString);
                // Writes the default size back into the descriptor itself when its width is zero
                // or negative, so the stored string and the in-memory descriptor agree afterwards.
                columnDesc.columnWidth = columnDesc.columnWidth > 0 ?
                        columnDesc.columnWidth : AbstractColumnDesc.DEFAULT_COLUMN_SIZE;
                layoutString.append(columnDesc.columnWidth).append(' ');
            }
        }

        return layoutString.toString();
    }

    /**
     * Build export columns definition string starting from given column meta informations
     *
     * @param columnDescs ColumnDescs
     * @return Returns an export layout string using given columnDescs
     */
    public static String getExportLayout(AbstractColumnDesc[] columnDescs) {
        // Mirrors getColumnLayout, but uses exportPosition for the order and columnExportWidth for
        // the width. A virtual column asks getExportWidth with the whole array for its per-element
        // widths.
        int i;
        StringBuilder exportLayoutString = new StringBuilder(4500);
        int[] map = new int[columnDescs.length];
        Arrays.fill(map, -1);
        for (i = 0; i < columnDescs.length; i++) {
            if (columnDescs[i].saveExportLayout()) {
                map[columnDescs[i].exportPosition] = i;
            }
        }

        for (int element : map) {
            if (element == -1) {
                continue;
            }

            AbstractColumnDesc columnDesc = columnDescs[element];
            exportLayoutString.append(columnDesc.columnName).append(' ').append(columnDesc.columnIndex).append(' ');

            if (columnDesc instanceof ColumnDescVirtual) {
                ColumnDescVirtual cdv = (ColumnDescVirtual) columnDesc;
                int[] widths = cdv.getExportWidth(columnDescs);
                if ((widths == null) || (widths.length == 0)) {
                    exportLayoutString.append(columnDesc.columnExportWidth).append(' ');
                } else {
                    exportLayoutString.append(
                            IntStream.of(widths)
                            .mapToObj(Integer::toString)
                            .collect(Collectors.joining(" "))
                    ).append(' ');
                }
            } else {
                exportLayoutString.append(columnDesc.columnExportWidth).append(' ');
            }
        }
        return exportLayoutString.toString();
    }

    /** Use defined filterPositionObj of columnDescs to return filter layout string. */
    public static String getFilterLayout(AbstractColumnDesc[] columnDescs) {
        // Dependent columns are never written. Entries are ordered by filterPositionObj, which
        // must be non-null and comparable, and joined by single spaces with no trailing space.
        // Example: "A 0 B 3", which loadFilterLayout reads back as name/index pairs.
        return Arrays.stream(columnDescs)
                .filter(columnDesc -> columnDesc.filterPresent && !columnDesc.dependent)
                .sorted(Comparator.comparing(columnDesc -> columnDesc.filterPositionObj))
                .map(columnDesc -> columnDesc.columnName + " " + columnDesc.columnIndex)
                .collect(Collectors.joining(" "))
                ;
    }

    /**
     * map starts as zeros, not -1, and count first totals the columns that are not sorted. The
     * second loop then reads map[0..sortedCount-1], so the sort positions must run densely from 0.
     * Entries are separated by two spaces, for example "N d + 3  M a - 1".
     */
    public static String getSortLayout(AbstractColumnDesc[] columnDescs) {
        StringBuilder sortLayoutString = new StringBuilder(4500);
        int[] map = new int[columnDescs.length];
        int i = 0;
        int count = 0;
        while (i < columnDescs.length) {
            if (columnDescs[i].sortPresent && !columnDescs[i].dependent) {
                map[columnDescs[i].sortPosition] = i;
            } else {
                count++;
            }
            ++i;
        }

        // Turns the count of skipped columns into the count of sorted ones: 5 descriptors with 3
        // skipped leaves 2 entries.
        count = map.length - count;
        for (i = 0; i < count; ++i) {
            if (i > 0) {
                sortLayoutString.append("  ");
            }

            AbstractColumnDesc columnDesc = columnDescs[map[i]];
            sortLayoutString.append(columnDesc.columnName).append(' ');
            sortLayoutString.append(columnDesc.sortDesc ? 'd' : 'a').append(' ');
            sortLayoutString.append(columnDesc.sortCtrl ? '+' : '-').append(' ');
            sortLayoutString.append(columnDesc.columnIndex);
        }

        return sortLayoutString.toString();
    }

    private static String loadColumnOptions(
            AbstractColumnDesc columnDescs,
            ViewModel viewModel,
            Iterator<String> options,
            String token
    ) {

        // Parses an option group only when a view model is given and the token just read is "{".
        // Keys "a", "t" and "m" consume the following token as a number, "s" consumes none, and
        // unknown keys are stepped over. The return value is the token after "}", which the caller
        // parses as the width, or null when the input ends there; any other token is returned
        // unchanged.
        if (viewModel != null && "{".equals(token)) {
            if (options.hasNext()) {
                String option = options.next();
                while (!"}".equals(option)) {
                    switch (option) {
                        case "s":
                            viewModel.setSwitchColumn(columnDescs.columnIndex, XcnfRenderer.NONE_COLOR);
                            break;
                        case "a":
                            columnDescs.setUsrAlign(Integer.parseInt(options.next()));
                            break;
                        case "t":
                            columnDescs.tableColourNr = Integer.parseInt(options.next());
                            break;
                        case "m":
                            columnDescs.maskColourNr = Integer.parseInt(options.next());
                            break;
                    }
                    option = options.next();
                }

                return options.hasNext() ? options.next() : null;
            }
        }

        return token;
    }

    /**
     * Per-element variant used for virtual columns. "a" is merged into alignType[index] through
     * calcUsrAlign, so the basic bits already there survive. There is no "s" key, so "s" is
     * stepped over like any other unknown key. Results are written into the caller's arrays at
     * index.
     */
    private static String loadColumnOptions(
            int[] alignType,
            int[] tableColourType,
            int[] maskColourType,
            int index,
            Iterator<String> options,
            String token
    ) {

        if ("{".equals(token)) {
            if (options.hasNext()) {
                String option = options.next();
                while (!"}".equals(option)) {
                    switch (option) {
                        case "a":
                            alignType[index] = calcUsrAlign(alignType[index], Integer.parseInt(options.next()));
                            break;
                        case "t":
                            tableColourType[index] = Integer.parseInt(options.next());
                            break;
                        case "m":
                            maskColourType[index] = Integer.parseInt(options.next());
                            break;
                    }
                    option = options.next();
                }

                return options.hasNext() ? options.next() : null;
            }
        }

        return token;
    }

    public static IllegalStateException mapError(AbstractColumnDesc columnDesc, String sqlType, String javaType) {
        return new IllegalStateException(mappingErrorMessage(columnDesc, sqlType, javaType));
    }

    public static String mappingErrorMessage(AbstractColumnDesc columnDesc, String sqlType, String javaType) {
        return columnDesc.columnName + ": can't map " + sqlType + " to " + javaType;
    }

    /**
     * Reads one select-list entry from the lexer and returns its source text between two symbol
     * positions. A leading name may carry a parenthesised argument list, whose nesting is tracked
     * by level, and up to two further dotted name parts. Any other start scans forward to AS or
     * end of input.
     */
    public static String parseColumn(Stream stream, boolean forQuery) throws LexException {
        int level;
        Symbol symbol = stream.nextSymbol();

        int fromPos = symbol.getPos();
        if (symbol.getType() == Symbol.NAME_SYM) {
            symbol = stream.nextSymbol();
            // level counts open parentheses so that nested calls, such as f(g(x)), are consumed up
            // to the matching closing one.
            if (symbol.getType() == Symbol.LPARENTH_SYM) {
                level = 1;
                do {
                    switch (stream.nextSymbol().getType()) {
                        case Symbol.LPARENTH_SYM:
                            level++;
                            break;
                        case Symbol.RPARENTH_SYM:
                            level--;
                            break;
                    }
                } while (level > 0);
                symbol = stream.nextSymbol();
            }

            switch (symbol.getType()) {
                case Symbol.COMMA_SYM:
                case Symbol.FROM_KEYW:
                case Symbol.AS_KEYW:
                    break;
                case Symbol.PERIOD_SYM:
                    symbol = stream.nextSymbol();
                    if (symbol.getType() != Symbol.NAME_SYM) {
                        throw new LexException("name expected");
                    }
                    symbol = stream.nextSymbol();
                    if (symbol.getType() == Symbol.PERIOD_SYM) {
                        symbol = stream.nextSymbol();
                        if (symbol.getType() != Symbol.NAME_SYM) {
                            throw new LexException("name expected");
                        }
                        symbol = stream.nextSymbol();
                    }
                    break;
                default:
                    // Scanning starts with the current symbol, so a terminator directly after
                    // the name ends the entry.
                    while (symbol.getType() != Symbol.AS_KEYW && symbol.getType() != Symbol.EOF_SYM) {
                        symbol = stream.nextSymbol();
                    }
                    break;
            }
        } else {
            // An entry that does not start with a name is taken as an expression that runs up to
            // an alias or the end of input.
            do {
                symbol = stream.nextSymbol();
            } while (symbol.getType() != Symbol.AS_KEYW && symbol.getType() != Symbol.EOF_SYM);
        }

        // With AS, forQuery cuts the text at the AS keyword, leaving the bare expression.
        // Otherwise the text runs past the alias name up to the following symbol. Without AS, the
        // text ends where the terminating symbol starts.
        int toPos = fromPos;
        if (symbol.getType() == Symbol.AS_KEYW) {
            if (forQuery) {
                toPos = symbol.getPos();
            }
            symbol = stream.nextSymbol();
            if (symbol.getType() != Symbol.NAME_SYM) {
                throw new LexException("name expected");
            }
            symbol = stream.nextSymbol();
            if (!forQuery) {
                toPos = symbol.getPos();
            }
        } else {
            toPos = symbol.getPos();
        }

        return stream.getString(fromPos, toPos);
    }

    public static void loadColumnLayout(
            AbstractColumnDesc[] columnDescs,
            String layout,
            ViewModel viewModel
    ) {
        // A null or empty layout leaves every descriptor untouched. Otherwise all columns are
        // first marked absent, so any column not named in the string ends up hidden.
        if (layout == null || layout.isEmpty()) {
            return;
        }

        int i;
        for (i = 0; i < columnDescs.length; ++i) {
            columnDescs[i].columnPresent = false;
        }

        Iterator<String> layoutOptions = Splitter.on(CharMatcher.whitespace())
                .omitEmptyStrings()
                .split(layout)
                .iterator();

        // columnName doubles as a lookahead: when it is non-null, the previous entry already read
        // the next entry's name, and it must not be read again. Each branch sets it back to null
        // after consuming a width.
        int pos = 0;
        String columnName = null;
        while (layoutOptions.hasNext()) {
            AbstractColumnDesc columnDesc;
            if (columnName == null) {
                columnName = layoutOptions.next();
            }
            int columnIndex = Integer.parseInt(layoutOptions.next());
            // The stored index is trusted only if the descriptor at that index still has the
            // stored name, so descriptor arrays that were reordered are still matched by name.
            if (columnIndex < columnDescs.length && columnDescs[columnIndex].columnName.equals(columnName)) {
                columnDesc = columnDescs[columnIndex];
            } else {
                i = findColumnByName(columnDescs, columnName);
                if (i == -1) {
                    try {
                        // For an unknown column, numeric tokens are skipped. The first token that
                        // fails to parse stays in columnName and becomes the next entry's name; if
                        // the input ends first, the outer loop stops.
                        while (layoutOptions.hasNext()) {
                            columnName = layoutOptions.next();
                            if ("{".equals(columnName)) {
                                while (layoutOptions.hasNext() && !"}".equals(columnName)) {
                                    columnName = layoutOptions.next();
                                }
                            }

                            Integer.parseInt(columnName);
                        }
                    } catch(NumberFormatException ignored) {
                        Loggers.logIgnoredThrowable(LOGGER, ignored);
                    }

                    continue;
                }

                columnDesc = columnDescs[i];
                columnIndex = i;
            }

            int columnWidth = 0;
            if (columnDesc instanceof ColumnDescVirtual) {

                ColumnDescVirtual cdv = (ColumnDescVirtual) columnDesc;
                // Every sequence element starts at the default width, so elements that the layout
                // does not supply keep DEFAULT_COLUMN_SIZE.
                int seqCount = cdv.getSeqCount();

                int[] widths = new int[seqCount];
                Arrays.fill(widths, AbstractColumnDesc.DEFAULT_COLUMN_SIZE);

                int[] alignType = cdv.getValues(ColumnDescVirtual.Type.ALIGN);
                if (alignType == null) {
                    alignType = new int[seqCount];
                }

                int[] alignmentType = cdv.getValues(ColumnDescVirtual.Type.ALIGNMENT);
                if (alignmentType == null) {
                    alignmentType = new int[seqCount];
                    Arrays.fill(alignmentType, SwingConstants.LEFT);
                }

                int[] tableColourType = cdv.getValues(ColumnDescVirtual.Type.TABLE_COLOUR);
                if (tableColourType == null) {
                    tableColourType = new int[seqCount];
                }

                // Mask colours always start from zeros, unlike align and table colour, which start
                // from the descriptor's current values when it has them.
                int[] maskColourType = new int[seqCount];

                try {
                    for (int k = 0; k < seqCount; k++) {
                        columnName = layoutOptions.next();
                        columnName = loadColumnOptions(
                                alignType,
                                tableColourType,
                                maskColourType,
                                k,
                                layoutOptions,
                                columnName
                        );
                        alignmentType[k] = alignToSwing(alignType[k]);
                        widths[k] = Integer.parseInt(columnName);
                        columnName = null;
                    }
                    // Surplus numeric widths are skipped. The first non-number throws, and because
                    // columnName was assigned before parsing, that token is kept as the next
                    // entry's name. Example: seqCount 2 with "120 80 90 AGE" uses 120 and 80,
                    // skips 90 and continues with AGE.
                    while (layoutOptions.hasNext()) {
                        columnName = layoutOptions.next();
                        Integer.parseInt(columnName);
                        columnName = null;
                    }
                } catch(NumberFormatException ignored) {
                    Loggers.logIgnoredThrowable(LOGGER, ignored);
                }

                // Align, alignment and colour arrays are stored back only when at least one
                // element is nonzero; the widths are always stored.
                if (IntStream.of(alignType).anyMatch(element -> element != 0)) {
                    cdv.setValues(ColumnDescVirtual.Type.ALIGNMENT, alignmentType);
                    cdv.setValues(ColumnDescVirtual.Type.ALIGN, alignType);
                }

                if (IntStream.of(tableColourType).anyMatch(element -> element != 0)) {
                    cdv.setValues(ColumnDescVirtual.Type.TABLE_COLOUR, tableColourType);
                }

                if (IntStream.of(maskColourType).anyMatch(element -> element != 0)) {
                    cdv.setValues(ColumnDescVirtual.Type.MASK_COLOUR, maskColourType);
                }

                cdv.setValues(ColumnDescVirtual.Type.WIDTH, widths);
            } else {
                // Ordinary column: the token after the index is either "{" or the width.
                // loadColumnOptions consumes any group and returns the width token, which must be
                // numeric.
                columnName = layoutOptions.next();
                columnName = loadColumnOptions(columnDesc, viewModel, layoutOptions, columnName);
                columnWidth = Integer.parseInt(columnName);
                columnName = null;
            }

            // Dependent columns stay hidden and consume no position. Only present columns get the
            // next consecutive position and the parsed width; virtual columns get 0 here because
            // their widths are in the WIDTH values.
            if (columnDesc.dependent) {
                columnDesc.columnPresent = false;
            } else {
                columnDesc.columnPresent = true;
                columnDesc.setColumnPosition(pos++);
                columnDesc.columnWidth = columnWidth;
            }

            // Virtual columns then set up their dependent columns starting from the position just
            // assigned (pos - 1), and the returned value becomes the next free position.
            if (columnDesc instanceof ColumnDescVirtual) {
                ColumnDescVirtual cdv = (ColumnDescVirtual) columnDesc;
                cdv.configureDependent(GridColumnModel.COLUMN_TYPE, columnDescs, columnIndex);
                pos = cdv.setPosDependent(GridColumnModel.COLUMN_TYPE, columnDescs, columnIndex, pos - 1, true);
            }
        }
    }

    /**
     * The first token is read here and passed on as the lookahead name; an empty layout passes
     * null, which makes the overload clear all export flags and stop.
     */
    public static void loadExportLayout(AbstractColumnDesc[] columnDescs, String layout) {
        StringTokenizer tokenizer = new StringTokenizer(layout);

        String token = null;
        if (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
        }

        loadExportLayout(columnDescs, tokenizer, token);
    }

    /**
     * Every column is marked absent from the export first. Entries follow the column layout
     * format, but a missing or non-numeric width falls back to 75 instead of failing.
     */
    public static void loadExportLayout(AbstractColumnDesc[] columnDescs, StringTokenizer tokenizer, String columnName) {
        int i;
        for (i = 0; i < columnDescs.length; ++i) {
            columnDescs[i].exportPresent = false;
        }

        if (columnName == null) {
            return;
        }

        String columnNameOrIndex = columnName;

        int pos = 0;
        while (tokenizer.hasMoreTokens()) {
            if (columnNameOrIndex == null) {
                columnNameOrIndex = tokenizer.nextToken();
            }

            int columnIndex = Integer.parseInt(tokenizer.nextToken());

            int columnWidth = 75;
            AbstractColumnDesc columnDesc;
            if (columnIndex < columnDescs.length && columnDescs[columnIndex].columnName.equals(columnNameOrIndex)) {
                columnDesc = columnDescs[columnIndex];
            } else {
                i = findColumnByName(columnDescs, columnNameOrIndex);
                // Unknown and dependent columns are not marked, but their width token is still
                // consumed below so that reading stays in step with the entries.
                if(i == -1 || columnDescs[i].dependent) {
                    columnNameOrIndex = null;
                    columnDesc = null;
                } else {
                    columnDesc = columnDescs[i];
                    columnIndex = i;
                }
            }

            if (columnDesc instanceof ColumnDescVirtual) {
                ColumnDescVirtual cdv = (ColumnDescVirtual) columnDesc;
                int seqCount = cdv.getSeqCount();
                int[] widths = new int[seqCount];
                Arrays.fill(widths, AbstractColumnDesc.DEFAULT_COLUMN_SIZE);

                try {
                    for (int k = 0; k < seqCount; k++) {
                        columnNameOrIndex = tokenizer.nextToken();
                        widths[k] = Integer.parseInt(columnNameOrIndex);
                        columnNameOrIndex = null;
                    }
                    while (tokenizer.hasMoreTokens()) {
                        columnNameOrIndex = tokenizer.nextToken();
                        Integer.parseInt(columnNameOrIndex);
                        columnNameOrIndex = null;
                    }
                } catch(NumberFormatException ignored) {
                    Loggers.logIgnoredThrowable(LOGGER, ignored);
                }

                cdv.setValues(ColumnDescVirtual.Type.EXPORT_WIDTH, widths);
            } else if (tokenizer.hasMoreTokens()) {
                columnNameOrIndex = tokenizer.nextToken();
                try {
                    columnWidth = Integer.parseInt(columnNameOrIndex);
                    columnNameOrIndex = null;
                } catch(NumberFormatException ignored) {
                    Loggers.logIgnoredThrowable(LOGGER, ignored);
                }
            }

            // Only matched columns take an export position, so positions stay consecutive from 0
            // even when entries are skipped.
            if (columnDesc != null) {
                columnDesc.exportPresent = true;
                columnDesc.setExportPosition(pos++);
                columnDesc.columnExportWidth = columnWidth;

                if (columnDesc instanceof ColumnDescVirtual) {
                    ColumnDescVirtual cdv = (ColumnDescVirtual) columnDesc;
                    cdv.configureDependent(GridColumnModel.EXPORT_TYPE, columnDescs, columnIndex);
                    pos = cdv.setPosDependent(GridColumnModel.EXPORT_TYPE, columnDescs, columnIndex, pos - 1, true);
                }
            }
        }
    }

    /**
     * A null layout keeps the current filter flags. Otherwise all are cleared and each "name
     * index" pair marks a column present with the next consecutive position; unknown names are
     * skipped without using a position.
     */
    private static void loadFilterLayout(AbstractColumnDesc[] columnDescs, String layout) {
        if (layout == null) {
            return;
        }

        for (int i = 0; i < columnDescs.length; ++i) {
            columnDescs[i].filterPresent = false;
        }

        StringTokenizer tokenizer = new StringTokenizer(layout);
        int pos = 0;
        while (tokenizer.hasMoreTokens()) {
            String columnName = tokenizer.nextToken();
            int columnIndex = Integer.parseInt(tokenizer.nextToken());
            AbstractColumnDesc columnDesc;
            if (columnIndex < columnDescs.length && columnDescs[columnIndex].columnName.equals(columnName)) {
                columnDesc = columnDescs[columnIndex];
            } else {
                columnIndex = findColumnByName(columnDescs, columnName);
                if(columnIndex == -1) {
                    continue;
                }

                columnDesc = columnDescs[columnIndex];
            }

            columnDesc.filterPresent = true;
            columnDesc.setFilterPosition(pos++);
        }
    }

    /**
     * Column layout is applied first, then sort and filter. The sort layout is applied only when
     * the view has a sort button, and passing null leaves the sort flags as they are.
     */
    public static void loadLayout(AbstractColumnDesc[] columnDescs, ViewDesc viewDescs, ViewModel viewModel) {
        loadColumnLayout(columnDescs, viewDescs.getColumnLayout(), viewModel);
        loadSortLayout(columnDescs, viewDescs.isSortButton() ? viewDescs.getSortLayout() : null);
        loadFilterLayout(columnDescs, viewDescs.getFilterLayout());
    }

    /**
     * Entries are "name [a|d +|-] index", and the direction/ctrl pair is optional: if the token
     * after the name is neither "a" nor "d", it is the index. Example: "N d + 3" sets sortDesc and
     * sortCtrl and looks up index 3. Existing sortPresent flags are never cleared here, only set.
     */
    private static void loadSortLayout(AbstractColumnDesc[] columnDescs, String layout) {
        if (layout == null) {
            return;
        }

        StringTokenizer tokenizer = new StringTokenizer(layout);
        int pos = 0;
        while (tokenizer.hasMoreTokens()) {
            boolean desc = false;
            boolean ctrl = false;
            String columnName = tokenizer.nextToken();

            String token = tokenizer.nextToken();
            if("a".equals(token) || "d".equals(token)) {
                if("d".equals(token)) {
                    desc = true;
                }

                token = tokenizer.nextToken();
                if("+".equals(token)) {
                    ctrl = true;
                }

                token = tokenizer.nextToken();
            }

            int columnIndex = Integer.parseInt(token);
            AbstractColumnDesc columnDesc;
            if (columnIndex < columnDescs.length && columnDescs[columnIndex].columnName.equals(columnName)) {
                columnDesc = columnDescs[columnIndex];
            } else {
                columnIndex = findColumnByName(columnDescs, columnName);
                if(columnIndex == -1) {
                    continue;
                }

                columnDesc = columnDescs[columnIndex];
            }

            columnDesc.sortPresent = true;
            columnDesc.setSortPosition(pos++);
            columnDesc.sortDesc = desc;
            columnDesc.sortCtrl = ctrl;
        }
    }

    /**
     * A group is written only for the switch column, a nonzero table colour or a user alignment. A
     * mask colour alone does not open one, but it is included when a group is written. Example:
     * switch column with table colour 2 and center gives "{ s t 2 a 1 } ".
     */
    private static void storeColumnOptions(AbstractColumnDesc columnDescs, ViewModel viewModel, StringBuilder columnOptionsStore) {
        if (viewModel == null) {
            return;
        }

        int switchColumn = viewModel.getSwitchColumn();
        int alignment = ColumnDescs.getUsrAlign(columnDescs.align);

        if (switchColumn == columnDescs.columnIndex || columnDescs.tableColourNr != 0 || alignment != 0) {
            columnOptionsStore.append("{ ");
            if (switchColumn == columnDescs.columnIndex) {
                columnOptionsStore.append("s ");
            }

            storeColumnLayoutOptions(columnDescs.tableColourNr, columnDescs.maskColourNr, alignment, columnOptionsStore);
            columnOptionsStore.append("} ");
        }
    }

    /**
     * Writes keys in the order m, t, a; loadColumnOptions accepts them in any order.
     */
    private static void storeColumnLayoutOptions(int tableColourType, int maskColourType, int alignment, StringBuilder columnOptionsStore) {
        if (maskColourType != 0) {
            columnOptionsStore.append("m ").append(maskColourType).append(' ');
        }

        if (tableColourType != 0) {
            columnOptionsStore.append("t ").append(tableColourType).append(' ');
        }

        if (alignment != 0) {
            columnOptionsStore.append("a ").append(alignment).append(' ');
        }
    }

    /**
     * Virtual-element variant: any of the three nonzero values opens a group, and no "s" key is
     * written.
     */
    private static void storeColumnOptions(int alignType, int tableColourType, int maskColourType, StringBuilder columnOptionsStore) {
        int alignment = ColumnDescs.getUsrAlign(alignType);
        if (maskColourType != 0 || tableColourType != 0 || alignment != 0) {
            columnOptionsStore.append("{ ");
            storeColumnLayoutOptions(tableColourType, maskColourType, alignment, columnOptionsStore);
            columnOptionsStore.append("} ");
        }
    }

    /**
     * Profile "0" matches only capability rows of profile 0. Any other profile selects, per
     * column, the larger absolute profile number among rows for 0 and the given profile. So for a
     * positive profile a column with its own row uses it and otherwise falls back to profile 0.
     */
    public static AbstractColumnDesc[] load(ViewContext ctx, ViewDesc viewDesc) {
        String queryParam = ViewContexts.getAccessProfileFor(ctx);

        final boolean usr;
        if ("0".equals(queryParam)) {
            usr = false;
        } else {
            usr = true;
        }

        String sql =
                COLUMN_QUERY
                + " from "
                + "XCNF_COLUMN C,XCNF_COLUMN_CAP A where "
                + "C.VIEW_NAME=? "
                + "and C.VIEW_NAME=A.VIEW_NAME and C.COLUMN_NAME=A.COLUMN_NAME and A.PROFILE_NR="
                + (!usr
                        ? "?"
                         : "(select max(abs(PROFILE_NR)) "
                            + "from XCNF_COLUMN_CAP CAP "
                            + "where CAP.VIEW_NAME=A.VIEW_NAME "
                            + "and CAP.COLUMN_NAME=A.COLUMN_NAME "
                            + "and PROFILE_NR in(0,?) "
                            + "group by VIEW_NAME,COLUMN_NAME"
                            + ")"
                )
                + " ORDER BY RS_INDEX"
                ;

        // Both query branches carry two placeholders, view name and profile, matching the two
        // parameters declared in ColumnDescsQuery. A non-numeric profile string makes
        // Integer.valueOf throw before the query runs.
        List<AbstractColumnDesc> cds = new ColumnDescsQuery(ctx, viewDesc, sql).execute(
                viewDesc.getViewName(),
                Integer.valueOf(queryParam)
        );

        // Rows arrive ordered by RS_INDEX, so the array order follows that column. The keys are
        // built only after cd is set.
        viewDesc.cd = cds.toArray(AbstractColumnDesc[]::new);

        buildKeys(viewDesc);
        return viewDesc.cd;
    }

    /**
     * Reads the name, data type text, type parameters and SQL type from their fixed positions, and
     * delegates the class choice to the public makeColumnDesc.
     */
    private static AbstractColumnDesc makeColumnDesc(ViewContext ctx, ResultSet resultSet) throws SQLException {

        String columnName = resultSet.getString(COLUMN_NAME_RS_INDEX);
        String dataType = resultSet.getString(DATA_TYPE_RS_INDEX);
        String typeParams = resultSet.getString(TYPE_PARAMS_RS_INDEX);
        int type = JdbcUtils.getInt(resultSet, DATA_TYPE_RS_INDEX + 4, SQL_TYPE_RS_INDEX);

        return makeColumnDesc(ctx, columnName, dataType, typeParams, type);
    }

    /**
     * Maps each result row to a descriptor; the two declared parameters bind the view name and
     * profile number in execute order.
     */
    private static final class ColumnDescsQuery extends MappingSqlQuery<AbstractColumnDesc> {

        private final ViewContext ctx;
        private final ViewDesc viewDesc;

        public ColumnDescsQuery(final ViewContext context, final ViewDesc viewDesc, String sql) {
            super(context.getDataSource(), sql);
            this.ctx = context;
            this.viewDesc = viewDesc;
            declareParameter(new SqlParameter(Types.VARCHAR));
            declareParameter(new SqlParameter(Types.INTEGER));
        }

        /**
         * The descriptor's class is chosen first, then it fills itself from the same row, and
         * finally it gets the editable clamp shared with getClones.
         */
        @Override
        protected AbstractColumnDesc mapRow(ResultSet resultSet, int rowNum) throws SQLException {

            AbstractColumnDesc columnDesc = makeColumnDesc(ctx, resultSet);
            columnDesc.load(resultSet);

            if (!viewDesc.isEditable()) {
                columnDesc.editable = 0;
            } else if (!viewDesc.hasUpdateRight() && columnDesc.editable == 2) {
                columnDesc.editable = 1;
            }

            return columnDesc;
        }
    }

    /**
     * A null key spec leaves idKey and ad unchanged. The spec is a count followed by idKey
     * indexes, then an access descriptor count followed by each descriptor. Example: "2 0 1 1 T -
     * TAB 1 0 2 0 1" gives idKey [0,1] and one descriptor for TAB with no schema, pkIndex [0] and
     * index [0,1]. Tokens left over at the end are ignored.
     */
    private static void buildKeys(ViewDesc viewDesc) {
        if (viewDesc.getViewKeys() == null) {
            return;
        }

        Iterator<String> viewKeySpecIterator;
        try {
            viewKeySpecIterator = Splitter.on(CharMatcher.whitespace())
                    .omitEmptyStrings()
                    .split(viewDesc.getViewKeys())
                    .iterator();

            viewDesc.idKey = parseIndizes(viewKeySpecIterator);
            viewDesc.ad = buildAccessDescsFrom(viewKeySpecIterator);
        } catch (NoSuchElementException | NumberFormatException exc) {
            throw new IllegalStateException("Can't parse view keys" + viewDesc.getViewKeys(), exc);
        }
    }

    /**
     * Reads a count and then that many integers from the shared iterator, advancing it for the
     * next reader. Too few tokens raise NoSuchElementException, which buildKeys wraps.
     */
    private static int[] parseIndizes(Iterator<String> viewKeySpec) throws NoSuchElementException, NumberFormatException {
        int[] indizes = new int[Integer.parseInt(viewKeySpec.next())];
        for (int i = 0; i < indizes.length; ++i) {
            indizes[i] = Integer.parseInt(viewKeySpec.next());
        }
        return indizes;
    }

    private static AccessDesc[] buildAccessDescsFrom(Iterator<String> viewKeySpecIterator) {
        AccessDesc[] accessDescs = new AccessDesc[Integer.parseInt(viewKeySpecIterator.next())];
        for(int i = 0; i < accessDescs.length; i++) {
            accessDescs[i] = buildAccessDescFrom(viewKeySpecIterator);
        }
        return accessDescs;
    }

    /**
     * "-" acts as a placeholder: a "-" synonym is replaced by the table name, and a "-" schema
     * becomes null. pkIndex is read before index in the spec, but the constructor takes index
     * first.
     */
    private static AccessDesc buildAccessDescFrom(Iterator<String> viewKeySpecIterator) throws NoSuchElementException, NumberFormatException {

        String tableSyn = viewKeySpecIterator.next();
        String dbSchema = viewKeySpecIterator.next();
        String dbTable = viewKeySpecIterator.next();
        int[] pkIndex = parseIndizes(viewKeySpecIterator);
        int[] index = parseIndizes(viewKeySpecIterator);

        return new AccessDesc(
                "-".equals(tableSyn) ? dbTable : tableSyn,
                "-".equals(dbSchema) ? null : dbSchema,
                dbTable,
                index,
                pkIndex
        );
    }

    /**
     * Data type value that makes createColumnDesc load the class named by the first type parameter
     * instead of a class from this package.
     */
    public static final String COLUMN_DESC_SUBCLASS_DATA_TYPE = "Subclass";

    /**
     * A non-null dataType is tried first; a failure, including the argument check for empty
     * Subclass parameters, is logged and the SQL type fallback is used. CHAR gives a boolean
     * descriptor, NUMERIC a double, TIMESTAMP a date, and anything else a string one. When check()
     * returns true, the result is swapped for a plain ColumnDescString.
     */
    public static AbstractColumnDesc makeColumnDesc(ViewContext ctx, String columnName, String dataType, String typeParams, int type) {

        AbstractColumnDesc newColumnDesc = null;

        if (dataType != null) {
            try {

                newColumnDesc = createColumnDesc(ctx, dataType, typeParams);

            } catch (IllegalArgumentException | InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
                LOGGER.error("Failed to make columnDesc for column '" + columnName + "' of type '" + dataType + "' with type params '" + typeParams + "'.", exc);
            }
        }

        if (newColumnDesc == null) {
            switch (type) {
                case Types.CHAR:
                    newColumnDesc = new ColumnDescBoolean();
                    break;
                case Types.NUMERIC:
                    newColumnDesc = new ColumnDescDouble();
                    break;
                case Types.TIMESTAMP:
                    newColumnDesc = new ColumnDescDate();
                    break;
                default:
                    newColumnDesc = new ColumnDescString();
                    break;
            }
        }

        newColumnDesc.columnName = columnName;
        newColumnDesc.sqlType = type;

        if (newColumnDesc.check()) {
            newColumnDesc = new ColumnDescString();
        }

        return newColumnDesc;
    }

    /**
     * AbstractColumnDescs with a corresponding java class in the package {@link xcnf.core.view.column} are quite easy to
     * create given a valid id string (dataType param).
     * If a particular ColumnDesc is not supposed to reside in the mentioned package you may use the data type
     * {@link #COLUMN_DESC_SUBCLASS_DATA_TYPE} and supply its fully qualified class name as first type parameter.
     *
     * @param dataType A simple data type string or {@link #COLUMN_DESC_SUBCLASS_DATA_TYPE}.
     * @param typeParams An additional parameter for some columnDesc types.
     * @return a new AbstractColumnDesc instance.
     */
    public static AbstractColumnDesc createColumnDesc(ViewContext ctx, String dataType, String typeParams) throws InstantiationException, IllegalAccessException, ClassNotFoundException {

        // The class name is the first whitespace-separated token, and the parameters kept for the
        // instance are the text after the first newline or blank, whichever comes earlier.
        // Example: "my.pkg.MyColumnDesc p1 p2" gives typeParams "p1 p2". Without either separator,
        // typeParams is left unset.
        if (COLUMN_DESC_SUBCLASS_DATA_TYPE.equals(dataType)) {

            Preconditions.checkArgument(!Strings.isNullOrEmpty(typeParams), "ColumnDesc sublass type may not be null or empty.");
            // typeParams will look something like this:
            /*
                myPackage.MyColumnDesc param1 param2 param3
             */

            String className = Splitter.on(CharMatcher.whitespace())
                    .omitEmptyStrings()
                    .split(typeParams)
                    .iterator()
                    .next();
            AbstractColumnDesc subclassedColumnDesc = ViewContexts.newInstanceOf(ctx, className, AbstractColumnDesc.class);
            subclassedColumnDesc.setViewContext(ctx);

            int posNl = typeParams.indexOf('\n');
            int posBl = typeParams.indexOf(' ');
            int pos;
            if ((posNl != -1) && (posBl != -1)) {
                pos = (posNl < posBl) ? posNl : posBl;
            } else if (posNl != -1) {
                pos = posNl;
            } else {
                pos = posBl;
            }

            if (pos != -1) {
                subclassedColumnDesc.typeParams = typeParams.substring(pos + 1);
            }

            return subclassedColumnDesc;
        }

        // Standard types map to classes by prefix, for example "Integer" gives
        // xcnf.core.view.column.ColumnDescInteger, and the full typeParams string is kept.
        String className = classNameOf(dataType);

        AbstractColumnDesc columnDesc = ViewContexts.newInstanceOf(ctx, ColumnDescs.class, className, AbstractColumnDesc.class);
        columnDesc.setViewContext(ctx);
        columnDesc.typeParams = typeParams;
        return columnDesc;
    }

    private static final String STANDARD_COLUMN_DESC_CLASSNAME_PREFIX = "xcnf.core.view.column.ColumnDesc";

    private static final String classNameOf(String dataType) {
        return STANDARD_COLUMN_DESC_CLASSNAME_PREFIX + dataType;
    }

    /**
     * Inverse of classNameOf: ColumnDescKeylist.class gives "Keylist". A class whose name lacks
     * the standard prefix fails the argument check with IllegalArgumentException.
     */
    public static String dataTypeFrom(Class<? extends AbstractColumnDesc> columnDescClass) {
        String columnDescClassName = columnDescClass.getName();
        Preconditions.checkArgument(
                columnDescClassName.startsWith(STANDARD_COLUMN_DESC_CLASSNAME_PREFIX),
                "Encountered '" + columnDescClassName + "' outside of expected standard package."
        );
        return columnDescClassName.substring(STANDARD_COLUMN_DESC_CLASSNAME_PREFIX.length());
    }

    public static ColumnDescIntegerBuilder columnDescIntegerBuilder() {
        return new ColumnDescIntegerBuilder();
    }

    /**
     * Holds a single instance from construction on, so build returns that same object each time
     * and later setter calls still change it. build requires a column name and copies it into a
     * missing column label, then copies the column label into a missing mask label.
     */
    public static class ColumnDescIntegerBuilder {

        private final ColumnDescInteger columnDesc = new ColumnDescInteger();

        ColumnDescIntegerBuilder() {}

        public ColumnDescIntegerBuilder columnName(String columnName) {
            columnDesc.setColumnName(columnName);
            return this;
        }

        public ColumnDescIntegerBuilder added() {
            return added(true);
        }

        public ColumnDescIntegerBuilder added(boolean added) {
            columnDesc.setAdded(added);
            return this;
        }

        public ColumnDescInteger build() {
            if(columnDesc.getColumnName() == null) throw new IllegalArgumentException("columnName must not be null");
            if(columnDesc.columnLabel == null) columnDesc.columnLabel = columnDesc.getColumnName();
            if(columnDesc.getMaskLabel() == null) columnDesc.maskLabel = columnDesc.columnLabel;
            return columnDesc;
        }

    }

    /**
     * Creates an LOV select editor from editorParams, flags its command panel for selection and
     * binds it to the view panel's table at row 0 and the given column. It then reads the panel's
     * select parameters and builds the final LovOrEditor from the LOV view name followed by a
     * space and those parameters.
     */
    public static Editor<LovField> createLovOrSelectEditor(
            ViewModel viewModel,
            String editorParams,
            int columnIndex
    ) {

        EditorFactoryLegacy factory = new LovEditor<>();
        ViewContext viewContext = viewModel.getViewContext();
        LovEditor editor = (LovEditor) factory.getSelectEditor(viewContext, editorParams);
        LovCmdPanel cmdPanel = editor.getLovCmdPanel();

        cmdPanel.setSelectFlag();

        ViewPanel parent = viewModel.getViewPanel();
        JTable parentTable = parent.getJTable();
        cmdPanel.setEditingTable(parentTable, viewModel, 0, columnIndex);

        String selectParams = cmdPanel.getSelectParams();

        return (new LovOrEditor()).getSelectEditor(
                viewContext,
                editor.getLovViewName() + " " + selectParams
        );
    }

    /**
     * Matches the data type by prefix against "Keylist" and "MultipleChoice", derived from their
     * classes, so any data type text that begins with either string also counts.
     */
    public static boolean isEncoded(AbstractColumnDesc columnDesc) {
        return columnDesc.dataType.startsWith(ColumnDescs.dataTypeFrom(ColumnDescKeylist.class))
                || columnDesc.dataType.startsWith(ColumnDescs.dataTypeFrom(ColumnDescMultipleChoice.class));
    }

}
