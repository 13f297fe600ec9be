package xcnf.core.keylist;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.view.model.ViewModel;

/**
 * Combo box model over the (filtered) model of a keylist: the entries are the values of the value
 * column. When null is allowed, index 0 is an empty entry and every model row is shifted down by
 * one. Filtering the keylist model updates the entries.
 */
public final class ComboFilterModel extends AbstractListModel<Object> implements ComboBoxModel<Object>, TableModelListener {

	private static final long serialVersionUID = 1L;

	private ViewModel myModel;
	private int myValueIndex;
	private boolean myAllowNull;
	private Object mySelectedItem;

	/**
	 * setzt das Modell der Keylist, den Index der Wertspalte und ob ein leerer Eintrag angeboten
	 * wird
	 */
	public void setContext(final ViewModel model, final int valueIndex, final boolean allowNull) {
		if (myModel != null) {
			myModel.removeTableModelListener(this);
		}
		myModel = model;
		myValueIndex = valueIndex;
		myAllowNull = allowNull;
		myModel.addTableModelListener(this);
		fireContentsChanged(this, 0, getSize() - 1);
	}

	@Override
	public int getSize() {
		if (myModel == null) {
			return 0;
		}
		return myAllowNull ? myModel.getRowCount() + 1 : myModel.getRowCount();
	}

	@Override
	public Object getElementAt(final int index) {
		if (!myAllowNull) {
			return myModel.getValueAt(index, myValueIndex);
		}
		// The empty entry is an empty string, which the combo box editor stores as null.
		return index == 0 ? "" : myModel.getValueAt(index - 1, myValueIndex);
	}

	@Override
	public void setSelectedItem(final Object item) {
		mySelectedItem = item;
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem() {
		return mySelectedItem;
	}

	@Override
	public void tableChanged(final TableModelEvent event) {
		fireContentsChanged(this, 0, getSize() - 1);
	}
}
