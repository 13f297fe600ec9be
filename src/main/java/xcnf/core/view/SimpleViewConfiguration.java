package xcnf.core.view;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

/**
 * Konfiguration mit der Möglichkeit den Titel des Exportvorschlags vorzugeben.
 */
public class SimpleViewConfiguration implements ViewConfiguration, AnnotatedConfigurable<Void, Void> {

    /**
     * Basisdateiname, der beim Export für die Ausgabe in Dateien verwendet oder vorgeschlagen werden soll.
     */
    @ConfigurableField(
            optional = true,
            editor = EditorString.class,
            jsonField = "exportTitle",
            label = "Export Titel: ",
            description = "Basisdateiname, der beim Export für die Ausgabe in Dateien verwendet oder vorgeschlagen werden soll."
    )
    @EditorString.EdOptsString
    private String exportTitle;

    @Override
    public String getExportTitle() {
        // An empty configured title is treated like an unset one and returned as null, so callers
        // only need to check for null.
        return Strings.emptyToNull(exportTitle);
    }
}
