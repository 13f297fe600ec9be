/*
 * Describes a string column whose values come from a named keylist. parseParams stores the keylist
 * name, createDataField supplies a LovField, and getRenderer builds an ordered-choice renderer
 * from that keylist on first use and keeps it for later calls.
 */
package xcnf.core.view.column;

import java.util.NoSuchElementException;

import xcnf.basicPackage.IMaskField;
import xcnf.core.Global;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.OrderedChoiceRenderer;

/**
 * Description of a String Column with selectable values - DbComponent.
 */
public class ColumnDescOrderedChoice extends ColumnDescString {

  private static final long serialVersionUID = 1L;

  private String keylistName;

  @Override
  public void parseParams() {
    keylistName = parseClasses();
  }

  @Override
  public IMaskField createDataField() {
    return new LovField();
  }

  /**
   * @see xcnf.core.view.column.ColumnDesc#getRenderer()
   */
  @Override
  public CellRenderer getRenderer() {
    CellRenderer ret = getCellRenderer();
    if (ret != null) {
      return ret;
    }
    try {

      OrderedChoiceRenderer renderer = new OrderedChoiceRenderer();
      // The keylist is looked up by the name stored in parseParams, so parseParams must run before
      // the first getRenderer call.
      renderer.init(getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName));
      setCellRenderer(renderer);

    } catch (NoSuchElementException exc) {
      // A missing keylist is only reported, so the method then returns whatever renderer is
      // stored, which stays null if none was set.
      Global.err(getViewContext(), "can't get keylist: " + keylistName, exc);
    }
    return getCellRenderer();
  }
}
