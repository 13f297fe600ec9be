/*
 * Extends ViewModel with a forward cursor: read the current row, advance, rewind and close.
 */
package xcnf.core.view.model;

import java.io.IOException;

public interface SequentialViewModel extends ViewModel {

    Object getValueAt(int columnIndex);

    boolean hasMore();

    boolean next(boolean fire);

    int getCurrentRow();

    void rewind() throws IOException;

    void close();

}
