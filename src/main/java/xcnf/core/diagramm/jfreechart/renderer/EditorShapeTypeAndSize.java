/*
 * Edits a shape type and a shape size as one value for the configuration library, used for list
 * entries such as the per-series shape fields of the renderer factories. Two child editors,
 * registered under the option names size and type, hold the parts. getValue combines them into an
 * immutable ShapeTypeAndSize, and setValue splits one back into them. initFor reads the field's
 * EdOptsShapeTypeAndSize annotation and takes the edit profiles from it.
 */
package xcnf.core.diagramm.jfreechart.renderer;

import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.annotations.AnnotationHelper;
import de.fraunhofer.iosb.ilt.configurable.editor.AbstractEditorMap;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorDouble;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

import xcnf.core.diagramm.ShapeStyle;

/**
 * Editor for the type and size of a shape.
 */
public final class EditorShapeTypeAndSize extends AbstractEditorMap<EditorShapeTypeAndSize.ShapeTypeAndSize, Configurable> {

	/**
	 * Range 0.0 to 9.9, step 0.1, default 3.0, matching the limits on the baseShapeSize fields.
	 */
	private final EditorDouble editorShapeSize = new EditorDouble(
			0.0, 9.9, 0.1, 3.0, "Punkt Größe", "Größe der punkten, Standart = 3.0");
	private final EditorEnum<ShapeStyle> editorShapeType;

	/**
	 * Marker required on any field that uses this editor; initFor throws IllegalArgumentException
	 * when it is absent.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface EdOptsShapeTypeAndSize {

		/**
		 * The names of the profiles in which this editor can edit the value.
		 *
		 * @return the profiles, comma separated.
		 */
		String profilesEdit() default "";
	}

	/**
	 * Immutable pair of shape size and shape type.
	 */
	public static final class ShapeTypeAndSize {

		private final Double size;
		private final ShapeStyle type;

		public ShapeTypeAndSize(Double size, ShapeStyle type) {
			this.size = size;
			this.type = type;
		}

		public Double getSize() {
			return size;
		}

		public ShapeStyle getType() {
			return type;
		}
	}

	/**
	 * The option names size and type are the keys of each entry's map; the type defaults to
	 * CIRCLE.
	 */
	public EditorShapeTypeAndSize() {
		super(2);
		addOption("size", editorShapeSize, false);
		editorShapeType = new EditorEnum<>(ShapeStyle.class, ShapeStyle.CIRCLE, "Punkt Typ", "Das Typ der Punkte.");
		addOption("type", editorShapeType, false);
	}

	@Override
	public void initFor(Field field) {
		EdOptsShapeTypeAndSize editorAnnotation = field.getAnnotation(EdOptsShapeTypeAndSize.class);
		if (editorAnnotation == null) {
			throw new IllegalArgumentException("Field must have an EdOptsColor annotation to use this editor: " + field.getName());
		}
		// profilesEdit is a comma-separated string that AnnotationHelper turns into a read-only
		// set of profile names.
		this.profilesEdit = AnnotationHelper.csvToReadOnlySet(editorAnnotation.profilesEdit());
	}

	@Override
	public ShapeTypeAndSize getValue() throws ConfigurationException {
		return new ShapeTypeAndSize(editorShapeSize.getValue(), editorShapeType.getValue());
	}

	@Override
	public void setValue(ShapeTypeAndSize value) {
		editorShapeSize.setValue(value.getSize());
		editorShapeType.setValue(value.getType());
	}

	/**
	 * Reads the child editor directly without building a ShapeTypeAndSize, so it reflects the
	 * current edited state.
	 */
	public Double getSize(){
		return editorShapeSize.getValue();
	}

	public ShapeStyle getType(){
		return editorShapeType.getValue();
	}
}
