package xcnf.exportPackage;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

/**
 * Diese Klasse bietet die Methoden für das Exportieren von Screenshots.
 */
public final class Screenshots {

  private Screenshots() {
    // Utility-Klasse
  }

  /**
   * Gibt das übergebene Component als BufferedImage zurück.
   *
   * @param component das Component.
   * @return das BufferedImage des {@code component}.
   */
  private static BufferedImage paintComponent(Component component) {
    // A component that has zero size, for example because it was never laid out, yields null;
    // BufferedImage rejects zero width or height.
    if (component == null || component.getWidth() == 0 || component.getHeight() == 0) {
      return null;
    }

    BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
    Graphics graphics = image.createGraphics();
    try {
      component.paint(graphics);
    } finally {
      graphics.dispose();
    }
    return image;
  }

  /**
   * Diese Methode gibt das BufferedImage einer bestimmten Maske einer {@link ViewPanel}
   * zurück.
   *
   * @param panel das {@link ViewPanel}.
   * @param name  der Name der Maske, von der das Image erstellt werden soll.
   * @param withName Flag gibt an, ob das ganze TabbedPane samt Reitern ausgegeben wird
   * @return das BufferedImage der Maske.
   */
  public static BufferedImage printMask(ViewPanel panel, String name, boolean withName) {
    XTabbedPane xtp = panel.getXTabbedPane();
    JTabbedPane tabbedPane = xtp.getTabbedPane();

    if (tabbedPane != null) {
      final int tabs = tabbedPane.getTabCount();

      for (int i = 0; i < tabs; ++i) {
        if (name.equals(xtp.getTitle(i))) {
          // The tab is selected before painting so the wanted mask is the visible one.
          tabbedPane.setSelectedIndex(i);
          JTable table = panel.getJTable();

          // Trigger für Aktualisierung der Masken.
          int viewRowIndex = table.getSelectedRow();
          // Clearing and reselecting the same row fires selection events, so the mask shows
          // current data before it is painted. With no selected row nothing is reselected.
          table.clearSelection();
          if (viewRowIndex != -1) {
            table.setRowSelectionInterval(viewRowIndex, viewRowIndex);
          }

          // withName paints the whole tabbed pane including the tab headers; otherwise only the
          // content of that tab is painted.
          return (withName) ? paintComponent(tabbedPane) : paintComponent(tabbedPane.getComponentAt(i));
        }
      }
    } else {
      // Without a tabbed pane the single component is painted and name is ignored.
      Component component = xtp.getComp();
      return (component != null) ? paintComponent(component) : null;
    }
    // Reached when no tab title equals name.
    return null;
  }

  /**
   * Diese Methode schreibt das {@code img} als PNG-Datei und gibt die geschriebene
   * Datei zurück.
   *
   * @param img das zu schreibende Image.
   * @return die geschriebene Datei.
   * @throws IOException falls etwas bei der Erzeugung der temporären Datei schief geht.
   */
  public static File writeToFile(RenderedImage img) throws IOException {
    if (img == null) {
      return null;
    }
    // A new temporary file is created on each call; nothing here deletes it.
    File output = File.createTempFile("Screenshot", ".png");
    ImageIO.write(img, "png", output);
    return output;
  }

}
