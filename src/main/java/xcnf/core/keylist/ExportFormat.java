/*
 * Built-in keylist that maps numeric export format codes to their lowercase labels.
 */
package xcnf.core.keylist;

public final class ExportFormat extends BuildinKeylist {

	public static final int TXT = 1;
	public static final int CSV = 2;
	public static final int XML = 3;
	/**
	 * XLSX and XCNF have no row in DATA, so the keylist lists only txt, csv and xml.
	 */
	public static final int XLSX = 7;
	public static final int XCNF = 100;

	private final static Object DATA[][] = {
		{ TXT, "txt" },
		{ CSV, "csv" },
		{ XML, "xml" },
	};
	
	public ExportFormat(String keyListName) {
		super(keyListName, DATA.clone());
	}
}
