/*
 * Wraps an IViewModelX, forwarding through delegate(), and keeps its own listener list beside the
 * delegate's. Each listener added here is registered on both, so it hears the delegate's events
 * and those fired directly on this decorator; removal undoes both.
 */
package xcnf.core.view.model;

import java.util.Objects;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.basicPackage.IViewModelX;

public class ViewModelDecorator extends ForwardingViewModel {
	protected final EventListenerList listenerList = new EventListenerList();
	private final IViewModelX viewModel;

	public ViewModelDecorator(IViewModelX viewModel) {
		if (viewModel == this) {
			throw new IllegalArgumentException(
					"View model must not be myself.");
		}
		this.viewModel = Objects.requireNonNull(viewModel);
		fireTableStructureChanged();
	}

	@Override
	protected final IViewModelX delegate() {
		return viewModel;
	}

	public final ViewModel getDecoratedViewModel() {
		return delegate();
	}

	/**
	 * A HEADER_ROW event with this decorator as source, the Swing signal that the table structure
	 * may have changed.
	 */
	public final void fireTableStructureChanged() {
		fireTableChanged(new TableModelEvent(ViewModelDecorator.this, TableModelEvent.HEADER_ROW));
	}

	/**
	 * Entries alternate class and listener, hence stepping by 2 from the last pair.
	 */
	public final void fireTableChanged(TableModelEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

	@Override
	public void addTableModelListener(TableModelListener l) {
		listenerList.add(TableModelListener.class, l);
		delegate().addTableModelListener(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		delegate().removeTableModelListener(l);
		listenerList.remove(TableModelListener.class, l);
	}

	@Override
	public int getLinkedBaseRowCount() {
		return getBaseModel().getRowCount();
	}

	@Override
	public void removeAllListeners() {
		// The base model's listeners go, and so do the entries in listenerList.
		getBaseModel().removeAllListeners();
		// getListeners returns a new array, so removing entries while looping does not disturb the
		// iteration.
		for (TableModelListener l : listenerList.getListeners(TableModelListener.class)) {
			listenerList.remove(TableModelListener.class, l);
		}
	}

	@Override
	public void init(int rows) {
		getBaseModel().init(rows);
	}
}
