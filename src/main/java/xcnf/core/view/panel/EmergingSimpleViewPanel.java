package xcnf.core.view.panel;

import xcnf.core.view.table.EmergingSimpleViewTable;
import xcnf.core.view.table.ViewTable;

/**
 * Deprecated but not marked for removal.
 */
@Deprecated(since = "11.0", forRemoval = false)
public final class EmergingSimpleViewPanel extends SimpleViewPanel {
   
   
   /** serial id, needed for Serializable
    */
   private static final long serialVersionUID = 1L;
   
   
   
   /** creates the default view table
    */
   @Override
   final ViewTable createDefaultViewTable() {
      // Supplies an EmergingSimpleViewTable over this panel's view and column models.
      return new EmergingSimpleViewTable(getViewModel(), getColumnModel());
   }
   
}
