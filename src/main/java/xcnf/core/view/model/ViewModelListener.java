package xcnf.core.view.model;

import java.util.EventListener;

/**
 * Listens to a view model being cleared, refreshed and loaded.
 */
public interface ViewModelListener extends EventListener
{
    void viewModelCleared(ViewModelEvent event);

    void viewModelRefreshStarted(ViewModelEvent event);

    void viewModelRefreshEnded(ViewModelEvent event);

    void viewModelLoaded(ViewModelEvent event);
}
