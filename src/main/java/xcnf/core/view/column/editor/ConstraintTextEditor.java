/*
 * Builds text cell editors that check input against a configured regular expression and may trim
 * it. Each getEditor call creates an inner Editor, which takes the trim flag, compiles the pattern
 * and prepares an error label with a fixed message. When a stop fails the full match on non-empty
 * text, editing stays open and the error is shown as an overlay or as a colour and tooltip. The
 * next key press other than a newline clears that marker again before the key is passed on.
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

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JLabel;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.ForwardingKeyListener;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Geleiteter Text-Editor mit benutzerdefiniertem Eingabemuster.
 * 
 *
 */
@Published
public final class ConstraintTextEditor
        implements
            EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
            AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    /**
     * Trimming is on by default, both through the annotation default and through the field's
     * initial value.
     */
    @ConfigurableField(editor = EditorBoolean.class,
            optional = true,
            jsonField = "trim",
            label = "Trimmen",
            description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen (Zeilenumbrüche) am Anfang und Ende entfernt.")
    @EditorBoolean.EdOptsBool(dflt = true)
    private boolean trim = true;

    @ConfigurableField(editor = EditorString.class,
            optional = false,
            jsonField = "regex",
            label = "Eingabemuster",
            description = "Regulärer Ausdruck zum Überprüfen der Eingabe auf Gültigkeit.")
    @EditorString.EdOptsString
    private String regex;

    final class Editor extends OverlayableTextEditor.Editor {

        /** serialVersionUID */
        private static final long serialVersionUID = 1L;

        private final Optional<Pattern> optionalPattern;
        private final JLabel errorLabel;

        private final KeyListener keyPressHandler = new ForwardingKeyListener() {

            @Override
            protected KeyListener delegate() {
                return Editor.super.getKeyListener();
            }

            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // Newline keys leave the marker alone. Every other key restores the edit colour
                // and clears the tooltip, or removes the mask field's overlays.
                if (keyEvent.getKeyChar() != '\n') {
                    final OverlayableTextComponentField<?> maskField = (OverlayableTextComponentField<?>) getMaskField();
                    if (maskField == null) {
                        getEditorComponent().setBackground(XCNFSettings.getInstance().getEditColor());
                        getEditorComponent().setToolTipText(null);
                    } else {
                        Overlayables.removeAllOverlayables(maskField.getOverlayable());
                    }
                }
                // The key is passed on in every case, after any marker has been cleared.
                super.keyPressed(keyEvent);
            }

        };

        public Editor() {
            this.setTrim(ConstraintTextEditor.this.trim);
            // The pattern is empty when no expression is configured, and then every value passes
            // the check. An invalid expression throws PatternSyntaxException here.
            this.optionalPattern = ConstraintTextEditor.this.regex == null
                    ? Optional.empty()
                    : Optional.of(Pattern.compile(ConstraintTextEditor.this.regex));
            final Icon icon =
                    OverlayableUtils.getPredefinedOverlayIcon(OverlayableIconsFactory.OverlayableIcon.ERROR);
            // If no predefined error icon exists, a plain "X" label stands in.
            this.errorLabel = icon == null
                    ? new JLabel("X")
                    : new JLabel(icon);
            this.errorLabel.setToolTipText("Der eingegebene Text entspricht nicht dem geforderten Eingabeformat.");
        }

        @Override
        protected KeyListener getKeyListener() {
            return keyPressHandler;
        }

        @Override
        public boolean stopCellEditing() {
            // A full match is needed; for example, with "[A-Z]{3}" the value "ABC" passes and
            // "ABCD" fails. Null or empty text is never checked.
            if (this.optionalPattern.isPresent() && !Strings.isNullOrEmpty(this.getNewValue())
                    && !this.optionalPattern.get().matcher(this.getNewValue()).matches()) {
                final OverlayableTextComponentField<?> maskField = (OverlayableTextComponentField<?>) getMaskField();
                if (maskField != null) {
                    final Overlayable overlayable = ((OverlayableTextComponentField<?>) getMaskField()).getOverlayable();

                    // Old overlays are removed first, so only one error label is ever shown.
                    Overlayables.removeAllOverlayables(overlayable);
                    overlayable.addOverlayComponent(errorLabel, 6);
                } else {
                    this.getEditorComponent().setBackground(XCNFSettings.getInstance().getNotNullColor());
                    this.getEditorComponent().setToolTipText(this.errorLabel.getToolTipText());
                }
                // Returning false keeps the cell editing; the marker is cleared by the key handler
                // above.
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
    public xcnf.core.view.column.editor.Editor<OverlayableTextComponentField<?>> getSelectEditor(ViewContext ctx, EditDesc editDesc) {
        // Selection uses the same constrained editor.
        return getEditor(ctx, editDesc);
    }

    private void setTrim(boolean trim) {
        // Writes the factory's own trim field.
        this.trim = trim;
    }

}
