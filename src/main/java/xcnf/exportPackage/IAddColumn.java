package xcnf.exportPackage;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Einbinden einer zusätzlichen Spalte für den Export in ein gesamtes Datenmodell.
 */
public interface IAddColumn {

    /**
     * Parameterstring an die Klasse weitergeben.
     * 
     * @param _param
     * die Parameter als String. 
     */
    void parseParams(String _param);
    
    /**
     * Spaltenname für ResultSetTransformation.
     */
    String getColumnName();

    /**
     * Liefert die erzeugte columnDesc für die Ansicht des viewModelles.
     * 
     * @param _model
     * das ViewModell, dem eine neue Spalte hinzugefügt werden soll.
     * @return
     * eine ColumnDescription, die der Spalte im ViewModell entspricht.
     */
    AbstractColumnDesc makeCd(final ViewModel _model);
    
    /**
     * Erzeugt den Wert, der der Spalte hinzugefügt werden soll.
     * 
     * @param _model
     * das ViewModell, in das der Wert eingefügt wird.
     * @param _row
     * die Zeile, in der der Wert eingefügt wird.
     * @return
     * der Wert, der als Tabellenwert der Zelle gesetzt werden soll.
     */
    Object makeValue(ViewModel _model, int _row);
    
    /**
     * Erzeugt den Wert, der der Spalte hinzugefügt werden soll. Diese Methode wird bei der resultSetTransformation
     * verwendet.
     * 
     * @param _model
     * das ViewModell, in das der Wert eingefügt wird.
     * @param _resultSetValues
     * das ResultSet Array, in dem der Wert vorhanden ist, aus dem die Spalte erzeugt wird.
     * @param _row
     * die Zeile, in der der Wert eingefügt wird.
     * @return
     * der Wert, der als Tabellenwert der Zelle gesetzt werden soll.
     */
    Object makeValue(ViewModel _model, Object[] _resultSetValues, int _row);
}
