package xcnf.core.diagramm;

/**
 * A data source whose values can be changed and saved.
 */
public interface Editable {

	boolean isEditable();

	boolean isModified();

	boolean isModified(int series, int item);

	void setModified(int series, int item, boolean modified);

	void save();
}
