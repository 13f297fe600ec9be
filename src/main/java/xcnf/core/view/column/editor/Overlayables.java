package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.jide.swing.Overlayable;

import javax.swing.JComponent;

import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Helpers for the overlay marks of mask fields.
 */
public final class Overlayables {

  private Overlayables() {
  }

  /**
   * entfernt alle Markierungen des Feldes; ohne Feld (Tabelle) geschieht nichts
   */
  public static void removeAllOverlayables(final OverlayableTextComponentField<?> maskField) {
    if (maskField != null) {
      removeAllOverlayables(maskField.getOverlayable());
    }
  }

  /**
   * entfernt alle Markierungen des Overlayables
   */
  public static void removeAllOverlayables(final Overlayable overlayable) {
    if (overlayable == null) {
      return;
    }
    for (final JComponent overlayComponent : overlayable.getOverlayComponents()) {
      overlayable.removeOverlayComponent(overlayComponent);
    }
  }
}
