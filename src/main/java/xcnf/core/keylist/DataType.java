/*
 * Fixed keylist of column data types, mostly one row per column descriptor class, with three
 * columns: integer id, short name and a validity flag. Most short names come from
 * ColumnDescs.dataTypeFrom applied to a descriptor class, so they follow whatever that method
 * derives from the class. The constructor supplies these three descriptors instead of the default
 * key and value pair. It also marks the flag column as the valid column, which makes the inherited
 * load register and enable a selector on it in addition to the value selector.
 */
package xcnf.core.keylist;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescBooleanJn;
import xcnf.core.view.column.ColumnDescClob;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.column.ColumnDescDateKey;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescDoubleFormat;
import xcnf.core.view.column.ColumnDescDoubleNull;
import xcnf.core.view.column.ColumnDescEnum;
import xcnf.core.view.column.ColumnDescImage;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescIntegerKey;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistDouble;
import xcnf.core.view.column.ColumnDescKeylistDoubleLov;
import xcnf.core.view.column.ColumnDescKeylistLong;
import xcnf.core.view.column.ColumnDescKeylistLongLov;
import xcnf.core.view.column.ColumnDescKeylistLongLovSel;
import xcnf.core.view.column.ColumnDescKeylistLov;
import xcnf.core.view.column.ColumnDescKeylistLovSel;
import xcnf.core.view.column.ColumnDescKeylistReverseText;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescKeylistStringLov;
import xcnf.core.view.column.ColumnDescKeylistText;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.column.ColumnDescLongKey;
import xcnf.core.view.column.ColumnDescLovLong;
import xcnf.core.view.column.ColumnDescLovString;
import xcnf.core.view.column.ColumnDescLovText;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.ColumnDescOrderedChoice;
import xcnf.core.view.column.ColumnDescRoundedDouble;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.ColumnDescStringKey;
import xcnf.core.view.column.ColumnDescTreelist;
import xcnf.core.view.column.ColumnDescTreelistString;
import xcnf.core.view.column.ColumnDescs;

public final class DataType extends BuildinKeylist {

    /**
     * Each row is id, short name and valid flag, matching the three descriptors from
     * newColumnDescs. Ids are unique but not in ascending order, so a row's index says nothing
     * about its id. Id 17 holds the literal Subclass instead of a derived name. RoundedDouble,
     * Enum, DoubleNull and DoubleFormat carry FALSE in the flag column; all other rows carry TRUE.
     * The static initialiser calls dataTypeFrom once per derived row when the class is first
     * loaded.
     */
    private static final Object[][] DATA = {
            {1, ColumnDescs.dataTypeFrom(ColumnDescInteger.class), Boolean.TRUE},
            {2, ColumnDescs.dataTypeFrom(ColumnDescLong.class), Boolean.TRUE},
            {3, ColumnDescs.dataTypeFrom(ColumnDescBoolean.class), Boolean.TRUE},
            {4, ColumnDescs.dataTypeFrom(ColumnDescDouble.class), Boolean.TRUE},
            {30, ColumnDescs.dataTypeFrom(ColumnDescRoundedDouble.class), Boolean.FALSE},
            {6, ColumnDescs.dataTypeFrom(ColumnDescString.class), Boolean.TRUE},
            {7, ColumnDescs.dataTypeFrom(ColumnDescKeylist.class), Boolean.TRUE},
            {20, ColumnDescs.dataTypeFrom(ColumnDescKeylistLov.class), Boolean.TRUE},
            {31, ColumnDescs.dataTypeFrom(ColumnDescKeylistLong.class), Boolean.TRUE},
            {38, ColumnDescs.dataTypeFrom(ColumnDescKeylistLongLov.class), Boolean.TRUE},
            {36, ColumnDescs.dataTypeFrom(ColumnDescKeylistDouble.class), Boolean.TRUE},
            {39, ColumnDescs.dataTypeFrom(ColumnDescKeylistDoubleLov.class), Boolean.TRUE},
            {32, ColumnDescs.dataTypeFrom(ColumnDescKeylistString.class), Boolean.TRUE},
            {37, ColumnDescs.dataTypeFrom(ColumnDescKeylistStringLov.class), Boolean.TRUE},
            {41, ColumnDescs.dataTypeFrom(ColumnDescKeylistLovSel.class), Boolean.TRUE},
            {24, ColumnDescs.dataTypeFrom(ColumnDescLovText.class), Boolean.TRUE},
            {25, ColumnDescs.dataTypeFrom(ColumnDescKeylistText.class), Boolean.TRUE},
            {26, ColumnDescs.dataTypeFrom(ColumnDescKeylistReverseText.class), Boolean.TRUE},
            {18, ColumnDescs.dataTypeFrom(ColumnDescTreelist.class), Boolean.TRUE},
            {42, ColumnDescs.dataTypeFrom(ColumnDescTreelistString.class), Boolean.TRUE},
            {10, ColumnDescs.dataTypeFrom(ColumnDescMultipleChoice.class), Boolean.TRUE},
            {22, ColumnDescs.dataTypeFrom(ColumnDescMultipleChoiceLong.class), Boolean.TRUE},
            {29, ColumnDescs.dataTypeFrom(ColumnDescOrderedChoice.class), Boolean.TRUE},
            {33, ColumnDescs.dataTypeFrom(ColumnDescEnum.class), Boolean.FALSE},
            {11, ColumnDescs.dataTypeFrom(ColumnDescDate.class), Boolean.TRUE},
            {43, ColumnDescs.dataTypeFrom(ColumnDescDateGroup.class), Boolean.TRUE},         // Datumsgruppe
            {8, ColumnDescs.dataTypeFrom(ColumnDescStringKey.class), Boolean.TRUE},
            {12, ColumnDescs.dataTypeFrom(ColumnDescIntegerKey.class), Boolean.TRUE},
            {13, ColumnDescs.dataTypeFrom(ColumnDescLongKey.class), Boolean.TRUE},
            {16, ColumnDescs.dataTypeFrom(ColumnDescDateKey.class), Boolean.TRUE},
            {28, ColumnDescs.dataTypeFrom(ColumnDescClob.class), Boolean.TRUE},
            {21, ColumnDescs.dataTypeFrom(ColumnDescBooleanJn.class), Boolean.TRUE},
            {15, ColumnDescs.dataTypeFrom(ColumnDescDoubleNull.class), Boolean.FALSE},
            {19, ColumnDescs.dataTypeFrom(ColumnDescDoubleFormat.class), Boolean.FALSE},
            {35, ColumnDescs.dataTypeFrom(ColumnDescLovString.class), Boolean.TRUE},
            {34, ColumnDescs.dataTypeFrom(ColumnDescLovLong.class), Boolean.TRUE},
            {17, "Subclass", Boolean.TRUE},                                                        // Sub-Class
            {40, ColumnDescs.dataTypeFrom(ColumnDescImage.class), Boolean.TRUE},     // Image
            {44, ColumnDescs.dataTypeFrom(ColumnDescKeylistLongLovSel.class), Boolean.TRUE}     // KeylistLongLovSel
    };


    // KONSTRUKTOREN -------------------------------------------------------------------------------

    DataType(final String source) {
        // DATA.clone() copies only the outer array. The row arrays stay shared with the static
        // table, so writing into a keylistData row would change DATA for every instance.
        super(source, DATA.clone(), newColumnDescs());

        // Index 2 is the GUELTIG column. With it set, load adds and enables a selector on that
        // column and evaluates the model once, before it adds the value selector.
        myValidIndex = 2;
    }


    // PRIVATE METHODEN ----------------------------------------------------------------------------

    private static AbstractColumnDesc[] newColumnDescs() {
        // Builds a new array with new descriptor objects on each call, so every DataType instance
        // gets its own descriptors.
        return new AbstractColumnDesc[]{
                new ColumnDescInteger("ID"),
                new ColumnDescString("KURZNAME"),
                new ColumnDescBoolean("GUELTIG")};
    }

}
