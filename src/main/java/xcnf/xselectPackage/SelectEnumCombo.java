/*
 * A key-list selector combo that adds a text field used when the "%" modifier is chosen. Every
 * model, dialog panel, color, mouse listener, button and multiple-edit setting is passed both to
 * the superclass and to this text field, so the field is ready whenever setMode or setModifier
 * makes it current for "%"; other modifiers go to the superclass alone.
 */
package xcnf.xselectPackage;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditField;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.KeylistChoiceEditor;

/**
 * Select combo handling including text select columns.
 * 
 */
public final class SelectEnumCombo extends SelectKlCombo {

  private static final long serialVersionUID = 1L;
  private static final String MOD_PERCENT = "%";



  /**
   * Receives the same settings as the combo so it can take over as current field at any time.
   */
  private IMaskField selectText;   // special case for percent character -> text select

  
  /** Constructor for the class SelectEnumCombo. 
   * 
   * @param ctx View Context
   */
  public SelectEnumCombo(final ViewContext ctx) {
    super(ctx);
    // The three modifiers replace the superclass's list before init runs here; the combo is
    // current until "%" is chosen.
    myMod = new String [] {"=", "|", MOD_PERCENT};
    init();
    myCurrent = mySelectCombo;
    }

  @Override
  protected void init() {
    super.init();

    // A select-mode, multiple-edit field using a basic text editor from the key list model's view
    // context.
    selectText = new EditField();
    selectText.setMultipleEdit(true);
    selectText.setSelectMode(true);
    selectText.setEditor(Editors.createBasicTextEditor(myKeyList.getModel().getViewContext(), null));
    }

  @Override
  public void setModel(final IDataModel model, final int columnIndex) {
    super.setModel(model, columnIndex);
    selectText.setModel(model, columnIndex);
    }

  @Override
  public void setSelectDialogPanel(final ISelectDialogPanel dialogPanel) {
    super.setSelectDialogPanel(dialogPanel);
    selectText.setSelectDialogPanel(dialogPanel);
    }

  @Override
  public void setColor(final Color color) {
    super.setColor(color);
    selectText.setColor(color);
    }

  @Override
  public void setEditColor(final Color color) {
    super.setEditColor(color);
    selectText.setEditColor(color);
    }

  @Override
  public void addMListener(final MouseListener listener) {
    super.addMListener(listener);
    selectText.addMListener(listener);
    }

  @Override
  public void setButton(final AbstractButton button) {
    super.setButton(button);
    selectText.setButton(button);
    }

  @Override
  public void setMode(final boolean enabled, final boolean negated, final String modifier) {
    // myCurrent is switched before the superclass call, so "%" applies its mode while the text
    // field is current.
    if (MOD_PERCENT.equals(modifier)) { myCurrent = selectText; }
    super.setMode(enabled, negated, modifier);
    }

  @Override
  public void setMultipleEdit(final boolean mEdit) {
    super.setMultipleEdit(mEdit);
    selectText.setMultipleEdit(mEdit);
    }

  @Override
  public void setModifier(final String modifier) {
    if (MOD_PERCENT.equals(modifier)) { myCurrent = selectText; }
    super.setModifier(modifier);
    }

  @Override
  protected KeylistChoiceEditor getKlcEditor() {
    // Returns a new editor on each call, bound to the select field's component.
    return new KeylistChoiceEditor(getViewContext(), mySelectField.getComponent(), false, true);
    }

  }
