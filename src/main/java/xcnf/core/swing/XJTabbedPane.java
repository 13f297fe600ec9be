package xcnf.core.swing;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.EditorControl;

public final class XJTabbedPane extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	public final class XJTabbedPaneMouseListener extends MouseAdapter
	{
		@Override
		public void mousePressed(MouseEvent evt)
		{
				// While this flag is set, setSelectedIndex skips tabChanged, so a press notifies
				// listeners once. The finally clears it on every exit.
				mousePressed = true;
				try {
					// The look and feel's handler has not changed the selection (see
					// processMouseEvent), so the current tab is the one to keep or leave.
					previousSelectedIndex = getSelectedIndex();
					// If the editor cannot stop, the current tab stays selected, and no listener is
					// notified since the flag is still set.
					if (!EditorControl.stopEditing()) {
						setSelectedIndex(previousSelectedIndex); // revert
						return;
					}
					requestFocus();
	
					if (!isEnabled()) {
						return;
					}
	
					final int index = indexAtLocation(evt.getX(), evt.getY());
					if (index != -1) {
						if (index != -1 && index != previousSelectedIndex) {
							setSelectedIndex(index);
							tabChanged();
							previousSelectedIndex = index;
						}
					}
				} finally {
					mousePressed = false;
				}
		}
	}

	private final List<ChangeListener> changeListeners = new LinkedList<>();
	private int							previousSelectedIndex;
	private boolean						mousePressed;
	private boolean						pressDispatched;

	public XJTabbedPane()
	{
		addMouseListener(new XJTabbedPaneMouseListener());
	}

	@Override
	protected void processMouseEvent(MouseEvent evt)
	{
		// The look and feel's mouse handler, registered before XJTabbedPaneMouseListener, would
		// select a pressed tab before the editor is asked to stop; while a press is dispatched,
		// only XJTabbedPaneMouseListener selects.
		pressDispatched = evt.getID() == MouseEvent.MOUSE_PRESSED;
		try {
			super.processMouseEvent(evt);
		} finally {
			pressDispatched = false;
		}
	}

	@Override
	public void setSelectedIndex(int tabIndex)
	{
		if (pressDispatched && !mousePressed) {
			return;
		}
		super.setSelectedIndex(tabIndex);
		if (!mousePressed) {
			tabChanged();
		}
		updateTabs(tabIndex);
	}

	private void updateTabs(final int current)
	{
		final int tabs = getTabCount();
		for (int i = 0; i < tabs; i++) {
			final String title = getTitleAt(i);
			if (i == current) {
				// The selected title is wrapped in bold HTML. Any title starting with <html> is
				// taken to carry that exact wrapper.
				if (!title.startsWith("<html>")) {
					setTitleAt(i, "<html><b>" + getTitleAt(i) + "</b></html>");
				}
			} else {
				if (title.startsWith("<html>")) {
					final int length = title.length();
					// This strips the 9-character "<html><b>" prefix and the 11-character
					// "</b></html>" suffix.
					setTitleAt(i, title.substring(9, length - 11));
				}
			}
		}
	}

	private void tabChanged()
	{
		// Listeners run under a wait cursor and receive a null event.
		Utilities.setCursor(Cursor.WAIT_CURSOR, this, true);
		try {
			changeListeners.forEach(listener -> listener.stateChanged(null));
		} finally {
			Utilities.setCursor(Cursor.DEFAULT_CURSOR, this, false);
		}
	}

	public void addTabListener(ChangeListener listener)
	{
		changeListeners.add(listener);
	}

	public void removeTabListener(ChangeListener listener)
	{
		changeListeners.remove(listener);
	}
}
