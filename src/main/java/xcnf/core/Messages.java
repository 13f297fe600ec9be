/*
 * Fixed lookup table of German message texts, keyed by XCNFCORE codes and read through i18n.
 * Map.ofEntries makes the table immutable and throws when the class loads if a key appears twice,
 * so each code can be listed only once. Texts containing {0} are patterns that the caller fills
 * with MessageFormat.
 */
package xcnf.core;

import java.util.Map;

/**
 * The German texts of the framework's messages, by message key. Texts with arguments are
 * {@link java.text.MessageFormat} patterns.
 */
public final class Messages {

    /**
     * Codes are grouped by use: 410 to 414 belong to the save-before-close question, and 500 to
     * 565 belong to the database error dialog.
     */
    private static final Map<String, String> TEXTS = Map.ofEntries(
            // save before close
            Map.entry("XCNFCORE410", "Die Daten in \"{0}\" wurden geändert. Sollen die Änderungen gespeichert werden?"),
            Map.entry("XCNFCORE411", "Daten speichern"),
            Map.entry("XCNFCORE412", "Speichern"),
            Map.entry("XCNFCORE413", "Verwerfen"),
            Map.entry("XCNFCORE414", "Abbrechen"),
            // database errors (SqlErrDialog)
            Map.entry("XCNFCORE500", "Datenbankfehler"),
            Map.entry("XCNFCORE505", "SQL"),
            Map.entry("XCNFCORE510", "Anzeigen"),
            Map.entry("XCNFCORE515", "Die Datenbank meldet den Fehler {0}."),
            Map.entry("XCNFCORE520", "Die Datenbank meldet einen Fehler."),
            Map.entry("XCNFCORE525", "Der Fehler kann nicht ausgewertet werden: {0}"),
            Map.entry("XCNFCORE530", "Ein Datensatz mit diesem Schlüssel ist bereits vorhanden."),
            Map.entry("XCNFCORE535", "Ein Datensatz mit diesem Wert in Spalte {0} ist bereits vorhanden."),
            Map.entry("XCNFCORE540", "Ein Datensatz mit dieser Kombination der Spalten {0} ist bereits vorhanden."),
            Map.entry("XCNFCORE545", "Beim Einfügen fehlen Werte in den Pflichtspalten {0}."),
            Map.entry("XCNFCORE550", "Beim Ändern fehlen Werte in den Pflichtspalten {0}."),
            Map.entry("XCNFCORE555", "Der Datensatz wird noch von anderen Datensätzen verwendet. Mit \"Anzeigen\" werden diese gezeigt."),
            Map.entry("XCNFCORE560", "Der Datensatz wird noch von anderen Datensätzen verwendet."),
            Map.entry("XCNFCORE565", "Es wurden keine abhängigen Datensätze gefunden."));

    private Messages() {
    }

    /**
     * The text of the key; an unknown key is returned as it is.
     */
    public static String i18n(String key) {
        // An unknown key comes back unchanged, so a missing text shows its code instead of
        // failing. For example, i18n("XCNFCORE999") returns "XCNFCORE999".
        return TEXTS.getOrDefault(key, key);
    }
}
