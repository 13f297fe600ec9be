package xcnf.core.view.select;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.query.Condition;

/**
 * One column criterion of a query mask. It holds the chosen value, modifier and negation, turns
 * them into a Condition, and is joined to the preceding selector by AND or OR as isOr says.
 */
public interface Selector {
    
    /** Returns the label of the column. */
    String getColumnLabel();
    
    /** Returns the label of the mask. */
    String getMaskLabel();
    
    /** 
     * Loads the select value from the given string.
     * 
     * @param columnDesc the value source
     * @return whether the value was loaded
     */
    boolean loadSelectValue(String columnDesc);
    
    /** 
     * Loads the select value from the given criteria model.
     * 
     * @param criteriaModel the criteria model
     * @return whether the value was loaded
     */
    boolean loadSelectValue(ICriteriaSaveModel criteriaModel);
    
    /** 
     * Stores the select value to the given criteria model.
     * 
     * @param criteriaModel the criteria model to store the values to   
     * @param columnIndex the column index to store  
     */
    void storeSelectValue(ICriteriaSaveModel criteriaModel, long columnIndex);
    
    /** Returns whether this Selector is enabled. */
    boolean isEnabled();
    
    /** Sets whether this Selector is enabled. */
    void setEnabled(boolean enabled);
    
    /** 
     * Return the currently selected modifier.
     */
    String getModifier();
    
    /** 
     * Sets the selected modifier. 
     */
    void setModifier(String modifier);
    
    /** 
     * Return whether the condition is negated. 
     */
    boolean isNegated();
    
    /** 
     * Sets whether the condition described by this Selector shall be negated. 
     */
    void setNegated(boolean negated);
    
    /**
     * Return Object to select to the query.
     */
    Object getSelectValue();
    
    /** 
     * Sets the Object to select for the query. 
     */
    void setSelectValue(Object object);
    
    /**
     * Get Renderer (not Editor!)
     * @return cell renderer
     */
    CellRenderer getRenderer();
    
    /**
     * Creates the mask field used to edit the select value. The renderer from getRenderer only
     * displays it.
     */
    IMaskField createSelectField();

    /**
     * Return the condition described by this Selector.
     * @return a Condition to add to the query.
     */
    Condition getCondition();
    
    /**
     * Whether this selector shall be logically combined with the previous selector by OR or AND.
     */
    boolean isOr();
}
