/*
 * Selector for a column whose values come from a keylist named by the parameter, which is looked
 * up through the view context's KeylistManager. The keylist feeds a renderer that is created on
 * first use, the SQL condition depends on whether a value is selected, and selection uses a
 * multi-edit keylist field.
 */
package xcnf.xselectPackage;

import xcnf.basicPackage.IMaskField;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

/**
 * KeyList-Feld auswählen.
 *
 * <br><strong>Parameter:</strong>
 * <i>Name der Keylist.</i>
 */
public final class KeyListSelector extends SelectorDesc {

   private static final long serialVersionUID = 1L;

   /** Keylist für ColumnRenderer */
   private Keylist myKeyList;

   @Override
   public void parseParams(String params) {
      // Keylist
      myKeyList = getViewContext().getInstance(KeylistManager.class).getKeylist(params);
   }

   @Override
   protected String getValueSQL() {
     // A null selection gives " IS NULL" with no bind value; otherwise " =?" takes one bound
     // value.
     return (selectValue == null) ? " IS NULL" : " =?"; //NON-NLS
   }

   @Override
   public CellRenderer getRenderer() {
      // The renderer is built once and cached, so parseParams must run before the first call; the
      // keylist present at that moment is the one the cached renderer keeps.
      if (getCellRenderer() == null) {
         var renderer = new KeylistRenderer();
         renderer.setViewContext(getViewContext());
         renderer.init(myKeyList);
         setCellRenderer(renderer);
      }
      return getCellRenderer();
   }

   @Override
   public IMaskField createSelectField() {
      KeylistField keyListField = new KeylistField();
      keyListField.setMultipleEdit(true);
      return keyListField;
   }

}
