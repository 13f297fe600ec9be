/*
 * Stand-in for de.fraunhofer.iosb.jide.swing (the maker's wrapper of the JIDE overlay classes), which no
 * registry serves here. It hands on to com.jidesoft.swing of com.jidesoft:jide-oss.
 */
package de.fraunhofer.iosb.jide.swing;

import javax.swing.JComponent;

/**
 * Panel holding an actual component and the overlay components drawn over it.
 */
public class DefaultOverlayable extends com.jidesoft.swing.DefaultOverlayable implements Overlayable {

	private static final long serialVersionUID = 1L;

	public DefaultOverlayable(JComponent actualComponent) {
		super(actualComponent);
	}
}
