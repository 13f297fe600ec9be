package xcnf.xselectPackage;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Every row carries IS_MODIFIED. save keeps only the rows whose flag is set.
 */
public final class CriteriaSaveModel extends SimpleViewModel implements ICriteriaSaveModel {
    private static final long serialVersionUID = 1L;

    @Deprecated(since = "11.1", forRemoval = true)
    public CriteriaSaveModel() {
        this(null);
    }

    @ConfigurableConstructor
    public CriteriaSaveModel(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public void save(boolean setModified) throws Exception {
        // remove all rows that are unmodified
        for (int i = myRowCount - 1; i >= 0; i--) {
            Boolean mod = ViewModels.getValueAt(this, i, "IS_MODIFIED", Boolean.class);
            // Every row needs a non-null IS_MODIFIED here, because the value is unboxed.
            if (!mod) {
                deleteRow(i);
            }
        }
        // Unmodified rows are removed by deleteRow before the base save runs.
        super.save(setModified);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        //first update the modified flag
        super.setValueAt(Boolean.TRUE, rowIndex, ViewModels.findColumn(this, "IS_MODIFIED"));
        super.setValueAt(value, rowIndex, columnIndex);
    }

    /**
     * inserts a new row into this model. Also sets IS_MODIFIED to true.
     *
     * @param viewName         value of VIEW_NAME field
     * @param criteriaName     value of CRITERIA_NAME field
     * @param contextNr        value of CONTEXT_NR field
     * @param criteriaValue    value of CRITERIA_VALUE field
     * @param criteriaEnabled  value of IS_ENABLED field
     * @param criteriaNegated  value of CRITERIA_NEGATED field
     * @param criteriaModifier value of CRITERIA_MODIFIER field
     */
    @Override
    public void insertRow(String viewName, String criteriaName, long contextNr,
                          String criteriaValue, boolean criteriaEnabled, boolean criteriaNegated, String criteriaModifier) {
        int row = insertRow();
        // The super calls keep these writes from re-marking the row each time; IS_MODIFIED is set
        // once, at the end.
        super.setValueAt(viewName, row, ViewModels.findColumn(this, "VIEW_NAME"));
        super.setValueAt(criteriaName, row, ViewModels.findColumn(this, "CRITERIA_NAME"));
        // contextNr is autoboxed to Long.
        super.setValueAt(contextNr, row, ViewModels.findColumn(this, "CONTEXT_NR"));
        super.setValueAt(criteriaValue, row, ViewModels.findColumn(this, "CRITERIA_VALUE"));
        super.setValueAt(criteriaEnabled, row, ViewModels.findColumn(this, "IS_ENABLED"));
        super.setValueAt(criteriaNegated, row, ViewModels.findColumn(this, "CRITERIA_NEGATED"));
        super.setValueAt(criteriaModifier, row, ViewModels.findColumn(this, "CRITERIA_MODIFIER"));
        super.setValueAt(Boolean.TRUE, row, ViewModels.findColumn(this, "IS_MODIFIED"));
    }

    /**
     * updates the values of criteriaValue, criteriaEnabled and criteriaNegated
     * at the referenced row
     *
     * @param row              row to update
     * @param criteriaValue    value of CRITERIA_VALUE field
     * @param criteriaEnabled  value of IS_ENABLED field
     * @param criteriaNegated  value of CRITERIA_NEGATED field
     * @param criteriaModifier value of CRITERIA_MODIFIER field
     */
    @Override
    public void updateRow(int row, String criteriaValue, boolean criteriaEnabled, boolean criteriaNegated, String criteriaModifier) {
        super.setValueAt(criteriaValue, row, ViewModels.findColumn(this, "CRITERIA_VALUE"));
        super.setValueAt(criteriaEnabled, row, ViewModels.findColumn(this, "IS_ENABLED"));
        super.setValueAt(criteriaNegated, row, ViewModels.findColumn(this, "CRITERIA_NEGATED"));
        super.setValueAt(criteriaModifier, row, ViewModels.findColumn(this, "CRITERIA_MODIFIER"));
        super.setValueAt(Boolean.TRUE, row, ViewModels.findColumn(this, "IS_MODIFIED"));
    }

    @Override
    public ViewModel makeClone() {
        // Most fields are assigned by reference, so the clone shares row maps, values and column
        // descriptions with this model. Only the selector descriptions come from
        // getAllSelectorDescs.
        CriteriaSaveModel retval = new CriteriaSaveModel(this.getViewContext());
        retval.setDbi(this.getDbi());
        retval.rowInitializer = rowInitializer;
        retval.myColumnCount = myColumnCount;
        retval.myColumnDesc = myColumnDesc;
        retval.mySelectorDesc = getAllSelectorDescs();
        retval.myMaster = myMaster;
        retval.myMasterIndex = myMasterIndex;
        retval.myDetailIndex = myDetailIndex;
        retval.myRowCount = myRowCount;
        retval.myRowMap = myRowMap;
        retval.myDeleted = myDeleted;
        retval.myInvalid = myInvalid;
        retval.myInsertIndex = myInsertIndex;
        retval.myInsertBase = myInsertBase;
        retval.myValue = myValue;
        retval.myDataSpace = myDataSpace;
        retval.myIndexSpace = myIndexSpace;
        retval.myMod = myMod;
        retval.myIns = myIns;
        retval.myDel = myDel;
        return retval;
    }
}
