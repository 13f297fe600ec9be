/*
 * Shows an image as the panel's background painter, loaded from a URI read out of a data model
 * cell; the field is never editable. setModel stores the model and column, setParams optionally
 * picks a display style and scrollable size hints, and loadValue reads the cell for a row and
 * rebuilds the painter only when the cell's object differs by identity from the last one loaded.
 * The URI text is expanded against the model's view context and then read from a file or URL.
 * Missing files, unreadable files, unknown formats and I/O errors each yield a small image of a
 * German error text instead of an exception. The X-prefixed value accessors read or write fixed
 * rows 0 to 3 of the column rather than the row passed to loadValue.
 */
package xcnf.core.view.column.field;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.ScrollableSizeHint;
import org.jdesktop.swingx.painter.ImagePainter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ResourceUtils;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.select.Selector;

/**
 * Diese Klasse dient der Anzeige von Bildern in Spaltenfeldern.
 * Das Bild wird von einer URL geladen.
 */
public final class ImageField extends JXPanel implements IMaskField {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ImageField.class);
    
    /**
     * Base row for the X accessors; isXEnabled, isXNegated and getXModifier read rows ROW+1, ROW+2
     * and ROW+3 of the same column.
     */
    private static final int ROW = 0;

    /**
     * Applied in newImagePainterOf: TILED repeats the image in both directions, SCALED stretches
     * it, SCALED_KEEP_ASPECT_RATIO scales it to fit, and CENTERED or a null style keep the
     * painter's defaults.
     */
    enum Style{CENTERED, TILED, SCALED, SCALED_KEEP_ASPECT_RATIO}

    //------------------------------------------------------------------------
    // Felder

    private boolean mySelectMode;

    private IDataModel myModel;
    /**
     * Stays -1 until setModel runs; loadValue and the accessors dereference myModel, so setModel
     * must be called first.
     */
    private int myColumn = -1;
    /**
     * Compared by identity in loadValue, so an equal but distinct object still triggers a reload.
     */
    private Object loadedValue;

    // Anzeigeparamteter
    private Style style;

    //------------------------------------------------------------------------
    // Initialisierung

    public void setParams(String params) {
        // params holds up to three whitespace-separated tokens: style, width hint, height hint.
        // Parsing stops at the first missing token, e.g. "TILED" sets only the style.
        if (params == null) {
            return;
        }

        try(Scanner scanner = new Scanner(params)) {
            if (!scanner.hasNext()) {
                return;
            }

            // ============================= style =============================

            final String styleName = scanner.next();

            // An unknown style name is ignored and leaves the previous style in place, but parsing
            // still goes on to the width hint.
            switch (styleName) {
                case "CENTERED", "TILED", "SCALED", "SCALED_KEEP_ASPECT_RATIO" -> style = Style.valueOf(styleName);
                default -> { }
            }

            if (!scanner.hasNext()) {
                return;
            }

            // ======================== scrollable width hint ========================

            String scrollableWidthHintName = scanner.next();

            // valueOf throws IllegalArgumentException for an unknown hint name; it is logged and
            // the current width hint is kept.
            try {
                ScrollableSizeHint scrollableWidthHint = ScrollableSizeHint.valueOf(scrollableWidthHintName);
                setScrollableWidthHint(scrollableWidthHint);
            } catch (IllegalArgumentException iae) {
                if (logger.isWarnEnabled()) {
                    logger.warn("Unsupported scrollable hint '" + scrollableWidthHintName + "' encountered.", iae);
                }
            }

            if (!scanner.hasNext()) {
                return;
            }

            // ======================= scrollable height hint ========================

            String scrollableHeightHintName = scanner.next();

            // Same handling as the width hint: an unknown name is logged and the current height
            // hint stays.
            try {
                ScrollableSizeHint scrollableHeightHint = ScrollableSizeHint.valueOf(scrollableHeightHintName);
                setScrollableHeightHint(scrollableHeightHint);
            } catch (IllegalArgumentException iae) {
                if (logger.isWarnEnabled()) {
                    logger.warn("Unsupported scrollable hint '" + scrollableHeightHintName + "' encountered.", iae);
                }
            }
        }
    }

    /**
     * Diese Methode setzt das Model der Komponente.
     * Außerdem wird die aktuelle Tabellenspalte gesetzt
     *
     * @param  model  Das Model.
     * @param  column  Die aktuelle Spalte.
     */
    @Override
    public void setModel(IDataModel model,int column) {
        this.myModel = model;
        this.myColumn = column;
    }

    @Override
    public void setSelectDialogPanel(ISelectDialogPanel dialogPanel) {
        // nothing
    }

    @Override
    public void setSelectMode(boolean mode) {
        this.mySelectMode = mode;
    }


    //------------------------------------------------------------------------
    // Farben
    @Override
    public void setColor(Color newColor) {
        // nothing
    }

    @Override
    public void setEditColor(Color newEditColor) {
        // nothing
    }

    //------------------------------------------------------------------------
    // Komponente

    /**
     * Liefert die aktuelle Komponente.
     */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Liefert die Anzahl der Zeilen = 1
     */
    @Override
    public int getLines() {
        return 1;
    }

    //------------------------------------------------------------------------
    // Werte

    @Override
    public void loadValue(int row) {
        Object value = myModel.getValueAt(row, myColumn);
        // Reference comparison: the same object in the cell skips the reload, which would
        // otherwise read the image from its source again.
        if (value != loadedValue) {
            // A null cell passes null, which removes the background painter.
            resetBackgroundPainterAndTriggerReload(value == null ? null : value.toString());
            loadedValue = value;
        }
    }

    /**
     * Das Bildfeld ist nie editierbar.
     */
    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isEmpty(int row) {
        return false;
    }

    @Override
    public void clearValue() {
        // Clearing loadedValue makes the next loadValue rebuild the painter for any non-null cell
        // value.
        loadedValue = null;
        resetBackgroundPainterAndTriggerReload(null);
    }

    /**
     * Fügt den mouselistener hinzu. Nicht unterstützt.
     */
    @Override
    public void addMListener(MouseListener mouseListener) {
        // ok
    }

    @Override
    public void setEditor(Editor editor) {
        // ok
    }

    /**
     * Liefert die aktuelle Spalte
     */
    @Override
    public int getColumn() {
        return myColumn;
    }

    /**
     * Liefert die aktuelle Zeile
     */
    @Override
    public int getRow() {
        return ROW;
    }

    /**
     * Liefert das aktuelle Model
     */
    @Override
    public IDataModel getDataModel() {
        return myModel;
    }

    /**
     * Liefert den Selektor des DatensetModels für die aktuelle Spalte
     */
    @Override
    public Selector getSelector() {
        return myModel.getEditDesc(myColumn);
    }

    @Override
    public void setButton(AbstractButton pButton) {
        // ok
    }

    /**
     * Liefert den Wert aus dem Model.
     */
    @Override
    public Object getXValue() {
        // Always row ROW, independent of the row last given to loadValue.
        return myModel.getValueAt(ROW, myColumn);
    }

    /**
     * Setzt den Wert in das Model.
     */
    @Override
    public void setXValue(Object value) {
        myModel.setValueAt(value, ROW, myColumn);
    }

    /**
     * Liefert den Wert Enabled als Merkmal (bei Selektor)
     */
    @Override
    public boolean isXEnabled() {
        // Unboxing throws NullPointerException on a null cell and ClassCastException on a
        // non-Boolean one.
        return (Boolean) myModel.getValueAt(ROW + 1, myColumn);
    }

    /**
     * Liefert im Selektionsmodus den Wert des Negiert-Merkmals (bei Selektor)
     */
    @Override
    public boolean isXNegated() {
        // Short-circuit: outside select mode row ROW+2 is not read at all.
        return mySelectMode && (Boolean) myModel.getValueAt(ROW + 2, myColumn);
    }

    @Override
    public String getXModifier() {
        // Outside select mode the modifier is null without reading the model.
        return mySelectMode ? (String) myModel.getValueAt(ROW + 3, myColumn) : null;
    }

    @Override
    public void setMode(boolean enabled, boolean negated, String modifier) {
        // nothing
    }

    /**
     * Mehrzeilige Eingabe wird nicht unterstützt.
     */
    @Override
    public void setMultipleEdit(boolean multipleEdit) {
        // ok
    }

    /**
     * Keine Modifikatoren vorhanden.
     */
    @Override
    public String[] getModifiers() {
        // Returns null rather than an empty array, so callers must check for null.
        return null;
    }

    @Override
    public void setModifier(String modifier) {
        // nothing
    }

    @Override
    public void setFocus() {
        // ok
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    // -------------------------------------------------------------------------
    // RELOADER

    private void resetBackgroundPainterAndTriggerReload(String uriSpec) {
        // trigger change event if applicable
        setBackgroundPainter(createImagePainterFrom(uriSpec));
    }

    private ImagePainter createImagePainterFrom(String uriSpec) {
        // A null painter makes setBackgroundPainter remove the current background image.
        if (uriSpec == null) {
            return null;
        }
        // The spec is expanded against the model's view context before being turned into a URI, so
        // myModel must already be set.
        URI uri = Utilities.mangleURI(ViewContexts.expandProperty(myModel.getViewContext(), uriSpec));

        return newImagePainterOf(uri);
    }

    private ImagePainter newImagePainterOf(URI uri) {
        try {

            URL imageUrl = uri.toURL();
            BufferedImage image;

            // File URLs are checked for existence and readability first, each with its own error
            // text; any other URL goes straight to ImageIO.
            if (ResourceUtils.isFileURL(imageUrl)) {
                Path path = ResourceUtils.getFile(imageUrl).toPath();
                if (!Files.exists(path)) {
                    image = newBufferedImageOf("Datei nicht vorhanden");
                } else if (!Files.isReadable(path)) {
                    image = newBufferedImageOf("Zugriff auf Datei nicht erlaubt");
                } else {
                    // The stream is closed by try-with-resources even when ImageIO.read fails.
                    try (BufferedInputStream in = new BufferedInputStream(Files.newInputStream(path))) {
                        // ImageIO.read returns null when no registered reader understands the
                        // data; that case is handled when the painter is built.
                        image = ImageIO.read(in);
                    }
                }
            } else {
                image = ImageIO.read(uri.toURL());
            }

            // A null image from either branch becomes the text image saying the format is not
            // supported.
            ImagePainter imagePainter = new ImagePainter(image != null ? image : newBufferedImageOf("Format wird nicht unterst\u00fctzt"));
            // Style is read at load time, so a style changed by setParams applies only from the
            // next reload on.
            if (style != null) {
                switch (style) {
                    case TILED -> {
                        imagePainter.setHorizontalRepeat(true);
                        imagePainter.setVerticalRepeat(true);
                    }
                    case SCALED -> imagePainter.setPaintStretched(true);
                    case SCALED_KEEP_ASPECT_RATIO -> imagePainter.setScaleToFit(true);
                    default -> { }
                }
            }
            return imagePainter;

        } catch (IOException | FileSystemNotFoundException | InvalidPathException ioex) {
            // Bad URLs, missing file systems and invalid paths are logged and replaced by a text
            // image, so these failures never reach the caller.
            if (logger.isWarnEnabled()) {
                logger.warn("Failed to create loader for URI '" + uri + "'.", ioex);
            }
            return new ImagePainter(newBufferedImageOf("Datei kann nicht geladen werden"));
        }

    }

    private static BufferedImage newBufferedImageOf(String text) {
        // 1x1 scratch image used only to get FontMetrics for the default font; the measured text
        // width and line height then size the real image.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D tempG2d = img.createGraphics();
        FontMetrics fontMetrics = tempG2d.getFontMetrics();
        int width = fontMetrics.stringWidth(text);
        int height = fontMetrics.getHeight();
        tempG2d.dispose();

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageG2d = image.createGraphics();
        // black-colored text
        imageG2d.setColor(Color.BLACK);
        imageG2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The baseline sits at the ascent, so the glyph tops start at y=0 and the text fits within
        // the measured height.
        imageG2d.drawString(text, 0, fontMetrics.getAscent());
        imageG2d.dispose();

        return image;
    }

}
