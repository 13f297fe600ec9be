/*
 * Stand-in for de.fraunhofer.iosb.jide.swing (the maker's wrapper of the JIDE overlay classes), which no
 * registry serves here. It hands on to com.jidesoft.swing of com.jidesoft:jide-oss.
 */
package de.fraunhofer.iosb.jide.swing;

import javax.swing.Icon;

/**
 * Overlay helpers.
 */
public final class OverlayableUtils {

	private OverlayableUtils() {
	}

	/**
	 * The predefined icon, or null for null or when the icon cannot be loaded.
	 */
	public static Icon getPredefinedOverlayIcon(OverlayableIconsFactory.OverlayableIcon icon) {
		return icon == null ? null : com.jidesoft.swing.OverlayableUtils.getPredefinedOverlayIcon(icon.getIconName());
	}
}
