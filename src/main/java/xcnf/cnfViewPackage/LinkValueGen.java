/*
 * Stores the master model, master row and data model that a link value generator receives through
 * setParam, keyed by the three position constants; other positions are ignored.
 */
package xcnf.cnfViewPackage;

import xcnf.basicPackage.IValueGen;
import xcnf.core.view.model.ViewModel;

public abstract class LinkValueGen implements IValueGen
{
    public static final int MASTER_MODEL = 1;
    public static final int MASTER_ROW = 2;
    public static final int DATA_MODEL = 3;

    // parameter
    protected ViewModel masterModel;
    protected int masterRow;
    protected ViewModel dataModel;

    @Override
    public void setParam(int pos, Object param)
    {
        switch (pos)
        {
            case MASTER_MODEL -> masterModel = (ViewModel)param;
            // Expects an Integer; a null param fails on unboxing.
            case MASTER_ROW -> masterRow = (Integer)param;
            case DATA_MODEL -> dataModel = (ViewModel)param;
        }
    }
}
