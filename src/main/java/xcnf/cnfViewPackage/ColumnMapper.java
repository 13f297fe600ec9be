package xcnf.cnfViewPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import xcnf.core.view.table.ExtendedTableModel;
import xcnf.core.view.table.TableModels;

/**
 * Creates a map from src to dst for given mulitple column specification
 */
public final class ColumnMapper
{
    // can't create instance
    private ColumnMapper()
    {
    }

    // multiple column specification
    // FROM: (col[:default] <dstName>)*
    //   or: $<any> $except (col <dstName>|-)*
    // col        column in source
    // dstName    column in destination, '.' uses the source column name
    // $null      missing column -> default
    // ':default' default value for the source column
    public static ColumnMap map(ExtendedTableModel src, ExtendedTableModel dst, final String params)
    {
        // Parses the whole string; the first mapping is not kept as select parameters.
        return createColumnMap(src, dst, new StringTokenizer(params), null, false);
    }

    // same specification as above
    // param
    // - tokenizer             remaining specification tokens
    // - col                   source column definition already read, or null
    // - supportSelect         if true: the first mapping is kept as select parameters
    public static ColumnMap map(ExtendedTableModel src, ExtendedTableModel dst, final StringTokenizer tokenizer, String col, boolean supportSelect)
    {
        return createColumnMap(src, dst, tokenizer, col, supportSelect);
    }

    private static ColumnMap createColumnMap(ExtendedTableModel src, ExtendedTableModel dst, final StringTokenizer tokenizer, String col, boolean supportSelect)
    {
        List<String> srcNames = new ArrayList<>();
        List<String> defaultValues = new ArrayList<>();
        List<String> dstNames = new ArrayList<>();
        ColumnMap map = new ColumnMap();
        while (tokenizer.hasMoreTokens())
        {
            if (col == null)
                col = tokenizer.nextToken();

            // Plain names and "$null", with or without a default, are single mappings. Any other
            // '$' token starts the "$<any> $except" form, which ends parsing.
            if (col.charAt(0) != '$' || "$null".equals(col) || col.startsWith("$null:"))
            {
                // extract source column name and default value
                int pos = col.indexOf(':');
                // The default is everything after the first ':', e.g. "price:0 amount" gives
                // source "price", default "0" and destination "amount".
                if (pos != -1)
                {
                    defaultValues.add(col.substring(pos + 1));
                    col = col.substring(0, pos);
                }
                else
                    defaultValues.add(null);
                srcNames.add(col);

                // Every source token needs a destination token after it, or nextToken throws
                // NoSuchElementException.
                String dstName = tokenizer.nextToken();
                // '.' takes the source name after the default is cut off.
                if (".".equals(dstName))
                    dstName = col;
                dstNames.add(dstName);

                // Only the first explicit mapping is kept, e.g. "a x b y" gives "a x".
                if (supportSelect)
                {
                    map.mySelectParams = col + " " + dstName;
                    supportSelect = false;
                }

                // Cleared so the next pass reads a new token, so a col passed in is used only
                // once.
                col = null;
            }
            else
            {
                map.mySelectParams = null;  // because of "$except ..."

                // copy all columns of source which are available in destination
                expandAllExcept(tokenizer, src, srcNames, defaultValues, dst, dstNames);

                if (supportSelect && !srcNames.isEmpty())
                    map.mySelectParams = srcNames.get(0) + " " + dstNames.get(0);

                // expandAllExcept has consumed all remaining tokens.
                break;
            }
        }

        // The three arrays are parallel: entry i of each describes the same column pair. "$null"
        // gets source index -1.
        map.mySrcIndex = getSrcIndices(src, srcNames);
        // An entry is null where no ':' default was given.
        map.defaults = defaultValues.toArray(new String[0]);
        map.myDstIndex = getDstIndices(dst, dstNames);

        return map;
    }

    private static int[] getIndices(List<String> names, ToIntFunction<String> mappingFunction)
    {
        return names.stream().mapToInt(mappingFunction).toArray();
    }

    private static int[] getSrcIndices(ExtendedTableModel model, List<String> names)
    {
        return getIndices(names, column -> "$null".equals(column) ? -1 : TableModels.findColumn(model, column));
    }

    private static int[] getDstIndices(ExtendedTableModel model, List<String> names)
    {
        return getIndices(names, column -> TableModels.findColumn(model, column));
    }

    // increment tokenizer by $except specification
    private static void expandAllExcept(final StringTokenizer tokenizer, ExtendedTableModel src, List<String> srcNames, List<String> defaultValues, ExtendedTableModel dst, List<String> dstNames)
    {
        // "$<any>" as the last token adds no columns.
        if (!tokenizer.hasMoreTokens())
            return;

        String token = tokenizer.nextToken();
        if (!"$except".equals(token))
            throw new IllegalArgumentException("missing $except");

        // Source columns in source order whose name also exists in the destination, mapped to the
        // same name.
        List<String> allColumns = IntStream.range(0, src.getColumnCount())
                .mapToObj(src::getColumnName)
                .filter(name -> dst.findColumn(name) != -1) // copy all columns of source which are available in destination
                .collect(Collectors.toList());

        srcNames.addAll(allColumns);
        allColumns.forEach(name -> defaultValues.add(null));
        dstNames.addAll(allColumns);

        while (tokenizer.hasMoreTokens())
        {
            String srcName = tokenizer.nextToken();

            // Exact match against all names collected so far, including explicit mappings before
            // "$<any>". A column already removed by '-' can't be named again.
            int pos = srcNames.indexOf(srcName);
            if (pos == -1)
                throw new IllegalArgumentException("can't find source column " + srcName);

            String dstName = tokenizer.nextToken();
            if ("-".equals(dstName))
            {
                // Removing at the same position keeps the lists parallel.
                srcNames.remove(pos);
                defaultValues.remove(pos);
                dstNames.remove(pos);
            }
            else
                dstNames.set(pos, dstName);
        }
    }

    public static final class ColumnMap
    {
        private int[] mySrcIndex;
        private String[] defaults;
        private int[] myDstIndex;
        private String mySelectParams;

        private ColumnMap()
        {
        }

        public int[] getSrcIndex()
        {
            // The getters return copies, so callers can't change the map.
            return mySrcIndex.clone();
        }

        public String[] getDefaults()
        {
            return defaults.clone();
        }

        public int[] getDstIndex()
        {
            return myDstIndex.clone();
        }

        public String getSelectParams()
        {
            return mySelectParams;
        }
    }

}
