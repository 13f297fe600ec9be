/*
 * A view table that always reports itself as emerging and takes the Swing header's default
 * renderer; configure() passes false for both flags of the base class's two-flag configure.
 */
package xcnf.core.view.table;

import javax.swing.table.TableCellRenderer;

import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * A view table whose cells emerge as editors on a single click.
 */
public class EmergingSimpleViewTable extends AbstractViewTable
{
    private static final long serialVersionUID = 1L;

    public EmergingSimpleViewTable(ViewModel model, GridColumnModel gridColumnModel)
    {
        super(model, gridColumnModel);
    }

    @Override
    public void configure()
    {
        configure(false, false);
    }

    @Override
    protected final boolean isEmerging()
    {
        // Final, so no subclass can turn the emerging behaviour off.
        return true;
    }

    @Override
    protected TableCellRenderer createTableHeaderRenderer()
    {
        return getTableHeader().getDefaultRenderer();
    }
}
