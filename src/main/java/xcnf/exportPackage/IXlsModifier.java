package xcnf.exportPackage;

/**
 * Names the sheet of an XLSX export: created by name from the export parameters ("{class}").
 */
public interface IXlsModifier {

    String getTabName(String viewName, String profile, int layoutNr);
}
