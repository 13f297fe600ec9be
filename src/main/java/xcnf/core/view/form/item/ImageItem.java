/*
 * Wraps one ImageField as a mask item and passes parameters, model binding, value loading,
 * emptiness checks and clearing straight to that field. Its only own state is a select-mode flag
 * and a label component, and both are used only when setModel runs. Calls for criteria, mode and
 * focus are accepted and do nothing.
 */
package xcnf.core.view.form.item;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.ImageField;

public final class ImageItem implements IMaskItem {

   /**
    * The single field behind every delegated call; it is created with the item and never replaced.
    */
   private final ImageField myField
      = new ImageField();
   private       JComponent myLabel;
   private       boolean    mySelectMode;

   @Override
   public void setParams(final String params) {
      myField.setParams(params);
   }

   @Override
   public IMaskField getMaskField() {
      return myField;
   }

   @Override
   public void setModel(final IDataModel dm, final int column) {
      myField.setModel(dm, column);
      EditDesc desc = dm.getEditDesc(column);
      // The select flag is read only here, so setSelectMode has to run before setModel; a later
      // change does not swap the editor already set.
      myField.setEditor(mySelectMode ? desc.getSelectEditor() : desc.getEditor());
      // Only the first binding creates the label, so binding again to another column keeps the
      // first label text, and getLabel returns null before any binding.
      if (myLabel == null) {
         myLabel = new JLabel(desc.maskLabel);
      }
   }
   
   @Override
   public void setSelectDialogPanel(final ISelectDialogPanel panel) {
      myField.setSelectDialogPanel(panel);
   }

   @Override
   public void setEditColor(final Color color) {
      myField.setEditColor(color);
   }

   @Override
   public void loadCriteria(final ICriteriaSaveModel csm) {
   }

   @Override
   public void saveCriteria(final ICriteriaSaveModel csm,
                            final long               bmodif) {
   }

   @Override
   public void setMode(final boolean enabled,
                       final boolean toggleable,
                       final String  tooltip) {
   }

   @Override
   public void setSelectMode(final boolean selectable) {
      mySelectMode = selectable;
   }

   @Override
   public JComponent getLabel() {
      return myLabel;
   }

   @Override
   public int getLines() {
      return myField.getLines();
   }

   @Override
   public void loadValue(final int row) {
      myField.loadValue(row);
   }

   @Override
   public void setFocus() {
   }

   @Override
   public boolean isEmpty(final int row) {
      return myField.isEmpty(row);
   }
   
   @Override
   public void clearValue() {
      myField.clearValue();
   }
   
   @Override
   public void clearItem() {
      // Clearing the item is the same as clearing its value in the field.
      clearValue();
   }

   @Override
   public int getColumn() {
      return myField.getColumn();
   }

   @Override
   public IDataModel getDataModel() {
      return myField.getDataModel();
   }
}

// EOF
