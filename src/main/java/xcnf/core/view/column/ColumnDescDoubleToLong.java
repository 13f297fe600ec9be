package xcnf.core.view.column;

import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.DoubleToLongRenderer;

/**
 * A double value is rounded and shown as long value. 
 */
public final class ColumnDescDoubleToLong extends ColumnDescDouble {

    private static final long serialVersionUID = 1L;
    
    public ColumnDescDoubleToLong() {
        super();
        // Starts with no renderer, so the first getRenderer call installs a DoubleToLongRenderer.
        setCellRenderer(null);
    }
    
    /**
     * <p> By default a renderer of type DoubleToLong is created in order to round a double value and to show it
     * as long value.
     * @see {@link ColumnDescDouble#getRenderer()}
     */
    @Override
    public CellRenderer getRenderer() {
        // Any renderer set later is kept; the default is created only when none is set.
        if( getCellRenderer()==null )
            setCellRenderer(new DoubleToLongRenderer());
        
        return getCellRenderer();
    }
}
