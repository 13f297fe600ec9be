package xcnf.exportPackage;

import xcnf.core.view.model.ViewModel;

/**
 * Modifizieren des ViewModells vor bzw. nach dem Import.
 */
public interface IImportModifier {

    /**
     * Modifikation vor dem Import.
     * 
     * @param _model
     * das zu modifizierende Datenmodell.
     */
    void modifyBefore(ViewModel _model);

    /**
     * Modifikation nach dem Import.
     * 
     * @param _model
     * das zu modifizierende Datenmodell.
     */
    void modifyAfter(ViewModel _model);
}
