/*
 * A modal dialog that shows a tab's view panel with two buttons: OK ends editing and hides the
 * dialog, and the other button rewrites the selected row's pane definition as GeneralCnfMaskPane
 * item XML. That rewrite opens a generated item-editing dialog, prefills it from the row's parsed
 * params when the row is already of that type, and writes the result back into PANE_TYPE,
 * PANE_COLUMNS and PANE_PARAMS. The row index comes from setSelection, and the column and source
 * models come from their setters; guiAction reads the row, and makeParams reads both models.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.OkAbbCmdPanel;

/** The EditTabDialog is a dialog used to edit a 
 * single tab.
 */

public final class EditTabDialog extends JDialog {
   
   
   /** serial id 
    */
   private static final long serialVersionUID = 1;
   
   
   /** creates the dialog for the specified owner and view panel
    * 
    */
   public EditTabDialog (Window owner, ViewPanel viewPanel) {
      // DEFAULT_MODALITY_TYPE makes the dialog modal, so a setVisible(true) call blocks until
      // okAction hides it again.
      super (owner, Dialog.DEFAULT_MODALITY_TYPE);
      // Assigned before init because init adds this panel to the layout and starts it.
      myViewPanel     = viewPanel;
      init();
   }
   
   
   
   @Override
   public void setVisible(boolean visible) {
      // The cursor is reset before the show because a modal show blocks the caller until the
      // dialog is hidden.
      if (visible)
         XCursor.setDefaultCursor();
      super.setVisible(visible);
   }
   
   

   /** initializes the dialog (buttons etc.)
    */
   private void init() {
      // buttons
      final JButton guiButton = new XJButton("GeneralCnfMaskPane");
      guiButton.addActionListener(event -> guiAction());
      final JButton okButton = new XJButton(Labels.okLabel());
      okButton.addActionListener(event -> okAction());
      final JPanel buttonPanel = new JPanel(new BorderLayout());
      buttonPanel.add(guiButton, "West");
      buttonPanel.add(okButton, "East");
      final JPanel mainPanel = new JPanel(new BorderLayout());
      mainPanel.add(buttonPanel, "South");
      // The cast requires the ViewPanel to be a JPanel; otherwise construction fails with a
      // ClassCastException.
      mainPanel.add((JPanel)myViewPanel, "Center");
      mainPanel.add(new JPanel(), "North");
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(mainPanel, "Center");    
      setTitle("Edit Tab Dialog");
      // The panel is started once here, at construction, not on each show.
      myViewPanel.start();
   }
   
   
   
   /** set the selection to the specified value.
    * @param rowIndex the selected row index
    */
   void setSelection (int rowIndex) {
      // Stored for guiAction, which reads and writes this model row of the panel's view model;
      // pack then resizes the dialog to the panel's current content.
      myRow = rowIndex;
      JTables.selectModelRowOf(myViewPanel.getJTable(), myRow);
      pack();
   }
   
   
   
   /** sets model of the columns of this tab.
    * @param model the column model
    */
   void setColumnModel (ViewModel model) {
      myColumnModel = model;
   }
   
   
   
   /** sets the source model of this tab.
    * @param model the source model
    */
   void setSrcModel (ViewModel model) {
      mySrcModel = model;
   }
   
   

   /** called when OK button was pressed
    */
   private void okAction() {
      // If editing cannot be stopped, the dialog stays open so the pending edit is not lost.
      if (!myViewPanel.stopEditing())
         return;
      setVisible(false);
   }
      
   
   
   /** called when the GUI button was pressed
    */
   private void guiAction() {
      if (!myViewPanel.stopEditing())
         return;
      final ViewModel viewModel = myViewPanel.getViewModel();
      final String gcmpType = GeneralCnfMaskPane.class.getName();
      // The stored pane type goes through the ClassLoaderUtils mapping before it is compared with
      // GeneralCnfMaskPane's class name; it may be null when the row has no type.
      String type = ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(
              ViewModels.getValueAt(viewModel, myRow, "PANE_TYPE", String.class));
      final boolean isGcmp = Objects.equals(type,gcmpType);
      // Switching from any other type needs the user's confirmation; on cancel the row is left
      // unchanged.
      if (!isGcmp) {
         final int res = JOptionPane.showConfirmDialog(myViewPanel.getComponent(), 
                 "Der Maskentyp GeneralCnfMaskPane wird eingestellt!", "GeneralCnfMaskPane", JOptionPane.OK_CANCEL_OPTION);
         if (res!=JOptionPane.OK_OPTION)
            return;
      }
      final ViewDialog viewDialog = ViewDialogGenerator.generator(myViewPanel.getViewContext())
              .viewName(VIEW_NAME).makeViewDialog(true, false);
      final ViewModel viewDialogModel = viewDialog.getViewPanel().getViewModel();
      String params = (String)ViewModels.getValueAt(viewModel, myRow, "PANE_PARAMS");
      String dip = null;
      // Only an existing GeneralCnfMaskPane row with params is parsed; its items become dialog
      // rows with POS set to their index i, and the names, types and params lists are all read at
      // that same index.
      if (isGcmp && params!=null) {
         // parse GeneralCnfMaskPane params
         final GeneralCnfMaskPane gcmp = new GeneralCnfMaskPane();
         gcmp.parseParams(params, null);
         dip = gcmp.getDip();
         final List<String> names = gcmp.getNames();
         final int size = names.size();
         if (size>0) {
            final List<String> types = gcmp.getTypes();
            final List<String> pars = gcmp.getParams();
            for (int i=0; i<size; i++) {
               final int newRow = viewDialogModel.insertRow();
               ViewModels.setValueAt(viewDialogModel, names.get(i).trim(), newRow, "NAME");
               ViewModels.setValueAt(viewDialogModel, types.get(i).trim(), newRow, "TYPE");
               ViewModels.setValueAt(viewDialogModel, pars.get(i).trim(), newRow, "PARAMS");
               ViewModels.setValueAt(viewDialogModel, i, newRow, "POS");
            }
         }
         viewDialogModel.confirm(); // confirm changes now
         viewDialog.getViewPanel().start(); // refresh
      }
      viewDialog.setVisible(true);
      // If the item dialog was cancelled, the method returns before anything is written back, so
      // the row keeps its old values.
      final OkAbbCmdPanel cmd = (OkAbbCmdPanel)viewDialog.getViewPanel().getCmdPanel();
      if (cmd.isCancelled())
         return;
      final Writer writer = new StringWriter();
      // When the row had no type, each item's p element is a generated table layout built from the
      // column model, not the item's PARAMS cell; dip stays null on this path because isGcmp is
      // false. After this test, type is reused for the per-row TYPE values.
      if (type==null && myColumnModel.getRowCount()>0) { // create params from the column model
         final Integer cols = (Integer)ViewModels.getValueAt(viewModel, myRow, "PANE_COLUMNS");
         // A missing PANE_COLUMNS value falls back to a single column.
         final int cls = cols!=null ? cols.intValue() : 1;
         try (XmlOutWriter out = new XmlOutWriter(writer)) {
            final int rows = viewDialogModel.getRowCount();
            for (int i=0; i<rows; i++) {
               // The newline goes between items only, never before the first.
               if (i>0)
                  out.nl();
               String name = (String)ViewModels.getValueAt(viewDialogModel, i, "NAME");
               type = (String)ViewModels.getValueAt(viewDialogModel, i, "TYPE");
               out.putSTag("n");
               out.putRawContents(name);
               out.putETag("n");
               out.putSTag("t");
               out.putRawContents(type);
               out.putETag("t");
               out.putSTag("p");
               out.nl();
               out.push();
               out.putRawContents(makeParams(cls));
               out.pop();
               out.putETag("p");
            }
         }
         catch (IOException exc) {
            // After a write error is reported, the method still goes on and stores whatever the
            // writer already holds.
            Global.err(myViewPanel.getViewContext(), "can't write xml", exc);
         }
      }
      else {
         try (XmlOutWriter out = new XmlOutWriter(writer)) {
            // The dip element, taken from the previously parsed params, is written once, ahead of
            // all items.
            if (dip!=null) {
               out.putSTag("dip");
               out.putRawContents(dip);
               out.putETag("dip");
            }
            final int rows = viewDialogModel.getRowCount();
            for (int i=0; i<rows; i++) {
               if (i>0)
                  out.nl();
               String name = (String)ViewModels.getValueAt(viewDialogModel, i, "NAME");
               type = (String)ViewModels.getValueAt(viewDialogModel, i, "TYPE");
               params = (String)ViewModels.getValueAt(viewDialogModel, i, "PARAMS");
               out.putSTag("n");
               out.putRawContents(name);
               out.putETag("n");
               out.putSTag("t");
               out.putRawContents(type);
               out.putETag("t");
               out.putSTag("p");
               out.nl();
               out.push();
               out.putRawContents(params);
               out.pop();
               out.putETag("p");
            }
         }
         catch (IOException exc) {
            Global.err(myViewPanel.getViewContext(), "can't write xml", exc);
         }
      }
      // Reached only when the dialog was not cancelled: the row always becomes a
      // GeneralCnfMaskPane with PANE_COLUMNS 0 and the new XML as its params.
      ViewModels.setValueAt(viewModel, gcmpType, myRow, "PANE_TYPE");
      ViewModels.setValueAt(viewModel, 0, myRow, "PANE_COLUMNS");
      ViewModels.setValueAt(viewModel, writer.toString(), myRow, "PANE_PARAMS");
   }
   
   

   /** builds a table layout with the columns of the column model,
    * distributed over the given number of columns.
    */
   private String makeParams (final int cols) {
      final int itemCount = myColumnModel.getRowCount();
      // This is ceiling division, for example 5 items over 2 columns gives (5-1)/2+1 = 3 rows. It
      // is called only when the column model has rows.
      final int rows = (itemCount-1)/cols+1;
      final StringBuilder paramsBuilder = new StringBuilder();
      paramsBuilder.append("<table>\n");
      paramsBuilder.append(" <cols>");
      // Each column gets one "pref fill" pair, matching the label and field grid columns that
      // addItem places.
      for (int i=0; i<cols; i++) {
         if (i>0)
            paramsBuilder.append(' ');
         paramsBuilder.append("pref fill");
      }
      paramsBuilder.append(" </cols>\n");
      paramsBuilder.append(" <rows>");
      for (int i=0; i<rows; i++) {
         if (i>0)
            paramsBuilder.append(' ');
         paramsBuilder.append("pref");
      }
      paramsBuilder.append(" </rows>\n");
      paramsBuilder.append(" <emptyBorder>\n  <top>10</top>\n  <left>10</left>\n  <bottom>10</bottom>\n  <right>10</right>\n </emptyBorder>\n");
      int col = 0;
      int row = 0;
      // Cells fill row by row, and col advances even when getBaseRow returns -1, leaving that cell
      // empty; with 2 columns, items 0 to 4 land at (0,0), (1,0), (0,1), (1,1) and (0,2).
      for (int i=0; i<itemCount; i++) {
         final int modelRow = myColumnModel.getBaseRow(i);
         if (modelRow!=-1) {
            final AbstractColumnDesc desc = mySrcModel.getColumnDesc(modelRow);
            addItem(paramsBuilder, desc.columnName, col, row);
         }
         if (++col>=cols) {
            row++;
            col = 0;
         }
      }
      paramsBuilder.append("</table>\n");
      return paramsBuilder.toString();
   }
   
   
   
   /** appends a label/field item for the column at the given grid position
    */
   private static void addItem (final StringBuilder paramsBuilder, final String columnName, final int col, final int row) {
      // Each logical column spans two grid columns, label then field; for col 1 and row 2 this
      // gives lcss "2,2,r,c" and css "3,2,f,f". The column name is appended without escaping.
      final int columns = col*2;
      paramsBuilder.append(" <mi>\n  <lcss>").append(columns).append(',').append(row).append(",r,c</lcss>\n  <css>").append(columns+1);
      paramsBuilder.append(',').append(row).append(",f,f</css>\n  <column>").append(columnName).append("</column>\n </mi>\n");
   }
   
   
   
   /**
    * Name of the view from which guiAction generates the item-editing dialog.
    */
   private static final String VIEW_NAME = "XCNF_GCMP";
   
   
   
   private final ViewPanel myViewPanel;  // edited view panel
   /**
    * Stays 0 until setSelection is called; guiAction uses it for every read and write on the view
    * model.
    */
   private int myRow;                         // the selected row
   /**
    * Read only on the path where the row has no pane type, for the non-empty check and for the
    * table layout in makeParams.
    */
   private ViewModel myColumnModel;   // column table model
   /**
    * makeParams looks up a column name here for each base row that the column model maps.
    */
   private ViewModel mySrcModel;        // source model
   
}
