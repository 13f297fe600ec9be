package xcnf.structuredPackage;

import java.awt.Component;
import java.awt.Frame;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.column.editor.ChoiceDialog;
import xcnf.core.view.column.editor.ChoiceModel;

/** Deriavtion of class ChoiceDialog */
public final class SChoiceDialog extends ChoiceDialog {

  /** serial version */
  private static final long serialVersionUID = 1L;

  /** type and rights specifier */
  private TypeDesc[] myTds;

  /** flag indicating if all types are available */
  private final boolean myEditAll;

  /**
   * Creates a new instance of SChoiceDialog
   *
   * @param ctx view context
   * @param parent frame
   * @param field reference field
   * @param width width
   * @param ordered true, if model is ordered
   * @param editAll true, if all types can be edited
   */
  public SChoiceDialog(
      ViewContext ctx, Frame parent, Component field, int width, boolean ordered,  boolean editAll) {
    super(ctx, parent, field, width, ordered);
    myEditAll = editAll;
  }

  /**
   * sets type and rights specifier
   *
   * @param tds type and rights specifier
   */
  public void setTypeDesc(TypeDesc[] tds) {
    // tds must not be null; a copy is kept so later changes by the caller have no effect.
    myTds = tds.clone();
  }

  /**
   * Creates and returns the instance of ChoiceModel to be used.
   *
   * @return choiceModel
   */
  @Override
  protected ChoiceModel makeChoiceModel() {
    ChoiceModel result;
    if (myChoiceModelType != null) {
      try {
        result =
            ViewContexts.newInstanceOf(getViewContext(), myChoiceModelType, ChoiceModel.class);
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
        Global.err(getViewContext(),
            "can't create class " + myChoiceModelType, exc);
        result = new SChoiceModel(myEditAll);
      }
    } else {
      result = new SChoiceModel(myEditAll);
    }
    // Type descriptors reach only SChoiceModel instances; other configured models get none.
    if (result instanceof SChoiceModel) {
      ((SChoiceModel) result).setTypeDesc(myTds);
    }
    return result;
  }
}
