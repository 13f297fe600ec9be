package xcnf.structuredPackage;

import com.google.common.base.MoreObjects;

import xcnf.core.parser.SqlSplitter;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Hilfsklasse fuer Struktur-Model.<br/>
 * Beschreibt einen Typ der Struktur.
 */
public final class TypeDesc {
  /**
   * Typ-Code der Subentität.
   */
  public int type;
  
  /**
   * Der Typ-Code des übergeordneten Objekts.
   */
  int parentType;
  
  /**
   * Referenz auf das übergeordnete Objekt oder <code>null</code> - wenn es
   * keins hat.
   */
  TypeDesc parent;
  
  /**
   * Alias einer Subentität.
   */
  String viewName;

  /**
   * Typ ist ein Blatt.
   */
  boolean isLeaf;

  /**
   * Dieses Objekt repr&auml;sentiert einen g&uuml;ltigen Typ.
   */
  boolean valid;

  /**
   * Index in <code>StructModel.typeDescs</code>.
   */
  int index;

  /**
   * ViewDesc des Sub-Dialogs bez&uuml;glich <code>viewName</code>.
   */
  public ViewDesc vd;

  /**
   * Das DataModel des Sub-Dialogs.
   */
  ViewModel model;

  /**
   * Spalten-Offset des Sub-Dialogs.
   */
  public int columnBase;

  /**
   * Aktuelle Master-Slave-Row.
   */
  int currentRow;

  /**
   * Wird in StructModel ausgewertet.
   */
  Object slot;

  String tableSyn;

  /**
   * Steuert die FROM-Klausel beim Zerlegen der Query.
   */
  boolean skipFrom;

  /**
   * Maske der Blatt-Typen.
   */
  int leafTypes;


  /* --- Zerlegte Klauseln der Query ---*/
  private String mySelect;
  private String myFrom;
  private String myWhere;
  
  /**
   * SELECT-Klausel zurückgeben.
   * @param isMaster Hauptobjekt?
   */
  String getSelect( boolean isMaster ){
    // Null means not parsed yet, so parsing is done lazily here.
    if( mySelect == null )
      makeClauses(isMaster);
    return mySelect;
  }
  
  /**
   * FROM-Klausel des Ausgangsobjektes zurückgeben.
   * @param isMaster Hauptobjekt?
   */
  String getFrom( boolean isMaster ){
    if( myFrom == null )
      makeClauses(isMaster);
    return myFrom;
  }
  
  /**
   * WHERE-Klausel des Ausgangsobjektes zurückgeben.
   * @param isMaster Hauptobjekt?
   */
  String getWhere( boolean isMaster ){
    if( myWhere == null )
      makeClauses(isMaster);
    return myWhere;
  }
  
  /**
   * Das Model des Sub-Dialogs.
   * @return das Model oder <code>null</code>.
   */
  ViewModel getModel( ){
    return model;
  }

  /**
   * Datenbank-Query zerlegen und Teilstrings in 
   * <code>mySelect</code>, <code>myFrom</code> und 
   * <code>myWhere</code> ablegen (wenn noch nicht erfolgt).
   * Die Query wird dabei in drei Teilabschnitte
   * unterteilt, so dass die einzelnen Klauseln diesen Teilabschnitten wie 
   * folgt zuzuordnen sind:
   * <code>SELECT</code>&nbsp;&nbsp;&nbsp;{@link #mySelect}<br/>
   * <code>FROM</code>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{@link #myFrom}<br/>
   * <code>WHERE</code>&nbsp;&nbsp;&nbsp;&nbsp;{@link #myWhere}
   * 
   * @param isMaster Der Typ ist der Master-Typ der Entität.
   */
  private void makeClauses( boolean isMaster ){
    // Parsed only once. The isMaster of the first getter call decides mySelect for all later
    // calls, and all three clauses are filled together.
    if( mySelect != null ) return;
    SqlSplitter sqlSplitter = new SqlSplitter();
    // vd must be set before the first getter is called.
    sqlSplitter.parseSql(vd.getQuery());
    mySelect = sqlSplitter.getSelect(isMaster);
    // FROM depends on skipFrom, and WHERE is always requested with true.
    myFrom   = sqlSplitter.getFrom(skipFrom);
    myWhere  = sqlSplitter.getWhere(true);
  }

  @Override
  public String toString(){
    // Only the identifying fields are listed, and the parsed clauses are left out.
    return MoreObjects.toStringHelper(this)
            .add("viewName", viewName)
            .add("type", type)
            .add("parentType", parentType)
            .toString();
  }
}
