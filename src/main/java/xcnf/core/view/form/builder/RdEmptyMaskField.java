/*
 * Stands in for a form field whose column could not be used. It shows one disabled, read-only text
 * field labelled with the column name. Every value, edit, focus, mouse and listener call is
 * ignored. RdEmptyMaskItem creates one for each invalid column and returns it as its mask field.
 */
package xcnf.core.view.form.builder;

import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import xcnf.core.view.column.EditField;
import xcnf.core.view.column.editor.Editor;

/**
 * Disabled placeholder field that only shows the invalid column name.
 */
final class RdEmptyMaskField extends EditField {
   private static final long serialVersionUID = 1L;

   //-----------------------------------------------------------
   // Constructor
   //-----------------------------------------------------------
   public RdEmptyMaskField(String columnName) {
      // The name is used only for the text that getComponent shows.
      myColumnName = columnName;
   }

   @Override
   public String getToolTipText() {
      return null;
   }

   /**
    * Left empty so callers cannot enable the placeholder; the text field itself is disabled once,
    * in getComponent.
    */
   @Override
   public void setEnabled(boolean enabled) {
   }

   //-----------------------------------------------------------
   // Attributes
   //-----------------------------------------------------------
   private JTextField myField;
   private final String myColumnName;

   //-----------------------------------------------------------
   // EditField
   //-----------------------------------------------------------
   @Override
   public JComponent getComponent() {
      // The text field is built on the first request and the same one is returned afterwards. For
      // column "AMOUNT" the text reads "***invalid: AMOUNT".
      if (myField == null) {
         myField = new JTextField();
         myField.setText("***invalid: " + myColumnName);
         myField.setEnabled(false);
         myField.setEditable(false);
      }
      return myField;
   }

   @Override
   public void loadValue(int r) {
   }

   @Override
   public boolean isEditable() {
      return false;
   }

   @Override
   public Object getXValue() {
      return null;
   }

   @Override
   public void setXValue(Object v) {
   }

   /**
    * Returns false for every row, so the placeholder never counts as empty.
    */
   @Override
   public boolean isEmpty(int r) {
      return false;
   }

   @Override
   public void clearValue() {
   }

   @Override
   public void addMListener(MouseListener l) {
   }

   @Override
   public void setEditor(Editor theEditor) {
   }

   @Override
   protected void onMousePressed(MouseEvent evt) {
   }

   @Override
   protected void onFocusGained(FocusEvent evt) {
   }

   @Override
   protected void onFocusLost(FocusEvent evt) {
   }

   @Override
   public void doEdit() {
   }

   @Override
   public void editingCanceled(ChangeEvent evt) {
   }

   @Override
   public void editingStopped(ChangeEvent evt) {
   }

}
