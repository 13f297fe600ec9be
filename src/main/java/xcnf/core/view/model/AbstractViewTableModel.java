package xcnf.core.view.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Optional;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.TableModelEvents;

/**
 * Table model base with a cached name-to-index column lookup, and view model listeners kept in the
 * same listenerList as table listeners.
 */
public abstract class AbstractViewTableModel 
	extends AbstractTableModel 
{
	/**
	 * Default.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewTableModel.class);
	
	/**
	 * Verwirft den Spaltenindex-Zwischenspeicher bei Strukturänderungen.
	 */
	private final class StructuredChangeHandler implements TableModelListener {

		@Override
		public void tableChanged(final TableModelEvent event) {
			// Column names or their count may change, so every cached index is dropped.
			if (TableModelEvents.isStructureChangeEvent(event)) {
				AbstractViewTableModel.this.columnNameToIndexCache.invalidateAll();
			}
		}
		
	}
	
	/**
	 * Ermittelt den Spaltenindex zu einer Spaltenbezeichnung.
	 */
	static final class ColumnIndexCacheLoader extends CacheLoader<String, Optional<Integer>>  {
		
		private final TableModel tableModel;

		public ColumnIndexCacheLoader(final TableModel tableModel) {
			this.tableModel = tableModel;
		}

		@Override
		public Optional<Integer> load(final String columnName) {
			final int columnCount = tableModel.getColumnCount();
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				// getColumnName must not return null here. The first matching column wins.
				final String columnNameAtColumnIndex = tableModel.getColumnName(columnIndex);
				if (columnNameAtColumnIndex.equals(columnName)) {
					return Optional.of( columnIndex );
				}
			}
			// Misses are cached as Optional.empty, since Guava caches do not accept null values.
			return Optional.empty();
		}
		
	}

	/**
	 * Konstruktor.
	 */
	public AbstractViewTableModel() {
		addTableModelListener(new StructuredChangeHandler());
	}
	
	/**
	 * Zwischenspeicher der Spaltenindizes zu den Spaltenbezeichnungen.
	 */
	private LoadingCache<String, Optional<Integer>> columnNameToIndexCache = CacheBuilder.newBuilder()		
			.build(new ColumnIndexCacheLoader(this));
	
	/**
	 * Clone.
	 * @throws CloneNotSupportedException
	 */
	@Override
	protected AbstractViewTableModel clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so without these lines the clone would share the
		// listener list and its cache would look up columns in the original.
		AbstractViewTableModel clone = (AbstractViewTableModel) super.clone();
		// columnNameToIndexCache neu erzeugen:
		clone.columnNameToIndexCache = CacheBuilder.newBuilder()		
				.build(new ColumnIndexCacheLoader(clone));
		// ListenerList manualmäßig neu initialisieren:
		clone.listenerList = new EventListenerList();
		// "Structured listener" nicht vergessen!:
		clone.addTableModelListener(clone.new StructuredChangeHandler());
		return clone;
	}
	
	/**
	 * Findet zu einem Spaltennamen den logischen Index.
	 * @param columnName Spaltenbezeichnung.
	 * @return Logischer Spaltenindex oder -1.
	 * @see javax.swing.JTable#convertColumnIndexToModel
	 * @see javax.swing.JTable#convertColumnIndexToView
	 */
	@Override
	public int findColumn(final String columnName) {
		// Served from the cache until the next structure change. Returns -1 when no column has
		// this name.
		return columnNameToIndexCache.getUnchecked(columnName).orElse(-1);
	}

	/**
	 * Entfernt alle registrierten Listener (View und Table model).
	 */
	public final void removeAllListeners() {
		
		// The internal StructuredChangeHandler is kept, so a structure change still clears the
		// column cache.
		for (final ViewModelListener viewModelListener : getListeners(ViewModelListener.class)) {
		    removeViewModelListener(viewModelListener);
		}
		for (final TableModelListener tableModelListener : getTableModelListeners()) {			
		    if (!(tableModelListener instanceof StructuredChangeHandler)) {
		        removeTableModelListener(tableModelListener);
		    }
		}
		
		LOGGER.debug("Removed all view and table model listeners.");
	}

	@Override
	public void addTableModelListener(final TableModelListener listenerToAdd) {
		LOGGER.trace("About to add table model listener: {}", listenerToAdd);
		super.addTableModelListener(listenerToAdd);
	}

	@Override
	public void removeTableModelListener(final TableModelListener listenerToRemove) {
		LOGGER.trace("About to remove table model listener: {}", listenerToRemove);
		super.removeTableModelListener(listenerToRemove);
	}
	
	/**
	 * Registriert einen View-Model-Listener.
	 * @param listenerToAdd Hinzuzufügender Listener.
	 */
	public final void addViewModelListener(final ViewModelListener listenerToAdd) {
		LOGGER.trace("About to add view model listener: {}", listenerToAdd);
		listenerList.add(ViewModelListener.class, listenerToAdd);
	}
	
	/**
	 * Entfernt einen View-Model-Listener.
	 * @param listenerToRemove Zu entfernender Listener.
	 */
	public final void removeViewModelListener(final ViewModelListener listenerToRemove) {
		LOGGER.trace("About to remove view model listener: {}", listenerToRemove);
		listenerList.remove(ViewModelListener.class, listenerToRemove);
	}

	/**
	 * This fires view cleared event.
	 */
	protected final void fireViewModelCleared() {
		Object[] listeners = listenerList.getListenerList();
		// This is a confusing "for" loop. The listeners array contains
		// Class and value pairs, so we need to jump through it two at
		// a time.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ViewModelListener.class) {
				ViewModelEvent event = new ViewModelEvent(this);
				ViewModelListener lis = (ViewModelListener) listeners[i + 1];
				lis.viewModelCleared(event);
			}
		}
		// Cleared and loaded also fire a data change. Refresh started and ended do not.
		fireTableDataChanged();
	}
	
	/**
	 * This fires view refresh started event.
	 */
	protected final void fireViewModelRefreshStarted() {
		Object[] listeners = listenerList.getListenerList();
		// This is a confusing "for" loop. The listeners array contains
		// Class and value pairs, so we need to jump through it two at
		// a time.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ViewModelListener.class) {
				ViewModelEvent event = new ViewModelEvent(this);
				ViewModelListener lis = (ViewModelListener) listeners[i + 1];
				lis.viewModelRefreshStarted(event);
			}
		}
	}
	
	/**
	 * This fires view refresh ended event.
	 */
	protected final void fireViewModelRefreshEnded() {
		Object[] listeners = listenerList.getListenerList();
		// This is a confusing "for" loop. The listeners array contains
		// Class and value pairs, so we need to jump through it two at
		// a time.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ViewModelListener.class) {
				ViewModelEvent event = new ViewModelEvent(this);
				ViewModelListener lis = (ViewModelListener) listeners[i + 1];
				lis.viewModelRefreshEnded(event);
			}
		}
	}
	
	/**
	 * This fires view loaded event.
	 */
	protected final void fireViewModelLoaded() {
		Object[] listeners = listenerList.getListenerList();
		// This is a confusing "for" loop. The listeners array contains
		// Class and value pairs, so we need to jump through it two at
		// a time.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ViewModelListener.class) {
				ViewModelEvent event = new ViewModelEvent(this);
				ViewModelListener lis = (ViewModelListener) listeners[i + 1];
				lis.viewModelLoaded(event);
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * This fires view updated event.
	 */
	protected final void fireTableDataUpdated() {
		
		int rowCount = getRowCount();
		// With 5 rows this fires updates for rows 0 to 4. With no rows there is no valid range, so
		// a general change is fired.
		if (rowCount > 0) {			
			// All existing rows were updated.
			fireTableRowsUpdated(0, rowCount - 1);
		} else {
			// No rows: signal a general data change.
			fireTableDataChanged();
		}
	}
} // AbstractViewTableModel.
