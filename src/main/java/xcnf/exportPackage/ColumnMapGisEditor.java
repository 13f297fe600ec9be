/*
 * Same column-map editor, built from the XCNF_EXPORT_MAP_GIS panel definition.
 */
package xcnf.exportPackage;

public final class ColumnMapGisEditor extends ColumnMapEditor {
	private static final long serialVersionUID = 1L;

	public ColumnMapGisEditor() {
		myExportMap = "XCNF_EXPORT_MAP_GIS";
	}
}
