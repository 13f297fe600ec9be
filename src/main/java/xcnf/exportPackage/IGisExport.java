package xcnf.exportPackage;

import xcnf.core.view.model.ViewModel;

/**
 * Interface für den Gis-Export.
 */
public interface IGisExport {

    /**
     * Hinzufügen eines Layers.
     * 
     * @param _model
     * das zu verwendende Datenmodell.
     * @param _layerName
     * der Name, der für den anzulegenden Layer verwendet werden soll.
     * @param _idx
     * der Typndex der Spalte.
     * @param _x
     * dir Spaltennummer der X Koordinate (bzw. des Hochwertes).
     * @param _y
     * die Spaltennummer der Y Koordinate (bzw. des Rechtswertes).
     * @param _superColumn
     * die Spalten, die für eine erweiterte Objektbeschreibung verwendet werden.
     * @param isVisible
     * true, falls der Layer sichtbar geschaltet wird.
     */
    void addLayer(ViewModel _model, String _layerName, int _idx, int _x, int _y, int[] _superColumn, boolean isVisible);
}
