package xcnf.core.view.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Tells that the rows of a view model were remapped (sorted, filtered, expanded): all rows may
 * have changed.
 */
public class ViewTableModelEvent extends TableModelEvent
{
    private static final long serialVersionUID = 1L;

    public ViewTableModelEvent(TableModel source)
    {
        super(source);
    }
}
