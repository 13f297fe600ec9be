package xcnf.exportPackage;

import xcnf.core.view.model.ViewModel;

/**
 * Filterimplementierung, um für die XML-Ausgabe, Daten freizuschalten bzw. zu sperren.
 */
public interface IXmlFilter {

    /**
     * Filtermechanismus für die XML-Ausgabe.
     * 
     * @param _model
     * das ViewModell, das in die XML-Datei überführt wird.
     * @param _row
     * die Zeilennummer.
     * @return
     * true, falls die Zeile in der XML-Datei ausgelassen werden soll.
     */
    boolean skip(ViewModel _model, int _row);
}
