/*
 * Key listener for overlayable editors that clears a shown error mark on any key except Enter,
 * then forwards the event. In mask mode it removes the field's overlays; in a table cell it resets
 * background and tooltip.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.jide.swing.Overlayable;

import java.awt.event.KeyEvent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.ForwardingKeyListener;
import xcnf.core.view.column.field.OverlayableTextComponentField;

public abstract class ForwardingKeyListenerEditor extends ForwardingKeyListener
{
	private final AbstractOverlayableEditor editor;
	
	public ForwardingKeyListenerEditor(final AbstractOverlayableEditor editor)
	{
		this.editor = editor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void keyPressed(final KeyEvent keyEvent)
	{
		// Enter is skipped so a mark set by a failed commit survives that key press.
		if (keyEvent.getKeyChar() != '\n') {
			// reset main overlay
			OverlayableTextComponentField<?> maskField = (OverlayableTextComponentField) this.editor.getMaskField();
			if (maskField != null) {
				Overlayable overlayable = ((OverlayableTextComponentField) this.editor.getMaskField()).getOverlayable();
				Overlayables.removeAllOverlayables(overlayable);
			} else { // table modus
				this.editor.getEditorComponent().setBackground(XCNFSettings.getInstance().getEditColor());
				// always set to null
				this.editor.getEditorComponent().setToolTipText(null);
			}
		}
		// Forwarding always happens, whether or not a mark was cleared.
		super.keyPressed(keyEvent);
	}

}
