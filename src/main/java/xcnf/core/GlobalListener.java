package xcnf.core;

import java.util.EventListener;

/**
 * Is told by {@link Global} when a task starts and when it finishes.
 */
public interface GlobalListener extends EventListener {

    void taskStarted(GlobalEvent event);

    void taskFinished(GlobalEvent event);
}
