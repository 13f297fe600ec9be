package xcnf.core.swing;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.EditorControl;

/**
 * The framework's button. Every action listener runs after a pending cell edit is stopped and the
 * focus has left the button, under a wait cursor.
 */
public class XJButton extends JButton
{
	private static final long serialVersionUID = 1L;

	/** Left and right margin of a small button. */
	private static final int SMALL_MARGIN = 1;

	public XJButton()
	{
		super();
	}

	public XJButton(Action action)
	{
		super(action);
	}

	public XJButton(Icon icon)
	{
		super(icon);
	}

	public XJButton(String text)
	{
		super(text);
	}

	/**
	 * A small button has a margin of 1 pixel left and right and none at the top and bottom; a big
	 * one keeps the look and feel's margin.
	 */
	public XJButton(boolean small)
	{
		super();
		if (small) {
			setMargin(new Insets(0, SMALL_MARGIN, 0, SMALL_MARGIN));
		}
	}

	/**
	 * The margin is the given number of pixels left and right; top and bottom keep the look and
	 * feel's margin.
	 */
	public XJButton(int horizontalMargin)
	{
		super();
		final Insets margin = (getMargin() == null) ? new Insets(0, 0, 0, 0) : getMargin();
		setMargin(new Insets(margin.top, horizontalMargin, margin.bottom, horizontalMargin));
	}

	@Override
	public void addActionListener(ActionListener listener)
	{
		super.addActionListener(listener == null ? null : new MyListener(listener));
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
			Utilities.setCursor(Cursor.WAIT_CURSOR, XJButton.this, true);
			try {
				// The result is ignored, so the listener runs even when editing could not be
				// stopped.
				EditorControl.stopEditing();
				transferFocusUpCycle();
				wrappedListener.actionPerformed(event);
			} finally {
				Utilities.setCursor(Cursor.DEFAULT_CURSOR, XJButton.this, false);
			}
		}

		/**
		 * Equal to the wrapped listener too, so removeActionListener (and setAction replacing an
		 * action) finds the wrapper by the listener that was added.
		 */
		@Override
		public boolean equals(Object other)
		{
			if (other instanceof MyListener) {
				return wrappedListener.equals(((MyListener) other).wrappedListener);
			}
			return wrappedListener.equals(other);
		}

		@Override
		public int hashCode()
		{
			return wrappedListener.hashCode();
		}
	}
}
