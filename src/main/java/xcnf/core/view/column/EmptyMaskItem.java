/*
 * Placeholder mask item that pairs an empty panel as its label with an EmptyMaskField. It keeps
 * only the model and column index so that getDataModel and getColumn can answer; criteria, values
 * and colors are ignored. It takes one line of layout, and its focus request goes to the field,
 * whose focus handling does nothing.
 */
package xcnf.core.view.column;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;

public final class EmptyMaskItem implements IMaskItem {
    private IDataModel myModel;
    private int myColumnIndex;
    private final JPanel myLabel;
    private final EmptyMaskField myField;

    public EmptyMaskItem() {
        myLabel = new JPanel();
        myField = new EmptyMaskField();
    }

    @Override
    public IMaskField getMaskField() {
        return myField;
    }

    @Override
    public void setModel(IDataModel model, int columnIndex) {
        myModel = model;
        myColumnIndex = columnIndex;
    }

    @Override
    public void setSelectDialogPanel(ISelectDialogPanel selectDialogPanel) {}

    @Override
    public void setEditColor(Color color) {}

    @Override
    public JComponent getLabel() {
        return myLabel;
    }

    @Override
    public int getLines() {
        // Takes one line of layout, like a single-line field.
        return 1;
    }

    @Override
    public void loadValue(int row) {}

    @Override
    public boolean isEmpty(int row) {
        return false;
    }

    @Override
    public void clearValue() {}

    @Override
    public void clearItem() {}

    @Override
    public int getColumn() {
        return myColumnIndex;
    }

    @Override
    public IDataModel getDataModel() {
        return myModel;
    }

    @Override
    public void loadCriteria(ICriteriaSaveModel csm) {}

    @Override
    public void saveCriteria(ICriteriaSaveModel csm, long schluessel) {}

    @Override
    public void setSelectMode(boolean selectMode) {}

    @Override
    public void setFocus() {
        IMaskField.requestEditFocusFor(myField);
    }
}
