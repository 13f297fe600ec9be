/*
 * Sequential adapter whose rewind reloads the encapsulated model with refresh(null) before
 * resetting the cursor and row banding.
 */
package xcnf.core.view.model;

import java.io.IOException;

public final class SequentialViewModelDetailAdapter extends SequentialViewModelAdapter {

    private static final long serialVersionUID = 1L;

    public SequentialViewModelDetailAdapter(ViewModel model) {
        super(model);
    }

    @Override
    public void rewind() throws IOException {
        refresh(null);
        initSwitch();
    }
}
