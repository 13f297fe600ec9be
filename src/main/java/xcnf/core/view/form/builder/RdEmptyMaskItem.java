/*
 * Mask item for a column that could not be resolved. It pairs a label reading "*** invalid: " plus
 * the column name with an RdEmptyMaskField for the same name. It keeps only the data model and
 * column index given to setModel and returns them later. Loading, clearing, criteria and colour
 * calls do nothing. getColumnName lets code in the same package find out which column the
 * placeholder stands for.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.basicPackage.ICriteriaSaveModel;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskField;
import xcnf.basicPackage.IMaskItem;
import xcnf.basicPackage.ISelectDialogPanel;

/**
 * Placeholder mask item for an invalid column; it only keeps the column name
 * and shows it in a disabled field and label.
 */
final class RdEmptyMaskItem implements IMaskItem {
   
   //----------------------------------------------------------------------------
   // Attributes
   //----------------------------------------------------------------------------
   private final String myColumnName;
   private final RdEmptyMaskField myField;
   private final JLabel myLabel;
   private IDataModel myModel;
   /**
    * Stays 0 until setModel is called.
    */
   private int myColumnIndex;

   //----------------------------------------------------------------------------
   //Constructor
   //----------------------------------------------------------------------------
   public RdEmptyMaskItem(String columnName) {
      myColumnName = columnName;
      myField = new RdEmptyMaskField(myColumnName);
      myLabel = new JLabel("*** invalid: " + myColumnName);
   }

   //----------------------------------------------------------------------------
   //Public
   //----------------------------------------------------------------------------
   @Override
   public final IMaskField getMaskField() {
      return myField;
   }

   /**
    * Stores both values unchanged so that getDataModel and getColumn can return them; nothing is
    * read from the model.
    */
   @Override
   public void setModel(IDataModel m, int columnIndex) {
      myModel = m;
      myColumnIndex = columnIndex;
   }

   @Override
   public void setSelectDialogPanel(ISelectDialogPanel p) {
   }

   @Override
   public void setEditColor(Color c) {
   }

   @Override
   public JComponent getLabel() {
      return myLabel;
   }

   @Override
   public int getLines() {
      // The placeholder always reports a height of one line.
      return 1;
   }

   @Override
   public void loadValue(int r) {
   }

   /**
    * Never reports empty, whatever the row.
    */
   @Override
   public boolean isEmpty(int r) {
      return false;
   }

   @Override
   public void clearValue() {
   }

   @Override
   public void clearItem() {
   }

   @Override
   public int getColumn() {
      return myColumnIndex;
   }

   @Override
   public IDataModel getDataModel() {
      return myModel;
   }

   @Override
   public void loadCriteria(ICriteriaSaveModel csm) {
   }

   @Override
   public void saveCriteria(ICriteriaSaveModel csm, long id) {
   }

   /**
    * Focus goes to the placeholder field even though it cannot be edited.
    */
   @Override
   public void setFocus() {
      myField.requestFocus();
   }

   //----------------------------------------------------------------------------
   // Package local
   //----------------------------------------------------------------------------
   String getColumnName() {
      return myColumnName;
   }
}
