package xcnf.core.view.model;

import java.util.EventObject;

/**
 * Tells a {@link ViewModelListener} about a change of a view model's data as a whole.
 */
public class ViewModelEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * @param source the model that fires the event
     */
    public ViewModelEvent(Object source)
    {
        super(source);
    }
}
