/*
 * Stand-in for de.fraunhofer.iosb.jide.swing (the maker's wrapper of the JIDE overlay classes), which no
 * registry serves here. It hands on to com.jidesoft.swing of com.jidesoft:jide-oss.
 */
package de.fraunhofer.iosb.jide.swing;

/**
 * A component that shows overlay components (for instance an error mark) over its actual
 * component.
 */
public interface Overlayable extends com.jidesoft.swing.Overlayable {
}
