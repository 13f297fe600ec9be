/*
 * Defers creating and initialising a real Keylist until it is needed, and forwards Keylist calls
 * to it. The subclass's createProxiedKeylist builds the wrapped list on first use through
 * getProxiedKeyList, and clearProxiedKeyList drops it again. Lookup and model getters create it on
 * demand. Reload, rehash and the reload flags act only once it exists. When init or reload is
 * called on the Swing event thread, the work runs on the view context's background executor and
 * the caller blocks until it finishes.
 */
package xcnf.core.keylist;

import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.view.model.ViewModel;

public abstract class AbstractKeylistProxy implements Keylist {

    /**
     * Created lazily: null until the first getProxiedKeyList call, and null again after
     * clearProxiedKeyList.
     */
    private Keylist proxiedKeylist;

    /**
     * Set only after init of the wrapped list returns normally, so a failed init leaves it false
     * and the next init call tries again. It is also written by the background Loader; waiting in
     * Future.get makes that write visible to the caller.
     */
    boolean initialized;

    protected AbstractKeylistProxy() {
    }

    public abstract ViewContext getViewContext();
    public abstract Keylist createProxiedKeylist();

    /**
     * Forgets the wrapped list and the init state. The next access builds a fresh list through
     * createProxiedKeylist, and that list must be initialised again by init.
     */
    public void clearProxiedKeyList() {
        proxiedKeylist = null;
        initialized = false;
    }

    /**
     * Creates the wrapped list on the first call but does not initialise it.
     */
    Keylist getProxiedKeyList() {
        if (proxiedKeylist == null)
            proxiedKeylist = createProxiedKeylist();

        return proxiedKeylist;
    }

    @Override
    public void init() throws Exception {
        if (initialized)
            return;

        // On the Swing event thread the init is handed to the background executor and the event
        // thread waits in Future.get until it ends. Exceptions from init then arrive wrapped in
        // ExecutionException.
        if (SwingUtilities.isEventDispatchThread()) {
            initInBackground();
        } else {
            getProxiedKeyList().init();
            initialized = true;
        }
    }

    @Override
    public void setStaticReload(boolean on) {
        // Like rehash and the other reload methods, this does nothing before the wrapped list
        // exists, so a setting made before first use is not kept.
        if (proxiedKeylist != null)
            proxiedKeylist.setStaticReload(on);
    }

    @Override
    public void setReload(boolean on) {
        if (proxiedKeylist != null)
            proxiedKeylist.setReload(on);
    }

    @Override
    public boolean mustReload() {
        // False while no wrapped list exists.
        return proxiedKeylist != null && proxiedKeylist.mustReload();
    }

    @Override
    public void reload() throws Exception {
        // Nothing to reload before first use; the list is built fresh on its next access anyway.
        if (proxiedKeylist != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                reloadInBackground();
            } else {
                proxiedKeylist.reload();
            }
        }
    }

    @Override
    public void rehash() {
        if (proxiedKeylist != null)
            proxiedKeylist.rehash();
    }

    @Override
    public Object getValue(Object key) {
        // Lookups create the wrapped list if needed but never call init on it.
        return getProxiedKeyList().getValue(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return getProxiedKeyList().containsKey(key);
    }

    @Override
    public Object getKey(Object value) {
        return getProxiedKeyList().getKey(value);
    }

    @Override
    public int getRow(Object value) {
        return getProxiedKeyList().getRow(value);
    }

    @Override
    public ViewModel getModel() {
        return getProxiedKeyList().getModel();
    }

    @Override
    public ViewModel getBaseModel() {
        return getProxiedKeyList().getBaseModel();
    }

    @Override
    public int getValueIndex() {
        return getProxiedKeyList().getValueIndex();
    }

    @Override
    public int getKeyIndex() {
        return getProxiedKeyList().getKeyIndex();
    }

    @Override
    public int getValidIndex() {
        return getProxiedKeyList().getValidIndex();
    }

    @Override
    public int getSelectorIndex() {
        return getProxiedKeyList().getSelectorIndex();
    }

    @Override
    public int getValidSelectorIndex() {
        return getProxiedKeyList().getValidSelectorIndex();
    }

    @Override
    public Map<Object, Integer> getRowMap() {
        return getProxiedKeyList().getRowMap();
    }

    @Override
    public void setRowMap(Map<Object, Integer> newMap) {
        getProxiedKeyList().setRowMap(newMap);
    }

    /**
     * Gibt die Wertabbildung zurück.
     *
     * @return the valueMap
     */
    @Override
    public Map<String, Object> getValueMap() {
        return getProxiedKeyList().getValueMap();
    }

    /**
     * Runs init on the background executor and waits for it. Loader is an inner class, so it sets
     * this proxy's initialized flag, and only after init succeeded.
     */
    private void initInBackground() throws ExecutionException, InterruptedException {
        class Loader implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                getProxiedKeyList().init();
                initialized = true;
                return null;
            }
        }
        Future<Void> result = getBackgroundExecutorService().submit(new Loader());
        result.get();
    }

    private void reloadInBackground() throws ExecutionException, InterruptedException {
        class Reloader implements Callable<Void> {
            @Override
            public Void call() throws Exception {
                getProxiedKeyList().reload();
                return null;
            }
        }
        Future<Void> result = getBackgroundExecutorService().submit(new Reloader());
        result.get();
    }

    /**
     * Looked up from the view context on each call, so getViewContext must return a usable context
     * whenever init or reload runs on the event thread.
     */
    private ExecutorService getBackgroundExecutorService() {
        return getViewContext().getInstance(ViewContextSupplier.class).getBackgroundExecutorService();
    }

    @Override
    public String toString() {
        // Reading the name creates the wrapped list if it does not exist yet.
        return MoreObjects.toStringHelper(this)
                .add("name", getProxiedKeyList().getKeylistName())
                .toString();
    }
}
