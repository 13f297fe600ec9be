package xcnf.core.view.panel;

import javax.swing.JTabbedPane;

import xcnf.basicPackage.IMaskField;

/**
 * Zugriff auf ein Panel mit Reitern.
 */
public interface TabbedPane {

    /**
     * Does nothing unless overridden.
     */
    default void setFocusAt(int tabIndex, int columnIndex) {
        // Rumpf zum Implementieren
    }

    void setEnabledAt(int tabIndex, boolean enabled);

    JTabbedPane getTabbedPane();

    void requestFocus();

    void close();

    /**
     * Returns null unless overridden, so callers must handle null.
     */
    default IMaskField getFieldAt(int tabIndex, int columnIndex) {
        // Rumpf zum Implementieren
        return null;
    }
}
