/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

import javax.swing.JComponent;

/**
 * Gives the Swing component of an editor.
 */
public interface GuiFactorySwing {

	JComponent getComponent();
}
