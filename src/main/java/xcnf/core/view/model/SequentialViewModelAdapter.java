/*
 * Puts a forward cursor over the rows of an encapsulated view model that is already loaded, and
 * forwards the loading, data and key methods to it through an IViewModelDbi cast. The cursor index
 * currentRow is shared by getValueAt, hasMore and next; refresh and rewind reset it to the first
 * row. Row colouring alternates between SWITCH_COLOR and NONE_COLOR either when a chosen column's
 * value changes or in fixed-size row groups, with the banding state kept in fields across
 * successive getTableColor calls.
 */
package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.basicPackage.IViewModelX;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.validator.Validator;

public class SequentialViewModelAdapter extends ViewModelAdapter implements SequentialViewModel, IViewModelX {

    private static final long serialVersionUID = 1L;

    /**
     * Starts at 0; next never moves it past the row count.
     */
    private int currentRow;

    /**
     * -1 disables banding, 0 or more names the column whose value changes switch the colour, and
     * below -1 encodes a group size of -value - 1.
     */
    private int mySwitchColumn = -1;
    /**
     * Value seen by the previous getTableColor call, so the banding depends on rows being coloured
     * in order.
     */
    private Object myLastValue;
    /**
     * Colour given to setSwitchColumn, or SWITCH_COLOR if none; initSwitch restarts the banding
     * from it.
     */
    private Color myFirstColor;
    private Color myLastColor;

    public SequentialViewModelAdapter(ViewModel model) {
        super(model);
        initSwitch();
    }

    @Override
    public void parseParams(String params) {
        // Throws for any input.
        throw new UnsupportedOperationException();
    }

    @Override
    public ViewModel getBaseModel() {
        // With wrap export on, callers receive this adapter itself instead of the superclass
        // result.
        if (myEncapsModel.getViewDesc().isWrapExport()) {
            return this;
        } else {
            return super.getBaseModel();
        }
    }

    @Override
    public Object getValueAt(int columnIndex) {
        return myEncapsModel.getValueAt(currentRow, columnIndex);
    }

    @Override
    public boolean hasMore() {
        // With no rows, hasMore is false from the start.
        return currentRow < myEncapsModel.getRowCount();
    }

    @Override
    public boolean next(boolean fire) {
        // Pre-increments; on running past the end the index is clamped to the row count, so
        // repeated calls keep hasMore false. The fire flag is not used.
        if (++currentRow < myEncapsModel.getRowCount()) {
            return true;
        }
        currentRow = myEncapsModel.getRowCount();
        return false;
    }

    @Override
    public int getCurrentRow() {
        return currentRow;
    }

    @Override
    public void refresh(String whereTerm) throws IOException {
        // Resets the cursor but not the banding state; rewind does both.
        myEncapsModel.refresh(whereTerm);
        currentRow = 0;
    }

    @Override
    public void rewind() throws IOException {
        currentRow = 0;
        initSwitch();
    }

    @Override
    public void close() {
        // Only a sequential encapsulated model is closed; others are left open.
        if (myEncapsModel instanceof SequentialViewModel) {
            ((SequentialViewModel) myEncapsModel).close();
        }
    }

    @Override
    public ViewModel getM() {
        return myEncapsModel.getM();
    }

    public ViewModel getEncapsModel() {
        return myEncapsModel;
    }

    /**
     * Each IViewModelDbi method here casts the encapsulated model, so a model without that
     * interface fails with ClassCastException.
     */
    @Override
    public void setDbi(Dbi dbi) {
        ((IViewModelDbi) myEncapsModel).setDbi(dbi);
    }

    @Override
    public void preInit() {
        ((IViewModelDbi) myEncapsModel).preInit();
    }

    @Override
    public void init(int rows) {
        ((IViewModelDbi) myEncapsModel).init(rows);
    }

    @Override
    public void resize(int rows) {
        ((IViewModelDbi) myEncapsModel).resize(rows);
    }

    @Override
    public void configure() {
        ((IViewModelDbi) myEncapsModel).configure();
    }

    @Override
    public void setViewDesc(ViewDesc viewDesc) {
        ((IViewModelDbi) myEncapsModel).setViewDesc(viewDesc);
    }

    @Override
    public void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] columnDescs) {
        ((IViewModelDbi) myEncapsModel).setColumnDesc(ctx, columnDescs);
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int columnIndex) {
        return ((IViewModelDbi) myEncapsModel).getColumnDesc(columnIndex);
    }

    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
        return ((IViewModelDbi) myEncapsModel).getAllColumnDescs();
    }

    @Override
    public void setSelectorDesc(SelectorDesc[] selectorDescs) {
        ((IViewModelDbi) myEncapsModel).setSelectorDesc(selectorDescs);
    }

    @Override
    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        ((IViewModelDbi) myEncapsModel).setMasterModel(masterModel, masterRow, linkDesc);
    }

    @Override
    public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
        ((IViewModelDbi) myEncapsModel).setMasterModel(masterModel, linkDesc);
    }

    @Override
    public void loadValue(Object value, int rowIndex, int columnIndex) {
        ((IViewModelDbi) myEncapsModel).loadValue(value, rowIndex, columnIndex);
    }

    @Override
    public String storeValue(int rowIndex, int columnIndex) {
        return ((IViewModelDbi) myEncapsModel).storeValue(rowIndex, columnIndex);
    }

    @Override
    public boolean[] getInvalid() {
        return ((IViewModelDbi) myEncapsModel).getInvalid();
    }

    @Override
    public boolean[] getDeleted() {
        return ((IViewModelDbi) myEncapsModel).getDeleted();
    }

    @Override
    public boolean[][] getModified() {
        return ((IViewModelDbi) myEncapsModel).getModified();
    }

    @Override
    public int getInsertIndex() {
        return ((IViewModelDbi) myEncapsModel).getInsertIndex();
    }

    @Override
    public int getInsertBase() {
        return ((IViewModelDbi) myEncapsModel).getInsertBase();
    }

    @Override
    public void setInsertBase(int insertBase) {
        ((IViewModelDbi) myEncapsModel).setInsertBase(insertBase);
    }

    @Override
    public void setKeys(int[] idKey) {
        ((IViewModelDbi) myEncapsModel).setKeys(idKey);
    }

    @Override
    public Object[][] getData() {
        return ((IViewModelDbi) myEncapsModel).getData();
    }

    @Override
    public void setData(int dataSize, Object[][] data) {
        ((IViewModelDbi) myEncapsModel).setData(dataSize, data);
    }

    @Override
    public void copyKeyValues(int valueIndex) {
        ((IViewModelDbi) myEncapsModel).copyKeyValues(valueIndex);
    }

    @Override
    public void setRowList(List<Object[]> rowList) {
        ((IViewModelDbi) myEncapsModel).setRowList(rowList);
    }

    @Override
    public void setWhere(String whereTerm) {
        ((IViewModelDbi) myEncapsModel).setWhere(whereTerm);
    }

    @Override
    public Validator getValidator() {
        return ((IViewModelDbi) myEncapsModel).getValidator();
    }

    @Override
    public Object[] getDbiKey(int rowIndex) {
        return ((IViewModelDbi) myEncapsModel).getDbiKey(rowIndex);
    }

    @Override
    public void removeRows(int[] selected, boolean fire) {
        ((IViewModelDbi) myEncapsModel).removeRows(selected, fire);
    }

    @Override
    public String getName() {
        return ((IViewModelDbi) myEncapsModel).getName();
    }

    @Override
    public Color getTableColor(int rowIndex, int columnIndex) {
        // Banding replaces the encapsulated model's colour whenever a switch column is set.
        if (mySwitchColumn != -1) {
            if (mySwitchColumn >= 0) {
                Object currentValue = getValueAt(rowIndex, mySwitchColumn);
                // Flips the colour when the column value differs from the previous call's;
                // Objects.equals treats two nulls as equal.
                if (!Objects.equals(currentValue, myLastValue)) {
                    myLastValue = currentValue;
                    myLastColor = XcnfRenderer.NONE_COLOR.equals(myLastColor)
                            ? XcnfRenderer.SWITCH_COLOR
                            : XcnfRenderer.NONE_COLOR;
                }
            } else {
                // numerical value: group size
                int count = -mySwitchColumn - 1;
                // With mySwitchColumn at -4 the group size is 3: rows 0 to 2 get SWITCH_COLOR,
                // rows 3 to 5 NONE_COLOR, and so on.
                myLastColor = (rowIndex / count) % 2 == 0
                        ? XcnfRenderer.SWITCH_COLOR
                        : XcnfRenderer.NONE_COLOR;
            }
            return myLastColor;
        }
        return super.getTableColor(rowIndex, columnIndex);
    }

    @Override
    public void setSwitchColumn(int column, Color color) {
        mySwitchColumn = column;
        myFirstColor = (color != null)
                ? color
                : XcnfRenderer.SWITCH_COLOR;
        myLastColor = myFirstColor;
        // myLastColor starts at NONE_COLOR unless the chosen colour is NONE_COLOR, in which case
        // it starts at SWITCH_COLOR; each value change then flips it.
        myLastColor = XcnfRenderer.NONE_COLOR.equals(myLastColor)
                ? XcnfRenderer.SWITCH_COLOR
                : XcnfRenderer.NONE_COLOR;
    }

    @Override
    public int getSwitchColumn() {
        return mySwitchColumn;
    }

    /**
     * Resets the banding to the state setSwitchColumn leaves; called from the constructor and
     * rewind. Before any switch colour is set, myFirstColor is null and myLastColor stays null.
     */
    protected final void initSwitch() {
        myLastValue = myEncapsModel.getTableColor(currentRow, 0);
        myLastColor = myFirstColor;
        if (myLastColor != null) {
            myLastColor = XcnfRenderer.NONE_COLOR.equals(myLastColor)
                    ? XcnfRenderer.SWITCH_COLOR
                    : XcnfRenderer.NONE_COLOR;
        }
    }
}
