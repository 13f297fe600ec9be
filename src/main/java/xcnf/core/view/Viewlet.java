/*
 * Contract for an editable unit of a view, covering modification checks, validation, saving,
 * committing, refreshing and list-of-values reloads.
 */
package xcnf.core.view;

import xcnf.core.view.validator.ValidatorException;

public interface Viewlet {

    /**
     * Possible outcomes returned by checkForSave.
     */
    enum SaveType {

        CANCEL,
        REFRESH,
        SAVE,
        NONE

    }   //SaveType

    boolean checkForModification();
    SaveType checkForSave(boolean recommitable);
    void validate(boolean all) throws ValidatorException;
    void deepValidation() throws ValidatorException;
    void save(boolean committed) throws Exception;
    void store() throws Exception;
    void confirm();
    void commit() throws Exception;
    void afterCommit();
    void refresh();
    void doCommit();
    boolean doRefresh(boolean withLockTime);
    void doSaveLayout();
    boolean refreshLov(int[] rows, boolean forRow);

}  //Viewlet
