/*
 * Reads query results batch by batch through a SequentialDbi: currentRow walks the rows currently
 * loaded, and once it passes the last one the next batch is loaded into this model and the cursor
 * returns to 0. refresh remembers its where term so rewind can rerun the same query.
 */
package xcnf.core.view.model;

import java.io.IOException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SequentialDbi;
import xcnf.core.jdbc.SimpleSequentialDbi;

public class SimpleSequentialViewModel extends SimpleViewModel implements SequentialViewModel {

    private static final long serialVersionUID = 1L;

    protected int currentRow;
    protected String lastWhereTerm;

    public SimpleSequentialViewModel(ViewContext viewContext) {
        super(viewContext);
    }

    public SimpleSequentialViewModel() {
    }

    @Override
    public Object getValueAt(int columnIndex) {
        return super.getValueAt(currentRow, columnIndex);
    }

    @Override
    public boolean hasMore() {
        // Past the loaded rows, more exist only if the SequentialDbi reports them.
        if (currentRow < myRowCount) {
            return true;
        } else {
            SequentialDbi dbi = (SequentialDbi)getDbi();
            return dbi.hasMore();
        }
    }

    @Override
    public boolean next(boolean fire) {
        if (++currentRow < myRowCount) {
            return true;
        }
        return nextLoad(fire);
    }

    protected boolean nextLoad(boolean fire) {
        boolean result = nLoad();
        // Listeners are notified whenever fire is set, even when no batch was loaded.
        if (fire) {
            fireTableDataChanged();
        }
        return result;
    }

    private boolean nLoad() {
        SequentialDbi dbi = (SequentialDbi)getDbi();
        if (dbi.hasMore()) {
            dbi.loadViewModel(this);
            currentRow = 0;
            // An empty batch ends iteration.
            return myRowCount > 0;
        }
        return false;
    }

    @Override
    public int getCurrentRow() {
        return currentRow;
    }

    @Override
    public void refresh(String whereTerm) throws IOException {
        super.refresh(whereTerm);
        lastWhereTerm = whereTerm;
        currentRow = 0;
    }

    @Override
    public void rewind() throws IOException {
        refresh(lastWhereTerm);
    }

    @Override
    public void close() {
        // Other Dbi types are not closed here.
        if (getDbi() instanceof SimpleSequentialDbi) {
            ((SimpleSequentialDbi)getDbi()).closeQuietly();
        }
    }

}
