/*
 * Keylist whose rows come from an in-memory Object[][] and the column descriptors given at
 * construction. Load copies them cell by cell into a new SimpleFilterModel and then registers its
 * selectors.
 */
package xcnf.core.keylist;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Klasse mit fest verdrahteten und einfachen Schlüssellisten.
 */

public class BuildinKeylist extends AbstractKeylist {

    protected Object[][] keylistData;

    protected AbstractColumnDesc[] keylistColumnDescs;

    /**
     * Leaves data and descriptors null. Load reads their lengths, so both must be set before it
     * runs.
     */
    public BuildinKeylist() {
        this(null, null, null);
    }

    /**
     * Uses two columns, integer KEY and string VALUE, so each row needs at least two entries.
     */
    public BuildinKeylist(String keylistName, Object[][] data) {
        this(keylistName, data, new AbstractColumnDesc[]{new ColumnDescInteger("KEY"), new ColumnDescString("VALUE")});
    }

    protected BuildinKeylist(String keylistName, Object[][] data, AbstractColumnDesc[] descs) {
        super(keylistName);

        keylistData = data;
        keylistColumnDescs = descs;
    }

    @Override
    public final void load() {
        myDataModel = new SimpleFilterModel();

        // The column count comes from the descriptors, so a row shorter than that throws
        // ArrayIndexOutOfBoundsException. Zero rows give an empty model.
        int rowCount = keylistData.length;
        int colCount = keylistColumnDescs.length;

        myDataModel.preInit();
        myDataModel.setColumnDesc(null, keylistColumnDescs);
        myDataModel.init(rowCount);
        myDataModel.configure();

        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < colCount; c++)
                myDataModel.setValueAt(keylistData[r][c], r, c);

        if (myValidIndex != -1) {
            myValidSelectorIndex = myDataModel.addSelector(myValidIndex, 2, null);
            myDataModel.enableSelector(myValidSelectorIndex, true);
            myDataModel.evaluate(-1, -1);
        }

        mySelectorIndex = myDataModel.addSelector(myValueIndex, 1, null);
    }

}
