/*
 * Central source of the German interface texts and of the Font Awesome codes for the view buttons.
 * The static block registers the Font Awesome font with IconFontSwing when the class is first
 * loaded. Any call to buildIcon loads the class first, so the font is always registered before an
 * icon is drawn. Texts come from methods instead of constants, and each method returns a fixed
 * literal.
 */
package xcnf.core;

import java.awt.Color;

import javax.swing.Icon;

import jiconfont.IconCode;
import jiconfont.icons.font_awesome.FontAwesome;
import jiconfont.swing.IconFontSwing;

/**
 * The German labels of buttons, menus and dialogs, and the icons of the view buttons (Font Awesome
 * codes, drawn by {@link #buildIcon(IconCode, int, Color)}).
 */
public final class Labels {
    /**
     * The public codes name the icon of each view action. Callers draw them through buildIcon at
     * whatever size and colour they need.
     */
    public static final IconCode ICON_CONFIG_FILTER = FontAwesome.FILTER;
    public static final IconCode ICON_CONFIG_MASK = FontAwesome.LIST_ALT;
    public static final IconCode ICON_CONFIG_TABLE = FontAwesome.TABLE;
    public static final IconCode ICON_COPY = FontAwesome.FILES_O;
    public static final IconCode ICON_DELETE = FontAwesome.TRASH_O;
    public static final IconCode ICON_EXPORT = FontAwesome.SHARE_SQUARE_O;
    public static final IconCode ICON_HELP = FontAwesome.QUESTION_CIRCLE;
    public static final IconCode ICON_IMPORT = FontAwesome.SIGN_IN;
    public static final IconCode ICON_INSERT = FontAwesome.PLUS;
    public static final IconCode ICON_INSERT_COPY = FontAwesome.CLONE;
    public static final IconCode ICON_ORDER_BY = FontAwesome.SORT_AMOUNT_ASC;
    public static final IconCode ICON_PASTE = FontAwesome.CLIPBOARD;
    public static final IconCode ICON_REFRESH = FontAwesome.REFRESH;
    public static final IconCode ICON_SAVE_LAYOUT = FontAwesome.COLUMNS;
    public static final IconCode ICON_SEARCH = FontAwesome.SEARCH;
    /**
     * File icon for the XLSX export, kept apart from the general ICON_EXPORT.
     */
    public static final IconCode ICON_XLSX_EXPORT = FontAwesome.FILE_EXCEL_O;

    /**
     * Unlike the other codes, this one is private; callers reach it only through getSaveIcon.
     */
    private static final IconCode ICON_SAVE = FontAwesome.FLOPPY_O;

    static {
        // Runs once when the class loads, before any static method can run, so buildIcon finds the
        // font registered.
        IconFontSwing.register(FontAwesome.getIconFont());
    }

    private Labels() {
    }

    /**
     * The icon of the given code in the given size (pixels) and colour.
     */
    public static Icon buildIcon(IconCode iconCode, int size, Color color) {
        // Returns a Swing Icon, so the result fits any component that takes an icon, such as a
        // button.
        return IconFontSwing.buildIcon(iconCode, size, color);
    }

    public static IconCode getSaveIcon() {
        return ICON_SAVE;
    }

    public static String advancedOptimalColumnWidthLabel() {
        return "Optimale Spaltenbreite (erweitert)";
    }

    public static String allOffLabel() {
        return "Alle aus";
    }

    public static String cancelLabel() {
        return "Abbrechen";
    }

    public static String closeLabel() {
        return "Schließen";
    }

    public static String columnCommandsLabel() {
        return "Spaltenbefehle";
    }

    public static String columnsLabel() {
        return "Spalten";
    }

    public static String configFilterLabel() {
        return "Filter konfigurieren";
    }

    /**
     * Same text as configFilterLabel. Keeping it as a separate method lets the dialog title and
     * the button label differ without touching callers.
     */
    public static String configFilterTitle() {
        return "Filter konfigurieren";
    }

    public static String configMaskLabel() {
        return "Maske konfigurieren";
    }

    public static String configSelectLabel() {
        return "Suche konfigurieren";
    }

    public static String configTableLabel() {
        return "Tabelle konfigurieren";
    }

    /**
     * Same text as configTableLabel; it is used as a dialog title, as opposed to the button label.
     */
    public static String configTableTitle() {
        return "Tabelle konfigurieren";
    }

    public static String copyLabel() {
        return "Kopieren";
    }

    public static String deleteLabel() {
        return "Löschen";
    }

    public static String deleteUserLayoutLabel() {
        return "Benutzerlayout löschen";
    }

    public static String deleteUserLayoutTooltip() {
        return "Löscht das eigene Layout dieser Ansicht und stellt das Standardlayout wieder her";
    }

    /**
     * Begins with a space and ends with a question mark so that it can follow a view name. For
     * example, "Kunden" plus this text gives "Kunden löschen?".
     */
    public static String deleteViewLabel() {
        return " löschen?";
    }

    public static String downLabel() {
        return "Nach unten";
    }

    public static String executeLabel() {
        return "Ausführen";
    }

    public static String exportLabel() {
        return "Export";
    }

    public static String historyLabel() {
        return "Historie";
    }

    public static String importLabel() {
        return "Import";
    }

    public static String insertCopyLabel() {
        return "Kopie einfügen";
    }

    /**
     * Text for inserting a new row. Pasting from the clipboard uses pasteLabel, whose longer text
     * keeps the two actions distinguishable.
     */
    public static String insertLabel() {
        return "Einfügen";
    }

    public static String loadDefaultLayoutLabel() {
        return "Standardlayout laden";
    }

    public static String modifiedLabel() {
        return "geändert";
    }

    public static String multipleEditLabel() {
        return "Mehrfach bearbeiten";
    }

    public static String noLabel() {
        return "Nein";
    }

    public static String okLabel() {
        return "OK";
    }

    public static String openLabel() {
        return "Öffnen";
    }

    public static String optimalColumnWidthLabel() {
        return "Optimale Spaltenbreite";
    }

    public static String optionsLabel() {
        return "Optionen";
    }

    /**
     * Returns the same text as sortLabel.
     */
    public static String orderByLabel() {
        return "Sortieren";
    }

    /**
     * The title of the sort dialog; its wording differs from the button label orderByLabel.
     */
    public static String orderByTitle() {
        return "Sortierung";
    }

    /**
     * Longer than insertLabel because both German actions begin with "Einfügen".
     */
    public static String pasteLabel() {
        return "Einfügen aus Zwischenablage";
    }

    public static String previewLabel() {
        return "Vorschau";
    }

    public static String refreshLabel() {
        return "Aktualisieren";
    }

    public static String refreshTooltip() {
        return "Daten neu laden";
    }

    public static String resetLabel() {
        return "Zurücksetzen";
    }

    public static String saveLabel() {
        return "Speichern";
    }

    public static String saveLayoutLabel() {
        return "Layout speichern";
    }

    public static String searchLabel() {
        return "Suchen";
    }

    public static String selectDialogLabel() {
        return "Suche";
    }

    public static String setLabel() {
        return "Setzen";
    }

    public static String sortLabel() {
        return "Sortieren";
    }

    /**
     * Label for a sort that differs from the plain sort offered through sortLabel and
     * orderByLabel.
     */
    public static String specialSortLabel() {
        return "Spezialsortierung";
    }

    public static String upLabel() {
        return "Nach oben";
    }

    public static String validateFullLabel() {
        return "Alles prüfen";
    }

    public static String validateLabel() {
        return "Prüfen";
    }

    public static String yesLabel() {
        return "Ja";
    }
}
