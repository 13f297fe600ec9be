/*
 * Builds double-value cell editors that refuse input not matching a configured regular expression.
 * The configuration fields are filled through the configurable annotations. Each getEditor call
 * creates an inner Editor, which compiles the expression once and prepares an error label. In
 * stopCellEditing, a non-empty value that fails the full match keeps editing open and shows the
 * error. The error appears as an overlay on the mask field or, when there is none, as a colour and
 * tooltip on the editor component. Any other value finishes through the inherited double editor.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;
import de.fraunhofer.iosb.jide.swing.Overlayable;
import de.fraunhofer.iosb.jide.swing.OverlayableIconsFactory;
import de.fraunhofer.iosb.jide.swing.OverlayableUtils;

import java.awt.event.KeyListener;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Geleiteter Double-Editor mit benutzerdefiniertem Eingabemuster.
 * 
 *
 */
@Published
public final class ConstraintDoubleEditor
        implements
            EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
            AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    @ConfigurableField(editor = EditorBoolean.class,
            optional = true,
            jsonField = "unsigned",
            label = "unsigned",
            description = "Die Eingabe erlaubt nur Werte ohne Vorzeichen.")
    @EditorBoolean.EdOptsBool
    private boolean unsigned;

    /**
     * The expression is marked as required, but the Editor still copes with null by having no
     * pattern.
     */
    @ConfigurableField(editor = EditorString.class,
            optional = false,
            jsonField = "regex",
            label = "Eingabemuster",
            description = "Regulärer Ausdruck zum Überprüfen der Eingabe auf Gültigkeit.")
    @EditorString.EdOptsString
    private String regex;

    /**
     * This text becomes the tooltip of the error label and, when there is no mask field, of the
     * editor component.
     */
    @ConfigurableField(editor = EditorString.class,
            optional = true,
            jsonField = "error",
            label = "Fehlerausgabe",
            description = "Text zur Fehlerausgabe.")
    @EditorString.EdOptsString
    private String error;

    final class Editor extends OverlayableDoubleEditor.Editor {

        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        /**
         * Compiled once per editor and empty when no expression is set. An invalid expression
         * makes construction fail with PatternSyntaxException.
         */
        private final Optional<Pattern> optionalPattern;
        private final JLabel errorLabel;

        /**
         * Key events are handed on to the key listener inherited from the double editor.
         */
        private final KeyListener keyPressHandler = new ForwardingKeyListenerEditor(this) {

            @Override
            protected KeyListener delegate() {
                return Editor.super.getKeyListener();
            }

        };

        public Editor() {
            this.optionalPattern = ConstraintDoubleEditor.this.regex == null
                    ? Optional.empty()
                    : Optional.of(Pattern.compile(ConstraintDoubleEditor.this.regex));
            final Icon icon =
                    OverlayableUtils.getPredefinedOverlayIcon(OverlayableIconsFactory.OverlayableIcon.ERROR);
            // If no predefined error icon exists, a plain "X" label stands in.
            this.errorLabel = icon == null
                    ? new JLabel("X")
                    : new JLabel(icon);
            this.errorLabel.setToolTipText(ConstraintDoubleEditor.this.error);
        }

        @Override
        protected KeyListener getKeyListener() {
            return keyPressHandler;
        }

        @Override
        public boolean stopCellEditing() {
            // matches() needs the whole text to match; for example, with "\d+" the value "12"
            // passes and "12a" fails. Null or empty input skips the check.
            if (this.optionalPattern.isPresent() && !Strings.isNullOrEmpty(this.getNewValue())
                    && !this.optionalPattern.get().matcher(this.getNewValue()).matches()) {
                final OverlayableTextComponentField<?> maskField = (OverlayableTextComponentField<?>) getMaskField();
                if (maskField != null) {
                    final Overlayable overlayable = ((OverlayableTextComponentField<?>) getMaskField()).getOverlayable();

                    // Existing overlays are removed first, so repeated failed stops do not stack
                    // error labels.
                    Overlayables.removeAllOverlayables(overlayable);
                    overlayable.addOverlayComponent(errorLabel, 6);
                } else {
                    this.getEditorComponent().setBackground(XCNFSettings.getInstance().getNotNullColor());
                    this.getEditorComponent().setToolTipText(this.errorLabel.getToolTipText());
                }
                // Returning false keeps the cell in editing mode until the input is corrected.
                return false;
            } else {
                return super.stopCellEditing();
            }
        }

    }

    @Override
    public Editor getEditor(ViewContext ctx, EditDesc editDesc) {
        return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
    }

    @Override
    public Editor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        // Selection uses the same constrained editor.
        return getEditor(ctx, editDesc);
    }

}
