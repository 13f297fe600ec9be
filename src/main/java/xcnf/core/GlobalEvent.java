package xcnf.core;

import java.util.EventObject;

/**
 * Event of a task started or finished, fired by {@link Global}.
 */
public class GlobalEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public GlobalEvent(Object source) {
        super(source);
    }
}
