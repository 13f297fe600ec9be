package xcnf.core.view.model;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * <B> ViewModel with combined sorting - $LOCALCOLUMN1. $LOCALCOLUMN2. ...
 * sorting</B> <BR>
 *
 * <UL>
 * table view $LOCALTABLE.$LOCALCOLUMN1
 * $LOCALTABLE.$LOCALCOLUMN2 ...
 * $SIZE
 * </UL>
 *
 * The short form is "Cbt",<BR>
 * <BR>
 * $LOCALCOLUMNn - local Columns, considered for combination sort <BR>
 * $SIZE - Number of rows, combined sorted <BR>
 *
 * <PRE>
 * example
 * table view xcnvtDB.xcnvtDICTIONARY Cbt
 * xcnvtDB.xcnvtDICTIONARY.HEAD 0
 * xcnvtDB.xcnvtDICTIONARY.LEN 3
 *
 * For table AF_ERHEBUNGSINTERVALL
 * table view afcncDB.AF_ERHEBUNGSINTERVALL Cbt
 * afcncDB.AF_ERHEBUNGSINTERVALL.RV_INTERVALL_SET_ID 0
 * afcncDB.AF_ERHEBUNGSINTERVALL.DATUM_VON 0
 * </PRE>
 */
public final class CombiSortModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /**
     * parameters of the model
     */
    private String myParams;

    /**
     * group size to be sorted with the corresponding rows
     */
    private int sortSize;

    /**
     * first columns for group sorting
     */
    private int[] sortBases;

    /**
     * columns for group sorting
     */
    private int[] enabledColumns;

    @Override
    public final void parseParams(final String params) {
        // Parsed only in configure, so params must be set before configure runs.
        myParams = params;
    }

    /**
     * configure model <BR>
     * <UL>
     * analyze parameters, setup combined sorting description
     * </UL>
     *
     * @exception RuntimeException syntax errors in parameters
     */
    @Override
    public final void configure() {
        // Format is the group size, then pairs of column name and offset within the group. For
        // example, "3 HEAD 0 LEN 2" gives sortSize 3, HEAD at offset 0 and LEN at offset 2. A
        // missing offset makes nextToken throw NoSuchElementException; a non-number throws
        // NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(myParams);
        sortSize = Integer.parseInt(tokenizer.nextToken());
        List<String> tokens = new ArrayList<>();
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
            tokens.add(tokenizer.nextToken());
        }
        int size = tokens.size() / 2;
        enabledColumns = new int[size];
        sortBases = new int[size];
        int count = 0;
        for (int i = 0; i < size; i++) {
            enabledColumns[i] = findColumn(tokens.get(count++));
            sortBases[i] = Integer.parseInt(tokens.get(count++));
        }
    }

    /**
     * sort data for a certain table column <BR>
     * <UL>
     * combined sort parts, fetch unsorted data fill sorted data for new display with data changed
     * expand asc/desc sorting to complete data amount
     * </UL>
     *
     * @param columnIndex column index
     * @param ascending   true = sort ascending,false = sort descending
     * @return true = sort state restored, original order is active , false = sort completed, shuffled order is active
     */
    @Override
    protected final boolean internalSort(final int columnIndex, final boolean ascending) {
        // Listeners are notified even when the column is not combined and no row moved.
        boolean result = doSort(columnIndex, ascending);
        fireTableDataChanged();
        return result;
    }

    /**
     * Sort rows
     *
     * @param columnIndex sort-column index
     * @param ascending   true = sort ascending,false = sort descending
     * @return true = sort state restored, original order is active , false = sort completed, shuffled order is active
     */
    private final boolean doSort(final int columnIndex, final boolean ascending) {
        // must comb.sort?
        int index = mustCombiSort(columnIndex);
        // single column sort
        if (index == -1) {
            // Columns not listed are left as they are and reported as being in original order.
            return true;
        }
        int sortBase = sortBases[index];
        boolean moreToSort = true;
        // Bubble sort over whole groups: the row at sortBase in each group is compared with the
        // same row of the next group, and all sortSize rows of both groups swap in myRowMap. For
        // example, with 9 rows, size 3 and base 1, rows 1 vs 4 and 4 vs 7 are compared; a swap at
        // 4 exchanges rows 3..5 with 6..8.
        int lastSwap = myRowCount - sortSize;
        while (moreToSort) {
            moreToSort = false;
            // Each pass stops at the last swap of the previous pass, since groups past it are
            // already in place. The loop ends after a pass without swaps.
            final int max = lastSwap;
            for (int i = sortBase; i < max; i += sortSize) {
                int result = myComparator.compare(myValue[myRowMap[i]][columnIndex],
                        myValue[myRowMap[i + sortSize]][columnIndex]);
                // Equal keys never swap, so groups with equal keys keep their relative order.
                if (ascending && result > 0 || !ascending && result < 0) {
                    // sort keys unsorted combined Element:
                    // exchange
                    for (int x = 0; x < sortSize; x++) {
                        int mappedRow = myRowMap[i - sortBase + x];
                        myRowMap[i - sortBase + x] = myRowMap[i - sortBase + x + sortSize];
                        myRowMap[i - sortBase + x + sortSize] = mappedRow;
                    }
                    lastSwap = i;
                    moreToSort = true;
                }
            }
        }
        // order is unknown
        return false;
    }

    /**
     * Determine coloms which must be sorted combined and their group size
     *
     * @param columnIndex column index
     * @return index of combi group element
     */
    private final int mustCombiSort(final int columnIndex) {
        // The first matching entry wins if a column is listed twice.
        for (int i = 0; i < enabledColumns.length; i++) {
            if (enabledColumns[i] == columnIndex) {
                return i;
            }
        }
        return -1;
    }

}
