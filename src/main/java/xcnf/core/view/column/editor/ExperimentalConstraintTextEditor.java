/*
 * Configures a text editor that checks input against a regular expression, and creates a text
 * editor that shows a failed check. The inner Editor compiles the pattern once and builds an error
 * label from the configured icon, falling back to "X", with the message as tooltip. Key presses
 * other than Enter clear any error mark before the base key handling runs. When editing is stopped
 * and the check fails, the field is marked: an overlay in mask mode, or background colour and
 * tooltip in a table. Leaving is then refused unless allowExitOnError is set. With
 * showAnnotationAlways, the mask field also receives handleOverlayble as a callback.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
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

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.ForwardingKeyListener;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.OverlayableTextComponentField;
import xcnf.core.view.column.field.OverlayableTextFieldField;

@Deprecated(since = "11.2", forRemoval = true)
public final class ExperimentalConstraintTextEditor
	implements EditorFactory<OverlayableTextComponentField<?>, OverlayableTextComponentField<?>>,
	AnnotatedConfigurable<ViewContext, ConfigurableFactory>
{
	
	@EditorBoolean.EdOptsBool(dflt = true)
	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "trim", label = "Trimmen",
			description = "Nach Abschluss der Eingabe werden Leerzeichen und Steuerzeichen (Zeilenumbrüche) am Anfang und Ende entfernt.")
	private boolean trim;
	
	@EditorString.EdOptsString
	@ConfigurableField(editor = EditorString.class, optional = false, jsonField = "regex", label = "Eingabemuster",
			description = "Regulärer Ausdruck zum Überprüfen der Eingabe auf Gültigkeit.")
	private String regex;
	
	@EditorBoolean.EdOptsBool(dflt = false)
	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "showAnnotationAlways", label = "Overlayable immer anzeigen",
			description = "Overlayable immer anzeigen.")
	private boolean showAnnotationAlways;
	
	@EditorBoolean.EdOptsBool(dflt = false)
	@ConfigurableField(editor = EditorBoolean.class, optional = true, jsonField = "allowExitOnError", label = "Verlassen immer erlauben",
			description = "Verlassen immer erlauben.")
	private boolean allowExitOnError;
	
	@EditorEnum.EdOptsEnum(sourceType = OverlayableIconsFactory.OverlayableIcon.class, dflt = "ERROR")
	@ConfigurableField(editor = EditorEnum.class, optional = true, jsonField = "messageType", label = "Meldungstyp",
			description = "Meldungstyp.")
	private OverlayableIconsFactory.OverlayableIcon overlayableIcon;
	
	@EditorString.EdOptsString
	@ConfigurableField(editor = EditorString.class, optional = true, jsonField = "message", label = "Meldung", description = "Text zur Meldung.")
	private String message;

	
	@Override
	public final Editor getEditor(final ViewContext ctx, final EditDesc editDesc) {
		// The new Editor is passed through Editors.initalizeEditor together with the descriptor's
		// editorParams.
		return Editors.initalizeEditor(ctx, new Editor(), editDesc.editorParams);
	}
	
	@Override
	public final xcnf.core.view.column.editor.Editor<OverlayableTextComponentField<?>> getSelectEditor(final ViewContext ctx, final EditDesc editDesc) {
		return this.getEditor(ctx, editDesc);
	}
	
	public final class Editor extends OverlayableTextEditor.Editor
	{
		private static final long serialVersionUID = 1L;
		
		private final Optional<Pattern> optionalPattern;
		private final JLabel errorLabel;
		
		/**
		 * Wraps the base class's key listener: getKeyListener returns this wrapper, while delegate
		 * still reaches the original handling.
		 */
		private final KeyListener keyPressHandler = new ForwardingKeyListener() {
			
			@Override
			protected KeyListener delegate()
			{
				return Editor.super.getKeyListener();
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void keyPressed(final KeyEvent keyEvent)
			{
				// Enter is skipped so the mark set by a failed commit is not cleared by the same
				// key.
				if (keyEvent.getKeyChar() != '\n') {
					// reset main overlay
					OverlayableTextComponentField<?> maskField = (OverlayableTextComponentField) Editor.this.getMaskField();
					if (maskField != null) {
						Overlayable overlayable = ((OverlayableTextComponentField) Editor.this.getMaskField()).getOverlayable();
						Overlayables.removeAllOverlayables(overlayable);
					} else { // table modus
						Editor.this.getEditorComponent().setBackground(XCNFSettings.getInstance().getEditColor());
						// always set to null
						Editor.this.getEditorComponent().setToolTipText(null);
					}
				}
				super.keyPressed(keyEvent);
			}
		};
		
		/**
		 * CTOR.
		 */
		public Editor()
		{
			setTrim(ExperimentalConstraintTextEditor.this.trim);
			// A null regex means no pattern, and checkConstraint then never reports a failure.
			optionalPattern = ExperimentalConstraintTextEditor.this.regex == null ? Optional.empty()
					: Optional.of(Pattern.compile(ExperimentalConstraintTextEditor.this.regex));
			Icon icon = OverlayableUtils.getPredefinedOverlayIcon(ExperimentalConstraintTextEditor.this.overlayableIcon);
			
			// Falls back to a text label when no predefined icon exists for the configured type.
			this.errorLabel = icon == null
					? new JLabel("X")
					: new JLabel(icon);
			errorLabel.setToolTipText(ExperimentalConstraintTextEditor.this.message);
		}
		
		@Override
		public OverlayableTextComponentField<?> newDataField(final int pdfModifier)
		{
			// Only with showAnnotationAlways does the field get handleOverlayble, so the check
			// also runs outside stopCellEditing.
			OverlayableTextFieldField maskField = ExperimentalConstraintTextEditor.this.showAnnotationAlways
					? new OverlayableTextFieldField(this::handleOverlayble)
					: new OverlayableTextFieldField();
			maskField.init();
			return maskField;
		}
		
		@Override
		protected KeyListener getKeyListener()
		{
			return keyPressHandler;
		}
		
		public void handleOverlayble(final String value, final OverlayableTextComponentField<?> maskField)
		{
			// In table mode a passing value clears nothing here; the key handler resets colour and
			// tooltip.
			if (checkConstraint(value)) {
				handleConstraintFailed(maskField);
			} else if (maskField != null) { // mask field modus
				// clear error label
				Overlayable overlayable = maskField.getOverlayable();
				Overlayables.removeAllOverlayables(overlayable);
			}
		}

		public boolean checkConstraint(final String value)
		{
			// Returns true when the value fails: a pattern exists and does not match the whole
			// string. Null counts as empty, so with regex "\d+" a null value fails.
			return this.optionalPattern.isPresent() && ! this.optionalPattern.get().matcher(Strings.nullToEmpty(value)).matches();
		}

		public void handleConstraintFailed(final OverlayableTextComponentField<?> maskField)
		{
			// A non-null mask field means mask mode; null means the editor sits in a table cell.
			if (maskField != null) { // mask field modus
				Overlayable overlayable = maskField.getOverlayable();
				Overlayables.removeAllOverlayables(overlayable);
				// show error label
				overlayable.addOverlayComponent(this.errorLabel, 6);
			} else { // table modus
				Editor.this.getEditorComponent().setBackground(XCNFSettings.getInstance().getNotNullColor());
				Editor.this.getEditorComponent().setToolTipText(errorLabel.getToolTipText());
			}
		}

		@Override
		public boolean stopCellEditing()
		{
			// On a failed check the field is always marked, even when leaving is then allowed.
			if (checkConstraint(this.getNewValue())) {
				handleConstraintFailed((OverlayableTextComponentField) this.getMaskField());
				if ( ! ExperimentalConstraintTextEditor.this.allowExitOnError) {
					// Returning false keeps the editor active so the user must correct the value.
					return false;
				}
			}
			return super.stopCellEditing();
		}

	}

}
