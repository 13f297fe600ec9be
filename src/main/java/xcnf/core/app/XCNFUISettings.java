/*
 * Holds the colours and the field border shared by all masks in one enum constant, with a separate
 * volatile flag telling whether they have been set. Each value is a plain field behind a getter
 * and setter and stays null until set.
 */
package xcnf.core.app;

import java.awt.Color;

import javax.swing.border.Border;

/**
 * Colours and the border of fields, filled once by {@link XCNFSettingsConfigurator#configure()};
 * read through {@link XCNFSettings}.
 */
public enum XCNFUISettings {

    /**
     * The sole constant; the enum makes it a single instance created by the JVM at class load.
     */
    INSTANCE;

    /**
     * Volatile, so the static isConfigured sees a write from another thread.
     */
    private volatile boolean configured;

    /**
     * Null until a setter runs; the colour getters of XCNFSettings pass that null on unchanged.
     */
    private Color enabledColor;
    private Color editableColor;
    private Color readonlyColor;
    private Color readonlyBackgroundColor;
    private Color disabledColor;
    private Color editColor;
    private Border fieldBorder;

    public static boolean isConfigured() {
        return INSTANCE.configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public Color getEnabledColor() {
        return enabledColor;
    }

    public void setEnabledColor(Color enabledColor) {
        this.enabledColor = enabledColor;
    }

    public Color getEditableColor() {
        return editableColor;
    }

    public void setEditableColor(Color editableColor) {
        this.editableColor = editableColor;
    }

    public Color getReadonlyColor() {
        return readonlyColor;
    }

    public void setReadonlyColor(Color readonlyColor) {
        this.readonlyColor = readonlyColor;
    }

    public Color getReadonlyBackgroundColor() {
        return readonlyBackgroundColor;
    }

    public void setReadonlyBackgroundColor(Color readonlyBackgroundColor) {
        this.readonlyBackgroundColor = readonlyBackgroundColor;
    }

    public Color getDisabledColor() {
        return disabledColor;
    }

    public void setDisabledColor(Color disabledColor) {
        this.disabledColor = disabledColor;
    }

    public Color getEditColor() {
        return editColor;
    }

    public void setEditColor(Color editColor) {
        this.editColor = editColor;
    }

    public Border getFieldBorder() {
        return fieldBorder;
    }

    public void setFieldBorder(Border fieldBorder) {
        this.fieldBorder = fieldBorder;
    }
}
