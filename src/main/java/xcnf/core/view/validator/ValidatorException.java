package xcnf.core.view.validator;

import xcnf.core.view.panel.ViewPanel;

/**
 * Signals a validation error at a position of a view panel.
 *
 */
public final class ValidatorException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final ViewPanel myPanel;
    private final int myRow;
    private final int myColumn;

    /**
     * Creates a new instance.
     */
    public ValidatorException()
    {
        // This form has no panel, so getPanel returns null, and row and column read 0. That cannot
        // be told apart from a real position at row 0, column 0.
        this(null, 0, 0);
    }

    /**
     * Creates a new instance.
     * @param viewPanel the panel
     * @param row the row
     * @param column the column
     */
    public ValidatorException(ViewPanel viewPanel, int row, int column)
    {
        myPanel = viewPanel;
        myRow = row;
        myColumn = column;
    }


    /**
     * Returns the current panel.
     * @return the panel.
     */
    public ViewPanel getPanel()
    {
        return myPanel;
    }
    
    /**
     * Returns the current row.
     * @return the row.
     */
    public int getRow()
    {
        return myRow;
    }
    
    /**
     * Returns the current column.
     * @return the column.
     */
    public int getColumn()
    {
        return myColumn;
    }

}
