/*
 * Builds DateEditors whose date conversion comes from configuration. A configured predefined
 * conversion takes precedence. Without one, the operation and the operand build a custom
 * conversion through DateConversion.of. Each getEditor call creates a new DateEditor with that
 * conversion and initializes it with the column's editorParams. Selection uses the same kind of
 * editor.
 */
package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorInt;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.value.DateConversion;

public final class DateEditorFactory implements EditorFactory<EditField, EditField>, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @ConfigurableField(editor = EditorEnum.class, optional = true,
                     jsonField = "conversion",
                     label = "Bekannte Umrechnung",
                     description = "Bekannte Umrechnungen werden vorrangig gegenüber benutzerdefinierten Umrechnungen berücksichtigt.")
    @EditorEnum.EdOptsEnum(sourceType = DateConversion.Predefined.class)
    private DateConversion.Predefined predefined;

    @ConfigurableField(editor = EditorInt.class,
                     optional = true,
                     jsonField = "operand",
                     label = "Umrechungsoperand (alternativ zu bekannter Umrechnung)",
                     description = "Umrechungsfaktor oder Umrechungsquotient - muss zusammen mit einer Umrechnungsoperation angegeben werden.")
    @EditorInt.EdOptsInt(min = 1, dflt = 1)
    private int operand;

    @ConfigurableField(editor = EditorEnum.class,
                     optional = true,
                     jsonField = "operation",
                     label = "Umrechungsoperation (alternativ zu bekannter Umrechnung)",
                     description =  "Datumsoperation - muss zusammen mit einem Umrechnungsoperand angegeben werden.")
    @EditorEnum.EdOptsEnum(sourceType = DateConversion.Operation.class, dflt = "ADD_DAYS")
    private DateConversion.Operation operation;

    public DateConversion getDateConversion() {
        // Any predefined value makes the operation and the operand irrelevant. For example, with
        // predefined unset, operation ADD_DAYS and operand 1, the result is
        // DateConversion.of(ADD_DAYS, 1).
        return predefined != null
            ? predefined.getConversion()
            : DateConversion.of(operation, operand);
    }

    @Override
    public DateEditor getEditor(ViewContext ctx, EditDesc editDesc) {
        // The conversion is worked out again on every call, so each editor reflects the
        // configuration current at that time.
        return Editors.initalizeEditor(ctx, new DateEditor(getDateConversion()), editDesc.editorParams);
    }

    /** Für die Auswahl wird derselbe Editor verwendet. */
    @Override
    public DateEditor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        return getEditor(ctx, editDesc);
    }

}
