/*
 * Immutable holder that pairs a table model with its key and value column indices. The indices are
 * stored as given, with no check against the model.
 */
package xcnf.report.helper;

public final class ViewKeyList implements IViewKeyList {
    private final IViewTableModel mModel;
    private final int mKeyIndex;
    private final int mValueIndex;

    public ViewKeyList(final IViewTableModel model, final int keyIndex, final int valueIndex) {
        this.mModel = model;
        this.mKeyIndex = keyIndex;
        this.mValueIndex = valueIndex;
    }

    @Override
    public final IViewTableModel getKeyListModel() {
        return mModel;
    }

    @Override
    public final int getKeyIndex() {
        return mKeyIndex;
    }

    @Override
    public final int getValueIndex() {
        return mValueIndex;
    }
}
