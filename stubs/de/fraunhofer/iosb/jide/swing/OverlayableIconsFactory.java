/*
 * Stand-in for de.fraunhofer.iosb.jide.swing (the maker's wrapper of the JIDE overlay classes), which no
 * registry serves here. It hands on to com.jidesoft.swing of com.jidesoft:jide-oss.
 */
package de.fraunhofer.iosb.jide.swing;

/**
 * The predefined overlay icons of com.jidesoft.swing.OverlayableIconsFactory as an enum.
 */
public final class OverlayableIconsFactory {

	public enum OverlayableIcon {
		ATTENTION(com.jidesoft.swing.OverlayableIconsFactory.ATTENTION),
		CORRECT(com.jidesoft.swing.OverlayableIconsFactory.CORRECT),
		ERROR(com.jidesoft.swing.OverlayableIconsFactory.ERROR),
		INFO(com.jidesoft.swing.OverlayableIconsFactory.INFO),
		QUESTION(com.jidesoft.swing.OverlayableIconsFactory.QUESTION);

		private final String iconName;

		OverlayableIcon(String iconName) {
			this.iconName = iconName;
		}

		/**
		 * The name of the icon in com.jidesoft.swing.OverlayableIconsFactory.
		 */
		public String getIconName() {
			return iconName;
		}
	}

	private OverlayableIconsFactory() {
	}
}
