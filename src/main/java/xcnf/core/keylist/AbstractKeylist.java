package xcnf.core.keylist;

import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;

public abstract class AbstractKeylist implements Keylist {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private final String keylistName;
    private ViewModel baseModel;
    private boolean initialized;
    private boolean myReload;
    private boolean myStaticReload;
    protected FilterModel myDataModel;
    protected Map<String, Object> valueMap = new HashMap<>();     // for reverse key lookup
    protected Map<Object, Integer> rowMap = new HashMap<>();      // for fast row lookup
    protected int myKeyIndex;
    protected int myValueIndex = 1;
    protected int myValidIndex = -1;
    protected int mySelectorIndex;
    protected int myValidSelectorIndex = -1;

    /**
     * Konstruiere die Schlüsselliste.
     *
     * @param keylistName Name der Schlüsselliste (String)
     */
    protected AbstractKeylist(String keylistName) {
        this.keylistName = keylistName;
    }

    /**
     * Hole den Namen der Schlüsselliste.
     *
     * @return Name der Schlüsselliste (String)
     */
    @Override
    public String getKeylistName() {
        // Without a name the class name is used; toString still shows the raw name.
        return keylistName != null ? keylistName : getClass().getName();
    }

    /**
     * Initialisiere die Schlüsselliste.
     */
    @Override
    public synchronized void init() throws IOException {

        if (initialized) {
            return;
        }

        // Runs once per instance; reload refreshes the data model and does not call load again.
        load();

        // Set only after load returns, so a load that throws leaves the list uninitialized and the
        // next call tries again.
        initialized = true;
        // load must have set myDataModel by now; rows in rowMap are indices into this base model.
        baseModel = myDataModel.getBaseModel();
    }

    protected abstract void load();

    /**
     * Markiere, dass die Schlüsselliste statisch neu geladen werden soll.
     *
     * @param reload wenn <code>true</code>, soll die Schlüsselliste neu geladen werden
     */
    @Override
    public void setStaticReload(boolean reload) {
        myStaticReload = reload;
    }

    /**
     * Markiere, dass die Schlüsselliste neu geladen werden soll.
     *
     * @param reload wenn <code>true</code>, soll die Schlüsselliste neu geladen werden
     */
    @Override
    public void setReload(boolean reload) {
        myReload = reload;
    }

    @Override
    public boolean mustReload() {
        // Either flag alone is enough to require a reload.
        return myReload || myStaticReload;
    }

    /**
     * Lade die Schlüsselliste neu.
     */
    @Override
    public synchronized void reload() {
        logger.trace("reload keylist {}", this);
        try {
            // Refresh first, then drop both caches; if the refresh fails, the old maps stay and
            // the failure is thrown as unchecked.
            myDataModel.refresh(null);
            rowMap.clear();
            valueMap.clear();
        } catch (IOException exc) {
            throw new IllegalStateException("can't reload key list " + keylistName, exc);
        }
        logger.trace("reloaded keylist {}", this);
    }

    /**
     * Erzwingt das erneute Einlesen der Schlüsselliste.
     */
    @Override
    public void rehash() {
        rowMap.clear();
        valueMap.clear();
    }

    /**
     * Hole den Wert (Beschreibung) des übergebenen Schlüssels.
     *
     * @param key Schlüssel (Object)
     * @return Wert (Object)
     */
    @Override
    public final synchronized Object getValue(Object key) {
        if (key == null) {
            return null;
        }
        try {
            init();
            // An empty row map means "not filled yet", so rehash and reload force a rebuild on the
            // next lookup; an empty model is rescanned on every call.
            if (rowMap.isEmpty()) {
                fillRowTable();
            }
            final Integer row = rowMap.get(key);
            // Reads column myValueIndex (1 by default) of the row whose column myKeyIndex (0 by
            // default) holds the key.
            return row != null ? baseModel.getValueAt(row, myValueIndex) : null;
        } catch (IOException exc) {
            logger.error("", exc);
            Global.err(myDataModel.getViewContext(), "can't init", exc);
            return null;
        }
    }

    /**
     * Liegt ein Wert vor.
     *
     * @param key Schlüssel
     * @return {@code true} wenn ein Wert für den Schlüssell vorliegt, {@code false} sonst.
     */
    @Override
    public boolean containsKey(Object key) {
        // Also false for a known key whose value cell is null.
        return getValue(key) != null;
    }

    /**
     * Hole den Index der Zeile für den übergebenen Schlüssel.
     *
     * @param key Schlüssel (Object)
     * @return Index der Zeile (int)
     */
    @Override
    public final synchronized int getRow(Object key) {
        try {
            init();
            if (rowMap.isEmpty()) {
                fillRowTable();
            }
            // The table is built even for a null key; a null or unknown key gives -1.
            if (key == null) {
                return -1;
            }
            final Integer row = rowMap.get(key);
            return row == null ? -1 : row;
        } catch (IOException exc) {
            Global.err(myDataModel.getViewContext(), "can't init", exc);
            return -1;
        }
    }

    /**
     * Hole den Schlüssel zu dem übergebenen Wert (Beschreibung).
     *
     * @param value Wert (Beschreibung)
     * @return Schlüssel (Object)
     */
    @Override
    public final Object getKey(Object value) {
        if (value == null) {
            return null;
        }
        try {
            init();
            if (valueMap.isEmpty()) {
                fillValueTable();
            }
            return valueMap.get(value);
        } catch (IOException exc) {
            Global.err(myDataModel.getViewContext(), "can't init", exc);
            return null;
        }
    }

    /**
     * Fülle die Zeilentabelle.
     */
    private void fillRowTable() {
        final ViewModel dataBaseModel = myDataModel.getBaseModel();
        final int rows = dataBaseModel.getRowCount();
        // Cleared first so keys no longer in the model do not keep stale rows.
        rowMap.clear();
        for (int i = 0; i < rows; i++) {
            // noinspection ObjectAllocationInLoop
            final Object key = dataBaseModel.getValueAt(i, myKeyIndex);
            if (key != null) {
                rowMap.put(key, i);
            }
        }
        // Only the per-instance flag is cleared; a static reload flag stays set, so mustReload
        // keeps returning true.
        myReload = false;
    }

    /**
     * Aktualisiere die Zeilentabelle.
     *
     * @param baseModel Model der Daten
     * @param startRow  Index der ersten zu aktualisierenden Zeile
     */
    protected void fillRowTable(ViewModel baseModel, int startRow) {
        final int rows = baseModel.getRowCount();
        for (int i = startRow; i < rows; i++) {
            // noinspection ObjectAllocationInLoop
            final Object key = baseModel.getValueAt(i, myKeyIndex);
            // Incremental fill keeps the row already mapped for a key, so a duplicate key keeps
            // its first row here, while the full fill above lets the last row win.
            if (key != null && rowMap.get(key) == null) {
                rowMap.put(key, i);
            }
        }
        myReload = false;
    }

    /**
     * Fülle die Werte-Tabelle.
     */
    private void fillValueTable() {
        final ViewModel dataBaseModel = myDataModel.getBaseModel();
        final int rows = dataBaseModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            // noinspection ObjectAllocationInLoop
            final Object key = dataBaseModel.getValueAt(i, myKeyIndex);
            // noinspection ObjectAllocationInLoop
            final Object value = dataBaseModel.getValueAt(i, myValueIndex);
            if (key != null && value != null) {
                // Keys of the reverse map are value.toString(), so getKey only finds a String
                // equal to that text; for equal descriptions the key of the last row wins.
                valueMap.put(value.toString(), key);
            }
        }
    }

    /**
     * Hole das Model der Schlüsselliste.
     *
     * @return Model der Schlüsselliste (ViewModel)
     */
    @Override
    public ViewModel getModel() {
        try {
            init();
            if (rowMap.isEmpty()) {
                fillRowTable();
            }
            return myDataModel;
        } catch (IOException cause) {
            // IOException is turned into an unchecked NoSuchElementException that keeps the cause.
            final NoSuchElementException exc = new NoSuchElementException("can't load");
            exc.initCause(cause);
            throw exc;
        }
    }

    /**
     * Hole das Basismodel der Schlüsselliste.
     *
     * @return Basismodel der Schlüsselliste (ViewModel)
     */
    @Override
    public final ViewModel getBaseModel() {
        return getModel().getBaseModel();
    }

    /**
     * Hole den Spaltenindex der Werte.
     *
     * @return Spaltenindex der Werte (int)
     */
    @Override
    public int getValueIndex() {
        return myValueIndex;
    }

    /**
     * Hole den Spaltenindex der Schlüssel.
     *
     * @return Spaltenindex der Schlüssel (int)
     */
    @Override
    public int getKeyIndex() {
        return myKeyIndex;
    }

    /**
     * Hole den Spaltenindex, der angibt, ob der Eintrag gültig ist.
     *
     * @return Spaltenindex, der gegebenenfalls angibt ob der Eintrag gültig ist (int)
     */
    @Override
    public int getValidIndex() {
        return myValidIndex;
    }

    /**
     * Hole den Spaltenindex für den Selektor.
     *
     * @return Spaltenindex für den Selektor (int)
     */
    @Override
    public int getSelectorIndex() {
        return mySelectorIndex;
    }

    /**
     * Hole den Spaltenindex, der angibt, ob der Eintrag für den Selektor gültig ist.
     *
     * @return Spaltenindex, der gegebenenfalls angibt, ob der Eintrag für den Selektor gültig ist (int)
     */
    @Override
    public int getValidSelectorIndex() {
        return myValidSelectorIndex;
    }

    /**
     * Setze die Zeilentabelle.
     *
     * @param rowTable Zeilentabelle (Map)
     */
    @Override
    public void setRowMap(Map<Object, Integer> rowTable) {
        // The given map is stored as is, so later clears and fills act on the caller's map.
        rowMap = rowTable;
    }

    /**
     * Hole die Zeilentabelle.
     *
     * @return Zeilentabelle (Map)
     */
    @Override
    public Map<Object, Integer> getRowMap() {
        return rowMap;
    }

    /**
     * Hole die Werte-Tabelle. In der Werte-Tabelle sind die Rollen der beiden Spalten vertauscht.
     *
     * @return Werte-Tabelle (Map)
     */
    @Override
    public final Map<String, Object> getValueMap() {
        try {
            init();
            if (valueMap.isEmpty()) {
                fillValueTable();
            }
            return valueMap;
        } catch (IOException exc) {
            Global.err(myDataModel.getViewContext(), "can't init", exc);
            return null;
        }
    }

    /**
     * Hole die lesbare Repräsentation.
     *
     * @return lesbare Repräsentation (String)
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", keylistName).toString();
    }
}
