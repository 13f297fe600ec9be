package xcnf.core.view;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.util.Collections;
import java.util.List;

import xcnf.core.context.ViewContext;

/**
 * Zusammengesetzter {@link ViewDescModifier}, dessen Umwandlung durch die Addierung mehrerer
 * anderer {@code ViewDescModifier} Implementierungen zustande kommt. Die angegebenen
 * {@link #modifiers untergeordneten Komponenten} werden in der angegebenen
 * Reihenfolge hintereinander ausgeführt.
 *
 * @see ViewDescModifier
 */
public final class CompoundViewDescModifier implements ViewDescModifier {

    /**
     * Liste von {@code ViewDescModifier} Implementierungen, die in der angegebenen Reihenfolge
     * angewendet werden.
     */
    @ConfigurableField(
            optional = false,
            editor = EditorList.class,
            jsonField = "modifiers",
            label = "Modifiers",
            description = "Liste von ViewDescModifier Implementierungen, die in der angegebenen Reihenfolge angewendet werden."
    )
    @EditorList.EdOptsList(editor = EditorSubclass.class)
    @EditorSubclass.EdOptsSubclass(iface = ViewDescModifier.class)
    private final List<ViewDescModifier> modifiers = Collections.emptyList();

    /**
     * Runs every modifier in list order on the same ViewDesc, so later modifiers see and may
     * overwrite earlier changes. An empty list leaves the description untouched, and an exception
     * stops the remaining modifiers.
     */
    @Override
    public void modifyViewDesc(ViewContext viewContext, ViewDesc viewDesc) {
        for (ViewDescModifier modifier : modifiers) {
            modifier.modifyViewDesc(viewContext, viewDesc);
        }
    }
}
