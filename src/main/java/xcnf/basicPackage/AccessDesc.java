package xcnf.basicPackage;

import com.google.common.base.MoreObjects;

/**
 * Zugriffsbeschreibung.
 *
 *
 */
public final class AccessDesc implements Cloneable {

	/**
	 * Kurzbezeichnung der Tabelle.
	 */
	private final String tableSyn;
	/**
	 * Datenbankschema.
	 */
	private final String dbSchema;
	/**
	 * Datenbanktabelle.
	 */
	private final String dbTable;
	/**
	 * Spaltenbeschreibung des Zugriffs.
	 */
	private int[] index;
	/**
	 * Die Indizes im PK.
	 */
	private int[] pkIndex;

	/**
	 * Konstruktor mit Kurzbezeichnung, Datenbankschema und Tabelle.
	 *
	 * @param tableSynonyme
	 *            Kurzbezeichnung
	 * @param dbSchemaName
	 *            Datenbankschema
	 * @param dbTableName
	 *            Datenbanktabelle
	 * @param spaltenCodes
	 *            Spaltencodes
	 * @param pkCode
	 *            Primärschlüsselspalten
	 */
	public AccessDesc(final String tableSynonyme, final String dbSchemaName, final String dbTableName,
			final int[] spaltenCodes, final int[] pkCode) {
		tableSyn = tableSynonyme;
		dbSchema = dbSchemaName;
		dbTable = dbTableName;
		// The arrays are copied so that the caller's later changes do not leak in. A null array
		// throws NullPointerException.
		index = spaltenCodes.clone();
		pkIndex = pkCode.clone();
	}

	@Override
	public AccessDesc clone() throws CloneNotSupportedException {
		final AccessDesc clone = (AccessDesc) super.clone();
		// super.clone copies only the references, so both arrays are replaced to keep the clone
		// independent. The Strings can be shared because they are immutable.
		clone.index = getIndex().clone();
		clone.pkIndex = getPkIndex().clone();
		return clone;
	}

	/**
	 * Wandle diese Klasse in einen String um.
	 *
	 * @return String-Darstellung als String
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("dbSchema", getDbSchema()).add("dbTable", dbTable)
				.add("tableSyn", getTableSyn()).add("index", getIndex()).add("pkIndex", getPkIndex()).toString();
	}

	/**
	 * Gibt einen Klon des Index zurück, damit das Array nicht von außen
	 * manipuliert werden kann.
	 *
	 * @return Index-Array
	 */
	public int[] getIndex() {
		// Every call allocates a new copy, so callers in loops should keep the result.
		return index.clone();
	}

	/**
	 * Setzt den Index neu.
	 *
	 * @param value
	 *            Index
	 */
	public final void setIndex(final int[] value) {
		// Copies the argument; null throws NullPointerException.
		index = value.clone();
	}

	/**
	 * Setzt den PK-Index neu.
	 *
	 * @param value
	 *            Index des Primärschlüssels
	 */
	public final void setPkIndex(final int[] value) {
		pkIndex = value.clone();
	}

	/**
	 * Gibt einen Klon des PK-Index zurück, damit das Array nicht von außen
	 * manipuliert werden kann.
	 *
	 * @return Primärschlüssel-Array
	 */
	public int[] getPkIndex() {
		// Every call allocates a new copy, so changes to the result never reach this object.
		return pkIndex.clone();
	}

	/**
	 * Gibt die Kurzbezeichnung der Cnf zurück.
	 *
	 * @return Kurzbeschreibung
	 */
	public String getTableSyn() {
		return tableSyn;
	}

	/**
	 * Gibt den Datenbankschemanamen der Cnf zurück.
	 *
	 * @return Datenbankschemaname
	 */
	public String getDbSchema() {
		return dbSchema;
	}

	/**
	 * Gibt den Datenbanktabellenamen der Cnf zurück.
	 *
	 * @return Datenbanktabellenname
	 */
	public String getDbTable() {
		return dbTable;
	}
}
