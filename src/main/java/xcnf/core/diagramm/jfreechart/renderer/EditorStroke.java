/*
 * Edits a line Stroke as two child options, a LineStyle under stroke and a width under width, and
 * builds the Stroke from them with Utils.getStroke. It works in one direction only: getValue
 * creates a Stroke, while setValue refuses because a Stroke cannot be split back into style and
 * width. Fields using it must carry EdOptsStroke, from which initFor reads the edit profiles.
 */
package xcnf.core.diagramm.jfreechart.renderer;

import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.annotations.AnnotationHelper;
import de.fraunhofer.iosb.ilt.configurable.editor.AbstractEditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;

import java.awt.Stroke;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import xcnf.core.diagramm.LineStyle;
import xcnf.core.diagramm.Utils;

public final class EditorStroke extends AbstractEditorMap<Stroke, Configurable> {

	private final EditorEnum<LineStyle> editorStroke = new EditorEnum(LineStyle.class, LineStyle.SOLID, "Stroke", "The stroke to use.");
	private final EditorDouble editorLineWidth;

	public EditorStroke() {
		super(2);
		addOption("stroke", editorStroke, false);
		// The width ranges from 0.1 to 99.0 in steps of 0.1, with a default of 1.
		editorLineWidth = new EditorDouble(0.1, 99.0, 0.1, 1, "Line width", "The width of the line.");
		addOption("width", editorLineWidth, false);
	}

	/**
	 * Calls the no-argument constructor first so both child options exist before the label and
	 * description are set.
	 */
	public EditorStroke(String label, String description) {
		this();
		setLabel(label);
		setDescription(description);
	}

	@Override
	public void initFor(Field field) {
		// Without the EdOptsStroke annotation the field is rejected with IllegalArgumentException.
		EdOptsStroke editorAnnotation = field.getAnnotation(EdOptsStroke.class);
		if (editorAnnotation == null) {
			throw new IllegalArgumentException("Field must have an EdOptsColor annotation to use this editor: " + field.getName());
		}
		this.profilesEdit = AnnotationHelper.csvToReadOnlySet(editorAnnotation.profilesEdit());
	}

	@Override
	public Stroke getValue() {
		// Builds a new Stroke on every call, narrowing the width to float; for example, 2.5
		// becomes 2.5f.
		return Utils.getStroke(editorLineWidth.getValue().floatValue(), editorStroke.getValue());
	}

	@Override
	public void setValue(Stroke value) {
		// Any attempt to load a Stroke into the editor fails, so its state can only come from its
		// two child options.
		throw new UnsupportedOperationException("It's not possible to extract the component vales from a Stroke.");
	}

	/**
	 * Marker required on fields edited by EditorStroke; profilesEdit lists, comma separated, the
	 * profiles allowed to edit the value.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsStroke {

		/**
		 * The names of the profiles in which this editor can edit the value.
		 *
		 * @return the profiles, comma separated.
		 */
		String profilesEdit() default "";
	}
}
