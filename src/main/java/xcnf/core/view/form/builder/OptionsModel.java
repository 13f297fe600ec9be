package xcnf.core.view.form.builder;

import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.SimpleViewModel;

/**
 * Item type codes. Example: MASK_LABEL is 0x02 | 0x0C = 0x0E, so it is distinct from MASK_FIELD
 * 0x0D.
 */
public final class OptionsModel extends SimpleViewModel
{
   private static final long serialVersionUID = 1L;
/****************************************************************************/
   public static final int MASK_ITEM = 0x02; // rd closed (empty) item
   public static final int MASK_LABEL = MASK_ITEM | 0x0C; // rd's closed label
   public static final int MASK_FIELD = 0x0D; // rd's closed field
   public static final int LABEL_ITEM = 0x03; // rd's label
   public static final int BUTTON_ITEM = 0x04; // rd's button
   public static final int PANEL_ITEM = 0x10; // rd panel
   public static final int LINK_ITEM = 0x21; // rd link
   public static final int DATA_PANEL = 0x22; // data panel flag
   public static final int TABLE_ITEM = 0x0F; // rd's paging table
   public static final int INNER_TABLE = 0x11; // rd's inner table
   public static final int IMAGE_ITEM = 0x14; // rd's image
   public static final int CHOICE_ITEM = 0x15; // rd's check and radio button
   public static final int CHOICE_FIELD = 0x16; // rd's check and radio button field
   public static final int NET_ITEM = 0x17; // rd's net keylist base
   public static final int NET_ANCHOR = 0x18; // rd's net keylist masking anchor
   public static final int KEY_ITEM = 0x1E; // rd's keylist field
   public static final int KEY_FIELD = 0x1F; // rd's keylist field-panel
   public static final int KEY_SYMBOL = 0x20; // rd's keylist symbol
   public static final int CUSTOM_ITEM = 0x23;
   private int gridIndex;

   @Override
   public void configure()
   { gridIndex = findColumn( "GRID" );
   }

   @Override
    public void setValueAt( Object value, int row, int column )
    { super.setValueAt( value, row, column );
        // The value is stored first; then any active cell editor is stopped after a GRID change.
        if ( column == gridIndex )
        	EditorControl.stopEditing();
   }
}
