package xcnf.core.view.column.field;

import de.fraunhofer.iosb.jide.swing.DefaultOverlayable;

import java.awt.Color;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Mask field of a text component inside an overlayable, so that editors can put marks (e.g. an
 * error icon) over the text. The overlayable is the component laid out in the mask; colours,
 * enabling, tooltip, focus and mouse listeners reach the text component inside.
 *
 * @param <C> the text component
 */
public abstract class OverlayableTextComponentField<C extends JTextComponent> extends AbstractMaskField {

	private final C textComponent;

	private final TextOverlayable overlayable;

	protected OverlayableTextComponentField(final C textComponent) {
		super();
		this.textComponent = textComponent;
		this.overlayable = new TextOverlayable(textComponent);
	}

	public final DefaultOverlayable getOverlayable() {
		return overlayable;
	}

	protected final C getTextComponent() {
		return textComponent;
	}

	@Override
	public JComponent getComponent() {
		return overlayable;
	}

	@Override
	public boolean isEditable() {
		return textComponent.isEditable();
	}

	@Override
	protected void setEditable(final boolean editable) {
		textComponent.setEditable(editable);
	}

	/**
	 * shows the rendered value; null shows an empty text
	 */
	@Override
	protected void updateComponent(final Object value) {
		final String text = value == null || getDataModel() == null ? ""
				: getDataModel().getEditDesc(getColumn()).getRenderedValue(getDataModel(), getRow(), value);
		textComponent.setText(text);
		// The start of a long text stays visible.
		textComponent.setCaretPosition(0);
	}

	/**
	 * The overlayable panel passes the state of the field on to the text component, which is what
	 * the user sees and focuses.
	 */
	private static final class TextOverlayable extends DefaultOverlayable {

		private static final long serialVersionUID = 1L;

		TextOverlayable(final JTextComponent textComponent) {
			super(textComponent);
		}

		@Override
		public void setBackground(final Color color) {
			super.setBackground(color);
			// The panel constructor sets a background before the text component is there.
			if (getActualComponent() != null) {
				getActualComponent().setBackground(color);
			}
		}

		@Override
		public void setForeground(final Color color) {
			super.setForeground(color);
			if (getActualComponent() != null) {
				getActualComponent().setForeground(color);
			}
		}

		@Override
		public void setEnabled(final boolean enabled) {
			super.setEnabled(enabled);
			if (getActualComponent() != null) {
				getActualComponent().setEnabled(enabled);
			}
		}

		@Override
		public void setToolTipText(final String text) {
			super.setToolTipText(text);
			if (getActualComponent() != null) {
				getActualComponent().setToolTipText(text);
			}
		}

		@Override
		public synchronized void addMouseListener(final MouseListener listener) {
			if (getActualComponent() != null) {
				getActualComponent().addMouseListener(listener);
			} else {
				super.addMouseListener(listener);
			}
		}

		@Override
		public synchronized void addFocusListener(final FocusListener listener) {
			if (getActualComponent() != null) {
				getActualComponent().addFocusListener(listener);
			} else {
				super.addFocusListener(listener);
			}
		}

		@Override
		public boolean hasFocus() {
			return getActualComponent() != null ? getActualComponent().hasFocus() : super.hasFocus();
		}

		@Override
		public boolean requestFocusInWindow() {
			return getActualComponent() != null ? getActualComponent().requestFocusInWindow() : super.requestFocusInWindow();
		}

		@Override
		public void requestFocus() {
			if (getActualComponent() != null) {
				getActualComponent().requestFocus();
			} else {
				super.requestFocus();
			}
		}
	}
}
