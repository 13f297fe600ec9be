/*
 * A compact toggle button that wraps each listener given to addActionListener. The wrapper shows a
 * wait cursor, stops the current editor and moves focus up one cycle before the listener runs.
 * removeActionListener looks for the wrapper registered for a listener and removes it.
 */
package xcnf.core.swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JToggleButton;

import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.EditorControl;

public class XJToggleButton extends JToggleButton
{
	private static final long serialVersionUID = 1L;

	public XJToggleButton()
	{
		super();
		init();
	}

	public XJToggleButton(Action action)
	{
		super(action);
		init();
	}

	public XJToggleButton(String text)
	{
		super(text);
		init();
	}

	private final void init()
	{
		// No top or bottom margin and one pixel at each side keep the button small;
		// getPreferredSize adds 5 pixels of width back.
		setMargin(new Insets(0, 1, 0, 1));
		setFocusPainted(false);
	}

	@Override
	public Dimension getPreferredSize()
	{
		final Dimension prefSize = super.getPreferredSize();
		// For example, 40×20 becomes 45×20.
		return new Dimension(prefSize.width + 5, prefSize.height);
	}

	@Override
	public void addActionListener(ActionListener listener)
	{
		// Each call makes a new wrapper, so adding the same listener twice registers two wrappers.
		super.addActionListener(new MyListener(listener));
	}

	@Override
	public void removeActionListener(ActionListener listener)
	{
		// Removes the wrapper that was registered for the given listener.
		if (listener != null && getAction() != listener) {
			// Only the first wrapper holding the listener is removed.
			for (ActionListener registered : getActionListeners()) {
				if (registered instanceof MyListener && ((MyListener) registered).wrappedListener == listener) {
					super.removeActionListener(registered);
					return;
				}
			}
		}
		super.removeActionListener(listener);
	}

	private class MyListener implements ActionListener
	{
		private final ActionListener wrappedListener;

		MyListener(ActionListener listener)
		{
			wrappedListener = listener;
		}

		public void actionPerformed(ActionEvent event)
		{
			// The finally block restores the default cursor even when a listener throws.
			Utilities.setCursor(Cursor.WAIT_CURSOR, XJToggleButton.this, true);
			try {
				// The result is ignored, so the listener runs even when editing could not be
				// stopped.
				EditorControl.stopEditing();
				transferFocusUpCycle();
				wrappedListener.actionPerformed(event);
			} finally {
				Utilities.setCursor(Cursor.DEFAULT_CURSOR, XJToggleButton.this, false);
			}
		}
	}
}
